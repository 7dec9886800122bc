/*
 * No-argument completion callback signalling that some work has finished.
 */
package app.callbacks;

public interface SimpleCallback {
    void onDone();
}
