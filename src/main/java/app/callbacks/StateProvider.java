/*
 * Single boolean query telling whether something is currently enabled.
 */
package app.callbacks;

public interface StateProvider {
    boolean isEnabled();
}
