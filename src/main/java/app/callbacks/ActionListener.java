/*
 * Single no-argument callback signalling that an action has happened.
 */
package app.callbacks;

public interface ActionListener {
    void onAction();
}
