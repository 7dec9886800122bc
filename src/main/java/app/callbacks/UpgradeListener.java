/*
 * Actions of the upgrade dialog, each bound to one of its buttons.
 */
package app.callbacks;

public interface UpgradeListener {
    void onExtendTrial();

    void onBuy();

    void onStandardMode();
}
