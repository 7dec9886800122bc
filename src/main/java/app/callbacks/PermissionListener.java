/*
 * Callback pair for a permission request; the request code tells the listener which request the
 * answer belongs to.
 */
package app.callbacks;

public interface PermissionListener {
    void onPermissionDenied(int requestCode);

    void onPermissionGranted(int requestCode);
}
