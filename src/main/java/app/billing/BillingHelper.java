/*
 * Wraps the Play Billing client for one in-app product id. connect builds the client and starts a
 * connection; when setup succeeds, the helper marks itself connected and immediately queries owned
 * purchases. That query and the client's purchase-update callback both send each Purchase through
 * handlePurchase, which filters by product id, reports success to the PurchaseListener and
 * acknowledges purchases not yet acknowledged. startPurchaseFlow looks up the product's details
 * asynchronously, then launches the billing screen and reports through a separate
 * PurchaseFlowListener. queryPurchases and startPurchaseFlow do nothing until setup has succeeded,
 * so connect must run first.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welretor.audioswipe.audioswipe.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    /**
     * The single product id this helper accepts: it is requested in the purchase flow, and
     * purchases of any other id are reported through onUnknownPurchase.
     */
    private final String productId;
    private BillingClient billingClient;
    /**
     * Set true only by a successful setup callback and reset at every connect; queryPurchases and
     * startPurchaseFlow return early while it is false.
     */
    private boolean connected = false;

    public BillingHelper(String productId) {
        this.productId = productId;
    }

    public void connect(Context context, final PurchaseListener listener) {
        // Reset before building the new client, so a reconnect counts as unconnected until its own
        // setup callback reports OK.
        connected = false;
        billingClient = BillingClient.newBuilder(context)
                .setListener(createPurchasesUpdatedListener(listener))
                .enablePendingPurchases()
                .build();
        // The setup result arrives later through the listener built in createSetupListener; until
        // then isConnected returns false.
        billingClient.startConnection(createSetupListener(listener));
    }

    public boolean isConnected() {
        return connected;
    }

    private PurchasesUpdatedListener createPurchasesUpdatedListener(final PurchaseListener listener) {
        return (billingResult, purchases) -> onPurchasesUpdated(listener, billingResult, purchases);
    }

    /**
     * Called by the client for purchases made through the billing flow. An OK code with a non-null
     * list sends each purchase to handlePurchase. Any other case, including OK with a null list,
     * produces one onPurchaseFailure: USER_CANCELED for a cancel, UNKNOWN otherwise.
     */
    private void onPurchasesUpdated(PurchaseListener listener, BillingResult billingResult, List<Purchase> purchases) {
        final int billingResultCode = billingResult.getResponseCode();
        if (billingResultCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, listener);
            }
        } else {
            PurchaseError error;
            if (billingResultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                error = PurchaseError.USER_CANCELED;
            } else {
                error = PurchaseError.UNKNOWN;
            }
            listener.onPurchaseFailure(error);
        }
    }

    private BillingClientStateListener createSetupListener(final PurchaseListener listener) {
        return new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The flag is set before queryPurchases is called, because queryPurchases returns
                // at once while the flag is false.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    listener.onSetupSuccess(billingResult);
                    queryPurchases(listener);
                } else if (billingResult.getResponseCode() == 3) {
                    AppLogger.logError("IabHelper", "IN APP: User needs to login to their Google account/update their Play Store app.");
                    listener.onSetupFailure(SetupError.OUTDATED_PLAY_STORE);
                } else {
                    AppLogger.logDebug("IabHelper", "IN APP: Billing setup failed: " + billingResult);
                    listener.onSetupFailure(SetupError.UNKNOWN);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                AppLogger.logDebug("IabHelper", "IN APP: onBillingServiceDisconnected");
                // A lost service connection is reported through the same setup-failure path as a
                // failed setup, as DISCONNECTED.
                listener.onSetupFailure(SetupError.DISCONNECTED);
            }
        };
    }

    /**
     * Reads owned in-app purchases synchronously. An empty list calls onNoPurchasesFound, and a
     * null list calls nothing. Otherwise each purchase goes through handlePurchase, so the
     * listener can be called once per purchase. For example, two owned purchases give two
     * callbacks.
     */
    public void queryPurchases(PurchaseListener listener) {
        if (!connected) {
            AppLogger.logDebug("IabHelper", "IN APP: Cannot query purchases, not initialised.");
            return;
        }
        Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = purchaseResult.getPurchasesList();
        if (purchases != null) {
            if (purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase, listener);
                }
            } else {
                listener.onNoPurchasesFound();
            }
        }
    }

    /**
     * Wrong product id calls onUnknownPurchase. PURCHASED and unacknowledged calls
     * onPurchaseSuccess(true) and then acknowledges. PURCHASED and already acknowledged calls
     * onPurchaseSuccess(false). Any other state, such as pending, is only logged and reaches no
     * listener method.
     */
    private void handlePurchase(Purchase purchase, final PurchaseListener listener) {
        AppLogger.logDebug("IabHelper", "IN APP: Purchase time: " + purchase.getPurchaseTime());
        // The acknowledgement result is only logged; the listener has already been told about the
        // success before it arrives.
        final AcknowledgePurchaseResponseListener consumeResponseListener = billingResult ->
                AppLogger.logDebug("IabHelper", "IN APP: Purchase response acknowledged: " + billingResult);

        if (!isProductPurchase(purchase)) {
            listener.onUnknownPurchase(purchase.getSku());
            return;
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Play Billing expects purchases to be acknowledged, otherwise it refunds them;
            // already acknowledged purchases skip this call.
            if (!purchase.isAcknowledged()) {
                AppLogger.logDebug("IabHelper", "IN APP: Acknowledging purchase.");
                // isNewPurchase is true only on this unacknowledged path, and the listener hears
                // of it before the acknowledge request is sent.
                listener.onPurchaseSuccess(true, purchase.getSku());
                billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build(),
                        consumeResponseListener);

            } else {
                listener.onPurchaseSuccess(false, purchase.getSku());
                AppLogger.logDebug("IabHelper", "IN APP: Purchase already acknowledged.");
            }
        } else {
            AppLogger.logInfo("IabHelper", "Purchase state is not yet 'Purchased'. Ignoring.");
        }
    }

    /**
     * Exact, case-sensitive string comparison against the configured product id.
     */
    private boolean isProductPurchase(Purchase purchase) {
        return purchase.getSku().equals(productId);
    }

    /**
     * When not connected this only logs, so flowListener is never called. Otherwise the outcome
     * comes later through onSkuDetailsResponse.
     */
    public void startPurchaseFlow(final Activity activity, final PurchaseFlowListener flowListener) {
        if (!connected) {
            AppLogger.logDebug("IabHelper", "IN APP: Cannot query products, not initialised.");
            return;
        }
        querySkuDetails(productId, (billingResult, skuDetailsList) ->
                BillingHelper.this.onSkuDetailsResponse(activity, flowListener, billingResult, skuDetailsList));
    }

    /**
     * A found product launches the billing flow. An OK code without the product gives
     * UNABLE_TO_FIND_PRODUCT, and a non-OK code gives UNABLE_TO_GET_PRODUCTS. Only these two
     * failures reach onBillingFlowFailure here.
     */
    private void onSkuDetailsResponse(Activity activity, PurchaseFlowListener flowListener, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        final int responseCode = billingResult.getResponseCode();
        PurchaseError error;
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            SkuDetails details = findSkuDetails(skuDetailsList, productId);
            if (details != null) {
                launchBillingFlow(activity, details, flowListener);
                return;
            } else {
                error = PurchaseError.UNABLE_TO_FIND_PRODUCT;
            }
        } else {
            error = PurchaseError.UNABLE_TO_GET_PRODUCTS;
        }
        flowListener.onBillingFlowFailure(error);
    }

    @Nullable
    private SkuDetails findSkuDetails(List<SkuDetails> skuDetailsList, String productId) {
        if (productId != null) {
            for (SkuDetails details : skuDetailsList) {
                if (details.getSku().equals(productId)) {
                    return details;
                }
            }
        }
        return null;
    }

    private void launchBillingFlow(Activity activity, SkuDetails details, PurchaseFlowListener flowListener) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();
        // The returned code only says whether the billing screen could be opened; the purchase
        // outcome comes later through the purchases-updated listener set in connect, not through
        // flowListener.
        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            flowListener.onBillingFlowFailure(PurchaseError.UNKNOWN);
        } else {
            flowListener.onBillingFlowStarted();
        }
    }

    /**
     * Builds a one-item INAPP sku list; the details arrive asynchronously at the given listener.
     */
    private void querySkuDetails(String productId, SkuDetailsResponseListener listener) {
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * DISCONNECTED comes from a lost service connection, OUTDATED_PLAY_STORE from setup response
     * code 3, and UNKNOWN from any other failed setup.
     */
    public enum SetupError {
        DISCONNECTED, UNKNOWN, OUTDATED_PLAY_STORE
    }

    /**
     * USER_CANCELED and UNKNOWN come from purchase updates, and UNKNOWN also from a failed flow
     * launch; the UNABLE_TO values come only from the product-details lookup.
     */
    public enum PurchaseError {
        UNKNOWN, USER_CANCELED, UNABLE_TO_GET_PRODUCTS, UNABLE_TO_FIND_PRODUCT
    }

    /**
     * Receives setup and purchase outcomes for the life of the client; purchase methods may fire
     * several times, once per purchase in a query or update.
     */
    public interface PurchaseListener {
        void onSetupFailure(SetupError error);

        void onUnknownPurchase(String productId);

        void onNoPurchasesFound();

        void onSetupSuccess(BillingResult responseCode);

        void onPurchaseSuccess(boolean isNewPurchase, String productId);

        void onPurchaseFailure(PurchaseError purchaseError);
    }

    /**
     * Reports only whether the billing screen opened; the purchase itself is reported to
     * PurchaseListener.
     */
    public interface PurchaseFlowListener {
        void onBillingFlowStarted();

        void onBillingFlowFailure(PurchaseError purchaseError);
    }
}
