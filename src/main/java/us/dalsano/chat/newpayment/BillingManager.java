/*
 * Wraps a BillingClient that it connects lazily. querySkuDetails and launchBillingFlow both go
 * through whenConnected, which runs the request at once when mConnected is set and otherwise
 * connects first. launchBillingFlow records the server transaction id, which onPurchasesUpdated
 * takes and clears, so each store result is paired with the last flow launched. Server
 * confirmations and failure reports run as blocking requests on the io scheduler. Each path
 * removes the matching PurchaseInfo row from the in-memory purchase database when it finds one.
 */
package us.dalsano.chat.newpayment;

import android.app.Activity;
import android.content.Context;

import androidx.loader.content.Loader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.base.FirebaseAnalyticsCount;
import com.base.adjust.AdjustSdk;
import com.google.firebase.crashlytics.internal.model.ImmutableList;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.connection.RequestBuilder;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.ConfirmPurchaseRequest;
import us.dalsano.chat.connection.request.UpdateFailedPurchaseRequest;
import us.dalsano.chat.connection.response.GetPointResponse;
import us.dalsano.chat.newpayment.db.PurchaseDatabase;
import us.dalsano.chat.newpayment.db.PurchaseInfo;
import us.dalsano.chat.newpayment.event.ConfirmPurchaseFailureEvent;
import us.dalsano.chat.newpayment.event.ConfirmPurchaseSuccessEvent;
import us.dalsano.chat.newpayment.event.StartConfirmPurchaseEvent;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * The app's one link to Play billing. A paid purchase is confirmed with the server, which credits
 * its points, then consumed so the package can be bought again; an unpaid one is reported to the
 * server as failed. The outcome goes out as StartConfirmPurchaseEvent, then
 * ConfirmPurchaseSuccessEvent or ConfirmPurchaseFailureEvent, on BaseApp's event stream.
 */
public class BillingManager implements PurchasesUpdatedListener, ResponseReceiver {
    private static final String TAG = "BillingManager";

    /**
     * This object is the purchases listener, so every purchase result arrives at
     * onPurchasesUpdated.
     */
    private final BillingClient mBillingClient;
    /**
     * Set only after setup reports OK and cleared on disconnect; while it is false, whenConnected
     * connects again.
     */
    private boolean mConnected;
    /** The server's transaction id of the purchase in the store's flow (one flow at a time). */
    private String mTransactionId;

    public BillingManager(Context context) {
        mBillingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    public void querySkuDetails(ImmutableList<QueryProductDetailsParams.Product> products, ProductDetailsResponseListener listener) {
        // If the connection fails, the listener gets the setup result with a null product list, so
        // it must accept null.
        whenConnected(() -> mBillingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener),
                result -> listener.onProductDetailsResponse(result, null));
    }

