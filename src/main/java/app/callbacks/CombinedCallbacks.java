/*
 * Joins refresh and enabled-state query so one object provides both.
 */
package app.callbacks;

public interface CombinedCallbacks extends Updatable, StateProvider {
}
