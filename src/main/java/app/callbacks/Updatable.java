/*
 * Single refresh hook for objects that can update their display.
 */
package app.callbacks;

public interface Updatable {
    void refresh();
}
