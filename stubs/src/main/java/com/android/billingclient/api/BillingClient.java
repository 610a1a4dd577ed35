// Stand-in for the Google Play Billing Library (com.android.billingclient:billing), which no registry
// here serves. See PlayStore: a purchase is unpaid unless a test pays it.
// As in the library, the calls answer later on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            // Setup always succeeds here and onBillingServiceDisconnected is never called, whereas
            // the library can report a failed setup or a lost connection.
            connected = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        handler.post(() -> {
            if (!connected) {
                detailsListener.onProductDetailsResponse(disconnected(), new QueryProductDetailsResult(Collections.emptyList()));
                return;
            }
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.products) {
                ProductDetails details = PlayStore.product(product.productId);
                // Only products in PlayStore's fixed table with type INAPP are returned; the
                // library asks Google Play and also finds subscriptions.
                if (details != null && ProductType.INAPP.equals(product.productType)) {
                    found.add(details);
                }
            }
            detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found));
        });
    }

    /** Opens the purchase; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        ProductDetails product = params.productDetails;
        if (PlayStore.product(product.getProductId()) == null) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown product");
        }
        handler.post(() -> {
            Purchase purchase = PlayStore.buy(product);
            // No purchase screen is shown, and an unpaid purchase reports ERROR with a null list,
            // where the library reports a user who backs out as USER_CANCELED.
            if (purchase == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR, "The payment was not completed"), null);
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        handler.post(() -> consumeListener.onConsumeResponse(
                connected ? new BillingResult(BillingResponseCode.OK, "") : disconnected(), params.purchaseToken));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener and pending purchases are required");
            }
            return new BillingClient(listener);
        }
    }
}
