// Stand-in for Google Play Billing Library 2.x/3.x (com.android.billingclient:billing), which no
// package registry here serves. Written from this project's callers (app/billing); only the members
// they call exist. It answers as a store does for an app that has sold nothing: setup succeeds,
// queries answer empty lists, a purchase flow ends with USER_CANCELED, and nothing is ever owned
// unless a test puts it there (BillingClient.setOwnedPurchasesForTest).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient(stand-in)";

    /** Purchases the store reports as owned. Only tests fill it. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Test hook: replaces the purchases the stand-in store reports as owned. No main code calls it.
     */
    public static void setOwnedPurchasesForTest(Purchase... purchases) {
        synchronized (ownedPurchases) {
            ownedPurchases.clear();
            Collections.addAll(ownedPurchases, purchases);
        }
    }

    /**
     * The context is ignored here, while the library uses it to reach the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup here always succeeds and no call checks that it happened; the library can fail setup,
     * report a lost service and answer SERVICE_DISCONNECTED before setup.
     */
    public void startConnection(final BillingClientStateListener listener) {
        Log.i(TAG, "startConnection: setup OK");
        mainHandler.post(() -> listener.onBillingSetupFinished(
                new BillingResult(BillingResponseCode.OK, "")));
    }

    /**
     * The type is only logged here: every owned purchase comes back for any type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases;
        synchronized (ownedPurchases) {
            purchases = new ArrayList<>(ownedPurchases);
        }
        Log.i(TAG, "queryPurchases(" + skuType + "): " + purchases.size() + " owned");
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        Log.i(TAG, "acknowledgePurchase(" + params.getPurchaseToken() + "): " + code);
        final BillingResult result = new BillingResult(code, "");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        Log.i(TAG, "querySkuDetailsAsync: no products");
        mainHandler.post(() -> listener.onSkuDetailsResponse(
                new BillingResult(BillingResponseCode.OK, ""), new ArrayList<SkuDetails>()));
    }

    /**
     * The flow "opens" and the user leaves it without buying: the purchases listener hears
     * USER_CANCELED with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow: ends without a purchase");
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "No purchase made."), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Nothing is checked here; the library's build throws IllegalArgumentException without a
         * listener or without enablePendingPurchases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
