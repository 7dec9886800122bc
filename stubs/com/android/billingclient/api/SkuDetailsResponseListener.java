// Stand-in for Google Play Billing Library 2.x/3.x (com.android.billingclient:billing), which no
// package registry here serves. Written from this project's callers (app/billing); only the members
// they call exist. It answers as a store does for an app that has sold nothing: setup succeeds,
// queries answer empty lists, a purchase flow ends with USER_CANCELED, and nothing is ever owned
// unless a test puts it there (BillingClient.setOwnedPurchasesForTest).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
