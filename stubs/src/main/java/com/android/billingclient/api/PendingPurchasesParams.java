// Stand-in for the Google Play Billing Library (com.android.billingclient:billing), which no registry
// here serves. See PlayStore: a purchase is unpaid unless a test pays it.
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
