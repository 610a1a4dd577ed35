// Stand-in for the Google Play Billing Library (com.android.billingclient:billing), which no registry
// here serves. See PlayStore: a purchase is unpaid unless a test pays it.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
