/*
 * Turns BillingHelper results into app-level events on a PurchaseHandlerCallback. The constructor
 * at once creates a helper for one fixed product id and starts connecting, using a
 * PurchaseListener that maps them. Setup failures become onOutdatedPlayStore or onError, an empty
 * purchase query becomes onDowngrade, a matching purchase success becomes onUnlocked or onLocked,
 * and purchase failures become user messages. queryPurchases reuses that same listener, and
 * startPurchase opens the billing screen only while the helper reports it is connected.
 */
package app.billing;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingResult;
import com.welretor.audioswipe.audioswipe.AppLogger;

public class InAppPurchaseHandler {

    private final PurchaseHandlerCallback callback;
    /**
     * Both fields are assigned in the constructor and never reassigned afterwards.
     */
    private BillingHelper billingHelper;
    private BillingHelper.PurchaseListener billingCallback;

    public InAppPurchaseHandler(Context context, PurchaseHandlerCallback callback) {
        this.callback = callback;
        initBillingHelper(context);
    }

    private void initBillingHelper(final Context context) {
        AppLogger.logInfo("InAppPurchaseHandler", "IN APP: Initialising iabHelper.");
        // This id must equal the one compared in onPurchaseSuccess below; otherwise every success
        // is logged as unsupported.
        billingHelper = new BillingHelper("com.example.audioswipe.unlimited");
        billingCallback = new BillingHelper.PurchaseListener() {
            @Override
            public void onSetupFailure(BillingHelper.SetupError error) {
                AppLogger.logInfo("InAppPurchaseHandler", "IN APP: onSetupFailure: " + error);
                // Only OUTDATED_PLAY_STORE gets its own callback, which receives the context given
                // at construction.
                switch (error) {
                    case OUTDATED_PLAY_STORE:
                        callback.onOutdatedPlayStore(context);
                        break;
                    default:
                        // DISCONNECTED, UNKNOWN
                        callback.onError();
                        break;
                }
            }

            @Override
            public void onUnknownPurchase(String purchaseToken) {
                AppLogger.logError("InAppPurchaseHandler", "IN APP: Unknown purchase: " + purchaseToken);
            }

            @Override
            public void onNoPurchasesFound() {
                AppLogger.logDebug("InAppPurchaseHandler", "IN APP: onNoPurchasesFound - downgrading.");
                callback.onDowngrade();
            }

            @Override
            public void onSetupSuccess(BillingResult responseCode) {
                AppLogger.logInfo("InAppPurchaseHandler", "IN APP: Purchasing setup successfully.");
            }

            @Override
            public void onPurchaseSuccess(boolean purchasedOrRestored, String purchaseToken) {
                AppLogger.logInfo("InAppPurchaseHandler", "IN APP: onPurchaseSuccess");
                if (purchaseToken.equals("com.example.audioswipe.unlimited")) {
                    if (purchasedOrRestored) {
                        callback.onUnlocked();
                    } else {
                        callback.onLocked();
                    }
                } else {
                    AppLogger.logError("InAppPurchaseHandler", "IN APP: Unsupported purchase: " + purchaseToken);
                }
            }

            @Override
            public void onPurchaseFailure(BillingHelper.PurchaseError error) {
                AppLogger.logInfo("InAppPurchaseHandler", "IN APP: onPurchaseFailure");
                // Only a user cancellation gets its own message; every other error shows the same
                // generic text.
                switch (error) {
                    case USER_CANCELED:
                        callback.showMessage("Purchase cancelled.");
                        break;
                    case UNKNOWN:
                    case UNABLE_TO_FIND_PRODUCT:
                    case UNABLE_TO_GET_PRODUCTS:
                    default:
                        callback.showMessage("Unknown error occurred.");
                }
            }
        };

        billingHelper.connect(context, billingCallback);
    }

    /**
     * Runs the owned-purchase lookup again with the same listener, so results go through the same
     * callback mapping; the helper itself ignores the call until setup has succeeded.
     */
    public void queryPurchases() {
        if (billingHelper != null && billingCallback != null) {
            billingHelper.queryPurchases(billingCallback);
        } else {
            String message = "IN APP: Cannot query purchases, ";
            message += billingHelper == null ? "iabHelper is null." : "billingCallback is null.";
            AppLogger.logError("InAppPurchaseHandler", message);
        }
    }

    /**
     * When not connected, this goes straight to onError. A failed flow shows a message, and an
     * exception thrown while starting is caught and turned into onError. The purchase result
     * itself arrives through billingCallback.
     */
    public void startPurchase(AppCompatActivity activity) {
        if (billingHelper.isConnected()) {
            try {
                billingHelper.startPurchaseFlow(activity, new BillingHelper.PurchaseFlowListener() {
                    @Override
                    public void onBillingFlowStarted() {
                        AppLogger.logDebug("InAppPurchaseHandler", "IN APP: onBillingFlowStarted.");
                    }

                    @Override
                    public void onBillingFlowFailure(BillingHelper.PurchaseError error) {
                        AppLogger.logError("InAppPurchaseHandler", "IN APP: Purchase failure: " + error);
                        callback.showMessage("Google payment error.");
                    }
                });
            } catch (Exception e) {
                AppLogger.logError("InAppPurchaseHandler", "IN APP: startPurchaseFlow Error: " + e);
                callback.onError();
            }
        } else {
            AppLogger.logError("InAppPurchaseHandler", "IN APP: startPurchaseFlow Error: ");
            callback.onError();
        }
    }

    /**
     * App-level events raised by the handler; they are invoked from inside billing client
     * callbacks.
     */
    public interface PurchaseHandlerCallback {
        void showMessage(String message);

        void onError();

        void onDowngrade();

        void onLocked();

        void onUnlocked();

        void onOutdatedPlayStore(Context context);
    }
}
