/*
 * Sends named Firebase Analytics events, each tagged with the current user's ID and name, which
 * are read from UserPreferences at call time. initializeSDK stores one shared FirebaseAnalytics
 * instance in a static field, and every track method logs through it. Because of this,
 * initializeSDK must run before any track call, or logEvent is called on null and throws
 * NullPointerException. Most methods return early unless the stored user type is 1, but
 * trackOpenPurchase, trackUserRegisterSuccess and trackErrorBuyPoint log for any user type.
 * trackBuyPointPackage maps a product ID to one of six payment events.
 */
package com.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import us.dalsano.chat.newpayment.PointPackage;
import us.dalsano.chat.util.preferece.UserPreferences;

public class FirebaseAnalyticsCount {
    private static final String TAG = "FirebaseAnalyticsCount";
    /**
     * Set only by initializeSDK and null until then; every track method reads it, so all events go
     * through this single instance.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Calling this again replaces the stored instance with the one FirebaseAnalytics.getInstance
     * returns for the given context.
     */
    public static void initializeSDK(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * No user-type check here, so this event is logged for every user, unlike the gated methods
     * below.
     */
    public static void trackOpenPurchase() {
        Bundle bundle = new Bundle();
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        firebaseAnalytics.logEvent("open_purchase", bundle);
    }

    public static void trackInstallApp() {
        // Any user type other than 1 leaves without logging; the same check guards most methods in
        // this class.
        if (UserPreferences.getInstance().getUserType() != 1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        firebaseAnalytics.logEvent("installed_app", bundle);
    }

    public static void trackPurchaseSuccess() {
        if (UserPreferences.getInstance().getUserType() != 1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        firebaseAnalytics.logEvent("successful_purchase", bundle);
    }

    /**
     * Logs for every user type; the ID and name are whatever UserPreferences holds at the moment
     * of the call.
     */
    public static void trackUserRegisterSuccess() {
        Bundle bundle = new Bundle();
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        firebaseAnalytics.logEvent("user_register_success", bundle);
    }

    public static void trackBuyPointPackage(PointPackage pointPackage) {
        if (UserPreferences.getInstance().getUserType() != 1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        // Product IDs are compared case-insensitively, so "ONELIVEPAY500" also yields pay_500;
        // getProductId must not return null, or the first equalsIgnoreCase call throws.
        if (pointPackage.getProductId().equalsIgnoreCase("onelivepay500")) {
            firebaseAnalytics.logEvent("pay_500", bundle);
        } else if (pointPackage.getProductId().equalsIgnoreCase("onelivepay1000")) {
            firebaseAnalytics.logEvent("pay_1000", bundle);
        } else if (pointPackage.getProductId().equalsIgnoreCase("onelivepay3000")) {
            firebaseAnalytics.logEvent("pay_3000", bundle);
        } else if (pointPackage.getProductId().equalsIgnoreCase("onelivepay5000")) {
            firebaseAnalytics.logEvent("pay_5000", bundle);
        } else if (pointPackage.getProductId().equalsIgnoreCase("onelivepay10000")) {
            firebaseAnalytics.logEvent("pay_10000", bundle);
        } else {
            firebaseAnalytics.logEvent("pay_20000", bundle);
        }
    }
    public static void trackSentMessageInCall() {
        if (UserPreferences.getInstance().getUserType() != 1) {
            return;
        }
        // The Bundle is built fresh on each call, so values from an earlier event never carry
        // over.
        Bundle bundle = new Bundle();
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        firebaseAnalytics.logEvent("number_of_messages_sent_in_call", bundle);
    }
    public static void trackSentGenericMessage() {
        if (UserPreferences.getInstance().getUserType() != 1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        firebaseAnalytics.logEvent("number_of_messages_sent_generic", bundle);
    }
    public static void trackVideoCallSuccess() {
        if (UserPreferences.getInstance().getUserType() != 1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        firebaseAnalytics.logEvent("number_of_video_calls_made", bundle);
    }
    public static void trackCommentMoment() {
        if (UserPreferences.getInstance().getUserType() != 1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        firebaseAnalytics.logEvent("number_of_comment_moment", bundle);
    }
    public static void trackSubCommentMoment() {
        if (UserPreferences.getInstance().getUserType() != 1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        firebaseAnalytics.logEvent("number_of_sub_comment_moment", bundle);
    }
    public static void trackLikeMoment() {
        if (UserPreferences.getInstance().getUserType() != 1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        firebaseAnalytics.logEvent("number_of_like_moment", bundle);
    }
    /**
     * The Bundle holds the viewed profile's ID under its own key, next to the current user's ID
     * and name.
     */
    public static void trackFemaleProfileView(String femaleId) {
        if (UserPreferences.getInstance().getUserType() != 1) {
            return;
        }
        Bundle bundle = new Bundle();
        // The viewed profile ID is passed through unchecked; a null femaleId is stored as a null
        // string value.
        bundle.putString("FemaleID", femaleId);
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        // Writes an error-level logcat line on every counted view, before the event is sent.
        Log.e(TAG, "trackFemaleProfileView");
        firebaseAnalytics.logEvent("female_user_profile_views", bundle);
    }

    /**
     * Logs for every user type, so failures are recorded for users whose other events are filtered
     * out.
     */
    public static void trackErrorBuyPoint(int code) {
        Bundle bundle = new Bundle();
        bundle.putString("UserID", UserPreferences.getInstance().getUserId());
        bundle.putString("UserName", UserPreferences.getInstance().getUserName());
        // The code is stored as an int under ErrorCode, while the ID and name are stored as
        // strings.
        bundle.putInt("ErrorCode",code);
        firebaseAnalytics.logEvent("error_buy_point", bundle);
    }


}
