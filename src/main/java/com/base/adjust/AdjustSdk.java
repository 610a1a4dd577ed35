/*
 * Configures the Adjust SDK and sends Adjust events whose tokens come from AdjustToken.
 * initializeSDK builds an AdjustConfig with the app token, environment, WARN log level and app
 * secret. It then attaches deeplink, event-success and attribution listeners before handing the
 * config to Adjust.onCreate. The attribution listener writes a recommend user type into
 * Preferences, while the track methods read the current user type from UserPreferences to choose
 * or gate events. Purchase methods attach revenue and currency, and registration sends a general
 * event followed by role and gender events.
 */
package com.base.adjust;

import android.content.Context;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;

import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

public class AdjustSdk {
    private static final String TAG = "AdjustSdk";
    /**
     * secretId and the four info values are passed, in this order, to AdjustConfig.setAppSecret
     * during initialization.
     */
    private static final long secretId = 2;
    private static final long info1 = 0L;
    private static final long info2 = 0L;
    private static final long info3 = 0L;
    private static final long info4 = 0L;

    /**
     * Initialize Adjust
     */
    public static void initializeSDK(Context context) {
        // Logs which environment constant AdjustToken supplies before the config is built with it.
        LogUtils.d(TAG, AdjustToken.ADJUST_ENVIRONMENT);
        AdjustConfig adjustConfig = new AdjustConfig(context, AdjustToken.APP_TOKEN, AdjustToken.ADJUST_ENVIRONMENT);
        adjustConfig.setLogLevel(LogLevel.WARN);
        adjustConfig.setAppSecret(secretId, info1, info2, info3, info4);
        OnDeeplinkResponseListener onDeeplinkResponseListener = new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                LogUtils.d(TAG, "" + deeplink);
                return true;
            }
        };
        adjustConfig.setOnDeeplinkResponseListener(onDeeplinkResponseListener);
        OnEventTrackingSucceededListener onEventTrackingSucceededListener = new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                // The success callback only logs the response's adid and JSON; nothing is stored
                // from it.
                LogUtils.d(TAG, "Adjust-Event-prefernces-ADID " + eventSuccessResponseData.adid);
                LogUtils.d(TAG, "Adjust-Event-ADID" + eventSuccessResponseData.adid);
                LogUtils.d(TAG, "Adjust-jsonResponse" + eventSuccessResponseData.jsonResponse);
            }
        };
        adjustConfig.setOnEventTrackingSucceededListener(onEventTrackingSucceededListener);
        // Each attribution change overwrites the stored recommend type. The value becomes 0 when
        // the attribution's campaign equals "performer", and 1 in every other case.
        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                LogUtils.d(TAG, "Adjust: " + attribution.toString());
                // The "performer".equals order is null-safe, so an attribution with no campaign
                // takes the else branch and stores 1.
                if("performer".equals(attribution.campaign)){
                    Preferences.getInstance().setUserTypeRecommend(0);
                }else {
                    Preferences.getInstance().setUserTypeRecommend(1);
                }
            }
        });
        // Every listener is set on the config before it is handed to Adjust.onCreate, which is the
        // last step here.
        Adjust.onCreate(adjustConfig);
    }

    /**
     * track install app event
     */
    public static void trackInstallApp() {
        // Sends the install token with no revenue or parameters, for every user type.
        Adjust.trackEvent(new AdjustEvent(AdjustToken.TRACK_INSTALL));
    }

    private static boolean isPerformer() {
        // User type 0 counts as performer; any other value, including 1, makes the callers pick
        // their viewer token.
        return UserPreferences.getInstance().getUserType() == 0;
    }

    /**
     * Send revenue in-app purchase via google
     *
     * @param mOrderId   transaction id
     * @param revenue amount revenue
     * @param currency currency
     */

    public static void trackGooglePurchase(String mOrderId, double revenue, String currency) {
        AdjustEvent adjustEvent = new AdjustEvent(AdjustToken.TRACK_GOOGLE_PURCHASE);
        // Attaches the amount together with its currency code, for example 4.99 with "USD"; the
        // event is sent under the Google purchase token.
        adjustEvent.setRevenue(revenue, currency);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Send revenue in-app purchase via paypal
     *
     * @param paypalId  transaction id
     * @param revenue amount revenue
     * @param currency currency
     */

    public static void trackPaypalPurchase(String paypalId, double revenue, String currency) {
        AdjustEvent adjustEvent = new AdjustEvent(AdjustToken.TRACK_PAYPAL_PURCHASE);
        // Same revenue pattern as the Google purchase, but sent under the PayPal token.
        adjustEvent.setRevenue(revenue, currency);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Send revenue in-app purchase via credit card
     *
     * @param creditCardId  transaction id
     * @param revenue amount revenue
     * @param currency currency
     */

    public static void trackCreditCardPurchase(String creditCardId, double revenue, String currency) {
        AdjustEvent adjustEvent = new AdjustEvent(AdjustToken.TRACK_CREDIT_CARD_PURCHASE);
        // Same revenue pattern again, sent under the credit-card token.
        adjustEvent.setRevenue(revenue, currency);
        Adjust.trackEvent(adjustEvent);
    }

    public static void trackFinishRegister(int userType, int gender) {
        // The general finish-register event is sent first, then userType picks the branch: 0 goes
        // to the performer events and every other value to the viewer events, so each call sends
        // three events.
        Adjust.trackEvent(new AdjustEvent(AdjustToken.TRACK_FINISH_REGISTER));
        if (userType == 0) {
            AdjustSdk.trackRegisterPerformer(gender);
        } else {
            AdjustSdk.trackRegisterViewer(gender);
        }

    }

    public static void trackRegisterPerformer(int gender) {
        Adjust.trackEvent(new AdjustEvent(AdjustToken.TRACK_REGISTER_PERFORMER));
        // Gender 0 selects the male token and any other value the female one; for example,
        // trackRegisterPerformer(1) sends the performer event, then the female-performer event.
        AdjustEvent event = new AdjustEvent(gender == 0 ? AdjustToken.TRACK_REGISTER_MALE_PERFORMER : AdjustToken.TRACK_REGISTER_FEMALE_PERFORMER);
        Adjust.trackEvent(event);
    }

    public static void trackRegisterViewer(int gender) {
        Adjust.trackEvent(new AdjustEvent(AdjustToken.TRACK_REGISTER_VIEWER));
        // The same gender rule as for performers applies: 0 gives the male-viewer token, and
        // anything else gives the female-viewer token.
        AdjustEvent event = new AdjustEvent(gender == 0 ? AdjustToken.TRACK_REGISTER_MALE_VIEWER : AdjustToken.TRACK_REGISTER_FEMALE_VIEWER);
        Adjust.trackEvent(event);
    }

    public static void trackUserDeactivate() {
        Adjust.trackEvent(new AdjustEvent(AdjustToken.TRACK_USER_DEACTIVATE));
    }

    public static void trackBuyPointViewer() {
        // Only user type 1 sends the buy-points event; the type is read from UserPreferences, not
        // passed in.
        if (UserPreferences.getInstance().getUserType() != 1) {
            return;
        }
        Adjust.trackEvent(new AdjustEvent(AdjustToken.TRACK_BUY_POINTS));
    }

    public static void trackCompleteMissionPerformer() {
        // Only user type 0 sends the mission-complete event; every other type returns silently.
        if (UserPreferences.getInstance().getUserType() != 0) {
            return;
        }
        Adjust.trackEvent(new AdjustEvent(AdjustToken.TRACK_MISSION_COMPLETE_PERFORMER));
    }

    public static void trackViewSecretPicturePerformer() {
        if (UserPreferences.getInstance().getUserType() != 0) {
            return;
        }
        Adjust.trackEvent(new AdjustEvent(AdjustToken.TRACK_SECRET_PIC_LIST_PERFORMER));
    }

    public static void trackViewSecretPictureViewer() {
        // This gate mirrors the performer version above, with type 1 instead of 0.
        if (UserPreferences.getInstance().getUserType() != 1) {
            return;
        }
        Adjust.trackEvent(new AdjustEvent(AdjustToken.TRACK_SECRET_PIC_LIST_VIEWER));
    }

    public static void trackSendMessageEvent() {
        // From here on, the role-split methods are never gated; each call sends exactly one event,
        // and isPerformer picks which token it uses.
        Adjust.trackEvent(new AdjustEvent(isPerformer()? AdjustToken.TRACK_SEND_MESSAGE_PERFORMER:AdjustToken.TRACK_SEND_MESSAGE_VIEWER));
    }

    public static void trackRequestCallVideoEvent() {
        Adjust.trackEvent(new AdjustEvent(isPerformer()? AdjustToken.TRACK_VIDEO_REQUEST_PERFORMER:AdjustToken.TRACK_VIDEO_REQUEST_VIEWER));
    }

    public static void trackOutGoingVideoCall() {
        Adjust.trackEvent(new AdjustEvent(isPerformer()? AdjustToken.TRACK_VIDEO_CALL_PERFORMER:AdjustToken.TRACK_VIDEO_CALL_VIEWER));
    }

    public static void trackConnectedVideoCall() {
        Adjust.trackEvent(new AdjustEvent(isPerformer() ? AdjustToken.TRACK_VIDEO_CONNECT_PERFORMER:AdjustToken.TRACK_VIDEO_CONNECT_VIEWER));
    }

    public static void trackSentGift() {
        Adjust.trackEvent(new AdjustEvent(isPerformer() ? AdjustToken.TRACK_PERFORMER_SENT_GIFT:AdjustToken.TRACK_VIEWER_SENT_GIFT));
    }
    public static void trackAddFavorite() {
        Adjust.trackEvent(new AdjustEvent(isPerformer() ? AdjustToken.TRACK_PERFORMER_ADD_FAVORITE:AdjustToken.TRACK_VIEWER_ADD_FAVORITE));
    }

    public static void trackMomentsLike() {
        Adjust.trackEvent(new AdjustEvent(isPerformer() ? AdjustToken.TRACK_PERFORMER_MOMENTS_LIKE:AdjustToken.TRACK_VIEWER_MOMENTS_LIKE));
    }


    public static void track120sVideoCall() {
        // A stored type of 0 sends the performer 120-second token, and any other type sends the
        // viewer one.
        Adjust.trackEvent(new AdjustEvent(isPerformer() ? AdjustToken.TRACK_PERFORMER_VIDEO_CALL_120S:AdjustToken.TRACK_VIEWER_VIDEO_CALL_120S));
    }

    public static void trackRegisterADUser() {
        // Sent regardless of user type, with no role split.
        Adjust.trackEvent(new AdjustEvent(AdjustToken.TRACK_REGISTER_AD_USER));
    }

}
