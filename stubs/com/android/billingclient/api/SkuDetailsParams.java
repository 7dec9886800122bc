// Stand-in for Google Play Billing Library 2.x/3.x (com.android.billingclient:billing), which no
// package registry here serves. Written from this project's callers (app/billing); only the members
// they call exist. It answers as a store does for an app that has sold nothing: setup succeeds,
// queries answer empty lists, a purchase flow ends with USER_CANCELED, and nothing is ever owned
// unless a test puts it there (BillingClient.setOwnedPurchasesForTest).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private final List<String> skusList;
    private final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skusList;
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList, skuType);
        }
    }
}
