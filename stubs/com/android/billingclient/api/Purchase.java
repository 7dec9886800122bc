// Stand-in for Google Play Billing Library 2.x/3.x (com.android.billingclient:billing), which no
// package registry here serves. Written from this project's callers (app/billing); only the members
// they call exist. It answers as a store does for an app that has sold nothing: setup succeeds,
// queries answer empty lists, a purchase flow ends with USER_CANCELED, and nothing is ever owned
// unless a test puts it there (BillingClient.setOwnedPurchasesForTest).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;
    /**
     * BillingClient.acknowledgePurchase sets this on the shared object, so a Purchase already
     * handed out changes; a library Purchase does not change once built.
     */
    boolean acknowledged;

    /** Only tests build purchases (see BillingClient.setOwnedPurchasesForTest). */
    public Purchase(String sku, String purchaseToken, long purchaseTime, int purchaseState, boolean acknowledged) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