    public void launchBillingFlow(Activity activity, ProductDetails productDetails, String transactionId) {
        // Stored before connecting, so the id is in place even when the flow starts later, in the
        // setup callback.
        mTransactionId = transactionId;
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()))
                .build();
        whenConnected(() -> {
            BillingResult result = mBillingClient.launchBillingFlow(activity, params);
            // A flow that cannot start counts as a failed purchase; onPurchaseFailed reports it to
            // the server under this transaction id.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onPurchaseFailed(transactionId, result);
            }
        }, result -> onPurchaseFailed(transactionId, result));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Read and cleared first, so this result goes with the flow that set the id. A later
        // result with no new flow gets null, which skips the server failure report.
        String transactionId = mTransactionId;
        mTransactionId = null;
        // An error or cancel code, or OK with no purchase list, is treated as a failure.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            onPurchaseFailed(transactionId, billingResult);
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped. If several purchases are PURCHASED, each is confirmed
            // under the same transaction id.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                confirm(transactionId, purchase);
            }
        }
    }

    private void confirm(String transactionId, Purchase purchase) {
        // Posted before the background work, so listeners see the start before the success or
        // failure event.
        BaseApp.get().postEvent(new StartConfirmPurchaseEvent());
        Completable.fromAction(() -> {
            // Looked up before the request because the row is deleted right after it; the row
            // supplies the package amount and currency for tracking.
            PurchaseInfo info = PurchaseDatabase.getInMemoryInstance().purchaseInfoDao().find(transactionId);
            // execute() blocks, which is why this runs on the io scheduler; this object is the
            // receiver that parses the result.
            Response response = RequestBuilder.getInstance().makeRequest(1, new ConfirmPurchaseRequest(
                    UserPreferences.getInstance().getToken(), transactionId, purchase.getPurchaseToken()), this, 0).execute();
            if (info != null) {
                PurchaseDatabase.getInMemoryInstance().purchaseInfoDao().delete(info);
            }
            // A non-zero code means the server did not confirm. The purchase is then not consumed
            // and stays owned in the store.
            if (response.getCode() != 0) {
                LogUtils.e(TAG, "Purchase not confirmed: " + response.getCode());
                FirebaseAnalyticsCount.trackErrorBuyPoint(response.getCode());
                BaseApp.get().postEvent(new ConfirmPurchaseFailureEvent());
                return;
            }
            // Consumed only after the server confirmed, so the package can be bought again; the
            // consume result is only logged.
            mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (result, token) -> LogUtils.d(TAG, "Consumed: " + result.getResponseCode()));
            // Tracking needs the package's amount and currency, so it is skipped when no row
            // matched the transaction id.
            if (info != null) {
                AdjustSdk.trackGooglePurchase(purchase.getOrderId(), info.pointPackage.getAmount(), info.pointPackage.getCurrency());
                FirebaseAnalyticsCount.trackBuyPointPackage(info.pointPackage);
            }
            FirebaseAnalyticsCount.trackPurchaseSuccess();
            // The cast relies on this receiver's parseResponse, which builds nothing but a
            // GetPointResponse.
            BaseApp.get().postEvent(new ConfirmPurchaseSuccessEvent(((GetPointResponse) response).getPoint()));
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private void onPurchaseFailed(String transactionId, BillingResult result) {
        LogUtils.e(TAG, "Purchase failed: " + result.getResponseCode() + " " + result.getDebugMessage());
        FirebaseAnalyticsCount.trackErrorBuyPoint(result.getResponseCode());
        // The failure event is posted even without a transaction id, so the UI hears every failure
        // that reaches this method.
        BaseApp.get().postEvent(new ConfirmPurchaseFailureEvent());
        // A null id, such as a store result with no flow launched, gets no server report and no
        // database cleanup.
        if (transactionId == null) {
            return;
        }
        // The token is read on the calling thread, before the background work starts.
        String token = UserPreferences.getInstance().getToken();
        Completable.fromAction(() -> {
            // No receiver is passed and the result is not read.
            RequestBuilder.getInstance().makeRequest(1,
                    new UpdateFailedPurchaseRequest(token, transactionId, result.getDebugMessage()), null, 0).execute();
            PurchaseInfo info = PurchaseDatabase.getInMemoryInstance().purchaseInfoDao().find(transactionId);
            if (info != null) {
                PurchaseDatabase.getInMemoryInstance().purchaseInfoDao().delete(info);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /** Runs the call once the store is connected; tells onFailure when it cannot connect. */
    private void whenConnected(Runnable call, OnConnectionFailure onFailure) {
        // The fast path trusts the cached flag; after a disconnect clears it, the next call
        // connects again.
        if (mConnected) {
            call.run();
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only OK counts as connected. Any other setup code goes to onFailure, and the
                // call is dropped.
                mConnected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (mConnected) {
                    call.run();
                } else {
                    onFailure.onFailure(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing is retried here; the next whenConnected starts a new connection.
                mConnected = false;
            }
        });
    }

    /**
     * Lets each caller turn a setup failure into its own failure handling: an empty product
     * answer, or a failed purchase.
     */
    private interface OnConnectionFailure {
        void onFailure(BillingResult result);
    }

    /**
     * This callback and the other empty ResponseReceiver methods do nothing, because the confirm
     * request takes its result straight from execute().
     */
    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        // Every response this object receives is read as a point response, whatever the loader id.
        return new GetPointResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
