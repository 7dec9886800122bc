/*
 * Callback receiving the new enabled state when something is toggled.
 */
package app.callbacks;

public interface ToggleListener {
    void onToggle(boolean isEnabled);
}
