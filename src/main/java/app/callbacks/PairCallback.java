/*
 * Callback receiving two strings: a primary and a secondary label.
 */
package app.callbacks;

public interface PairCallback {
    void onPair(String primaryLabel, String secondaryLabel);
}
