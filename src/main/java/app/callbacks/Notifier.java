/*
 * Single no-argument method for notifying a listener, carrying no data.
 */
package app.callbacks;

public interface Notifier {
    void notifyListener();
}
