/*
 * No-argument callback fired when its owner is being destroyed.
 */
package app.callbacks;

public interface DestroyListener {
    void onDestroy();
}
