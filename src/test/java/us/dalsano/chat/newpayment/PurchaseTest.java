/*
 * Each test signs in a fresh user on a new ApiServer and collects every event from BaseApp's event
 * observable. The buy helper repeats the purchase steps: it opens a server transaction, queries
 * the product through BillingManager, saves a PurchaseInfo in the in-memory PurchaseDatabase and
 * launches the billing flow. PlayStore.payNextPurchase decides whether that flow is paid. waitFor
 * pumps the main looper until a success or failure event appears. The tests then check the
 * server's points and failed purchase record, and the events sent to Adjust and Firebase
 * analytics.
 */
package us.dalsano.chat.newpayment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.internal.model.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;
import us.dalsano.chat.BaseApp;
import us.dalsano.chat.connection.Request;
import us.dalsano.chat.connection.RequestBuilder;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.LogPurchaseRequest;
import us.dalsano.chat.connection.response.GetPointResponse;
import us.dalsano.chat.connection.response.LogPurchaseResponse;
import us.dalsano.chat.newpayment.db.PurchaseDatabase;
import us.dalsano.chat.newpayment.db.PurchaseInfo;
import us.dalsano.chat.newpayment.event.ConfirmPurchaseFailureEvent;
import us.dalsano.chat.newpayment.event.ConfirmPurchaseSuccessEvent;
import us.dalsano.chat.util.preferece.UserPreferences;

/** A purchase of the 500 point package, from the server's transaction through Play billing and back. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private ApiServer server;
    private ApiServer.User user;
    /**
     * A copy-on-write list, because events can arrive on other threads while waitFor iterates over
     * it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
        user = server.register(new JsonObject());
        UserPreferences.getInstance().saveToken(user.token);
        UserPreferences.getInstance().saveUserId(user.id);
        // Subscribed before any purchase starts, so no event of the purchase is missed.
        BaseApp.get().getEventObservable().subscribe(events::add);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anUnpaidPurchaseIsReportedFailedAndAddsNoPoints() throws Exception {
        String transactionId = buy();

        // payNextPurchase is not called here, so the launched flow ends unpaid.
        waitFor(ConfirmPurchaseFailureEvent.class);
        assertEquals(0, user.points);
        // The failure event can arrive before the server has recorded the failure, so the record
        // is polled for up to about five seconds.
        for (int i = 0; i < 500 && server.failedPurchases.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(transactionId, server.failedPurchases.get(0).get("transaction_id").getAsString());
    }

    @Test
    public void aPaidPurchaseIsConfirmedOnceAndCreditsItsPoints() throws Exception {
        // Must be called before buy, since it applies to the flow that buy launches.
        PlayStore.payNextPurchase();
        buy();

        // totalPoint is the balance after the purchase; a new user starts at 0, so the 500 point
        // package gives 500.
        assertEquals(500, ((ConfirmPurchaseSuccessEvent) waitFor(ConfirmPurchaseSuccessEvent.class)).totalPoint);
        assertEquals(500, user.points);
        // The last tracked Adjust event must carry the price read from the product details: 500.0
        // in JPY.
        AdjustEvent adjust = Adjust.getTrackedEvents().get(Adjust.getTrackedEvents().size() - 1);
        assertEquals(500.0, adjust.getRevenue(), 0);
        assertEquals("JPY", adjust.getCurrency());
        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(BaseApp.get()).getLoggedEvents();
        assertEquals("successful_purchase", logged.get(logged.size() - 1).first);
    }

    /** What BuyPointActivity does for a package: log it, keep it, then open the store's flow. */
    private String buy() {
        // Index 5 is the same package logPurchase opens a transaction for, so product and
        // transaction belong together.
        PointPackage pack = new Gson().fromJson(server.points.packages.get(5), PointPackage.class);
        String transactionId = logPurchase();
        BillingManager billing = BaseApp.get().getBillingManager();
        ProductDetails[] details = new ProductDetails[1];
        billing.querySkuDetails(ImmutableList.from(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(pack.getProductId()).setProductType(BillingClient.ProductType.INAPP).build())),
                (result, found) -> details[0] = found.getProductDetailsList().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Prices come in micros, so dividing by 1,000,000 turns 500000000 micros into 500.0.
        pack.setAmount(details[0].getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0);
        pack.setCurrency(details[0].getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
        // Blocking on the io scheduler means the saved purchase is in the database before the
        // billing flow starts.
        PurchaseDatabase.getInMemoryInstance().purchaseInfoDao()
                .makePurchase(new PurchaseInfo(user.id, pack.getProductId(), transactionId, pack))
                .subscribeOn(Schedulers.io()).blockingAwait();
        // The server's transaction id goes into the flow, tying the store purchase to the
        // transaction opened above.
        billing.launchBillingFlow(Robolectric.setupActivity(Activity.class), details[0], transactionId);
        return transactionId;
    }

    /** Opens a purchase of the 500 point package (the last, smallest) on the server. */
    private String logPurchase() {
        String packageId = server.points.packages.get(5).getAsJsonObject().get("pck_id").getAsString();
        return ((LogPurchaseResponse) execute(new LogPurchaseRequest(user.token, packageId))).getTransactionId();
    }

    private Object waitFor(Class<?> type) throws InterruptedException {
        // Up to 500 rounds, each idling the looper and then scanning the events; returns the first
        // event of the type, or throws listing every event seen.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object event : events) {
                if (type.isInstance(event)) {
                    return event;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + events);
    }

    /**
     * Runs a request on the calling thread through RequestBuilder, without a loader; the receiver
     * only chooses the response class, LogPurchaseResponse for a LogPurchaseRequest and
     * GetPointResponse for anything else.
     */
    private static Response execute(us.dalsano.chat.connection.request.RequestParams params) {
        Request request = RequestBuilder.getInstance().makeRequest(1, params, new ResponseReceiver() {
            @Override
            public void startRequest(int loaderId) {
            }

            @Override
            public Response parseResponse(int loaderId, ResponseData data, int requestType) {
                return params instanceof LogPurchaseRequest ? new LogPurchaseResponse(data) : new GetPointResponse(data);
            }

            @Override
            public void receiveResponse(androidx.loader.content.Loader<Response> loader, Response response) {
            }

            @Override
            public void onBaseLoaderReset(androidx.loader.content.Loader<Response> loader) {
            }
        }, 0);
        return request.execute();
    }
}
