/*
 * Holds the Adjust app token, the environment and the event tokens that AdjustSdk sends. Each
 * event has a HONBAN and a STAGING token constant, and each package-private TRACK_ field that
 * AdjustSdk reads is set from its HONBAN constant. ADJUST_ENVIRONMENT is set to Adjust's
 * production environment. The TRACK_ fields, APP_TOKEN and ADJUST_ENVIRONMENT are non-final
 * statics, so code in this package could reassign them. AdjustSdk reads their current values each
 * time it builds an AdjustConfig or AdjustEvent.
 */
package com.base.adjust;

import com.adjust.sdk.AdjustConfig;

/**
 * Package-private, so only AdjustSdk and other classes in com.base.adjust can read these fields.
 */
class AdjustToken {
    /**
     * Read by AdjustSdk.initializeSDK as the config's app token; its literal matches
     * APP_TOKEN_HONBAN rather than APP_TOKEN_STAGING.
     */
    static String APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    /**
     * The environment and the tokens are chosen independently, so switching the TRACK_ fields to
     * STAGING tokens also means setting this to the matching Adjust environment.
     */
    static String ADJUST_ENVIRONMENT = AdjustConfig.ENVIRONMENT_PRODUCTION;
    private static final String APP_TOKEN_HONBAN = "YOUR_ADJUST_APP_TOKEN";
    private static final String APP_TOKEN_STAGING = "YOUR_ADJUST_STAGING_APP_TOKEN";

    /**
     * Each KEY_ pair holds one event's token for HONBAN and for STAGING; the strings are sent to
     * Adjust exactly as written.
     */
    private static final String KEY_BUY_POINTS_HONBAN = "6pbahg";
    private static final String KEY_BUY_POINTS_STAGING = "4bco34";
    private static final String KEY_CREDIT_CARD_PURCHASE_HONBAN = "p6slvb";
    private static final String KEY_CREDIT_CARD_PURCHASE_STAGING = "4vc1b8";
    private static final String KEY_FINISH_REGISTER_HONBAN = "4x0ddx";
    private static final String KEY_FINISH_REGISTER_STAGING = "srvwme";
    private static final String KEY_GOOGLE_PURCHASE_HONBAN = "9dmb4r";
    private static final String KEY_GOOGLE_PURCHASE_STAGING = "9dmb4r";
    private static final String KEY_INSTALL_HONBAN = "imh7tj";
    private static final String KEY_INSTALL_STAGING = "ejrob3";
    private static final String KEY_MISSION_COMPLETE_PERFORMER_HONBAN = "pfftvo";
    private static final String KEY_MISSION_COMPLETE_PERFORMER_STAGING = "nktjcu";
    private static final String KEY_PAYPAL_PURCHASE_HONBAN = "km1vr0";
    private static final String KEY_PAYPAL_PURCHASE_STAGING = "rnbuv8";
    private static final String KEY_PERFORMER_ADD_FAVORITE_HONBAN = "vjlgwi";
    private static final String KEY_PERFORMER_ADD_FAVORITE_STAGING = "74snec";
    private static final String KEY_PERFORMER_MOMENTS_LIKE_HONBAN = "ee6b18";
    private static final String KEY_PERFORMER_MOMENTS_LIKE_STAGING = "696wj0";
    private static final String KEY_PERFORMER_SENT_HONBAN = "esbolx";
    private static final String KEY_PERFORMER_SENT_STAGING = "klut0o";
    private static final String KEY_PERFORMER_VIDEO_CALL_120S_HONBAN = "gaj2nu";
    private static final String KEY_PERFORMER_VIDEO_CALL_120S_STAGING = "66uahp";
    private static final String KEY_REGISTER_AD_USER_HONBAN = "e68oca";
    private static final String KEY_REGISTER_AD_USER_STAGING = "pv87y7";
    private static final String KEY_REGISTER_FEMALE_PERFORMER_HONBAN = "mxq0sv";
    private static final String KEY_REGISTER_FEMALE_PERFORMER_STAGING = "bzkymk";
    private static final String KEY_REGISTER_FEMALE_VIEWER_HONBAN = "uv90ut";
    private static final String KEY_REGISTER_FEMALE_VIEWER_STAGING = "y5li3j";
    private static final String KEY_REGISTER_MALE_PERFORMER_HONBAN = "q3hxbh";
    private static final String KEY_REGISTER_MALE_PERFORMER_STAGING = "ta1k9s";
    private static final String KEY_REGISTER_MALE_VIEWER_HONBAN = "lqkbiz";
    private static final String KEY_REGISTER_MALE_VIEWER_STAGING = "1q93r8";
    private static final String KEY_REGISTER_PERFORMER_HONBAN = "jeq16d";
    private static final String KEY_REGISTER_PERFORMER_STAGING = "ek6uj7";
    private static final String KEY_REGISTER_VIEWER_HONBAN = "54rv51";
    private static final String KEY_REGISTER_VIEWER_STAGING = "4xq16w";
    private static final String KEY_SECRET_PIC_LIST_PERFORMER_HONBAN = "n2uxvc";
    private static final String KEY_SECRET_PIC_LIST_PERFORMER_STAGING = "73tct9";
    private static final String KEY_SECRET_PIC_LIST_VIEWER_HONBAN = "s3xyn2";
    private static final String KEY_SECRET_PIC_LIST_VIEWER_STAGING = "g0cx6l";
    private static final String KEY_SEND_MESSAGE_PERFORMER_HONBAN = "dp3p9m";
    private static final String KEY_SEND_MESSAGE_PERFORMER_STAGING = "sjx6vg";
    private static final String KEY_SEND_MESSAGE_VIEWER_HONBAN = "cv1nvd";
    private static final String KEY_SEND_MESSAGE_VIEWER_STAGING = "xf62pt";
    private static final String KEY_USER_DEACTIVATE_HONBAN = "b0hsvi";
    private static final String KEY_USER_DEACTIVATE_STAGING = "anny0w";
    private static final String KEY_VIDEO_CALL_PERFORMER_HONBAN = "dl2zok";
    private static final String KEY_VIDEO_CALL_PERFORMER_STAGING = "a3jwkz";
    private static final String KEY_VIDEO_CALL_VIEWER_HONBAN = "w8zq1w";
    private static final String KEY_VIDEO_CALL_VIEWER_STAGING = "8r7hn3";
    private static final String KEY_VIDEO_CONNECT_PERFORMER_HONBAN = "i3lgmk";
    private static final String KEY_VIDEO_CONNECT_PERFORMER_STAGING = "vpfh86";
    private static final String KEY_VIDEO_CONNECT_VIEWER_HONBAN = "vv5k33";
    private static final String KEY_VIDEO_CONNECT_VIEWER_STAGING = "xpch6x";
    private static final String KEY_VIDEO_REQUEST_PERFORMER_HONBAN = "grxi8n";
    private static final String KEY_VIDEO_REQUEST_PERFORMER_STAGING = "tu9i1d";
    private static final String KEY_VIDEO_REQUEST_VIEWER_HONBAN = "gbivrg";
    private static final String KEY_VIDEO_REQUEST_VIEWER_STAGING = "kac6c9";
    private static final String KEY_VIEWER_ADD_FAVORITE_HONBAN = "5svfy3";
    private static final String KEY_VIEWER_ADD_FAVORITE_STAGING = "ywk5tl";
    private static final String KEY_VIEWER_MOMENTS_LIKE_HONBAN = "3c9aq8";
    private static final String KEY_VIEWER_MOMENTS_LIKE_STAGING = "72hlfv";
    private static final String KEY_VIEWER_SENT_HONBAN = "ba7kqp";
    private static final String KEY_VIEWER_SENT_STAGING = "a8s39u";
    private static final String KEY_VIEWER_VIDEO_CALL_120S_HONBAN = "ye3qy3";
    private static final String KEY_VIEWER_VIDEO_CALL_120S_STAGING = "e750d6";

    /**
     * Each TRACK_ field is copied from its HONBAN constant once, when the class initializes; the
     * KEY_ constants are final, so the choice of token is made on these right-hand sides.
     */
    static String TRACK_INSTALL = KEY_INSTALL_HONBAN;

    /**
     * Read by AdjustSdk.trackGooglePurchase, which adds revenue and currency to the event.
     */
    static String TRACK_GOOGLE_PURCHASE = KEY_GOOGLE_PURCHASE_HONBAN;

    /**
     * Read by trackPaypalPurchase, which also attaches revenue and currency.
     */
    static String TRACK_PAYPAL_PURCHASE = KEY_PAYPAL_PURCHASE_HONBAN;

    static String TRACK_CREDIT_CARD_PURCHASE = KEY_CREDIT_CARD_PURCHASE_HONBAN;

    /**
     * Sent first by trackFinishRegister, before the role and gender events.
     */
    static String TRACK_FINISH_REGISTER = KEY_FINISH_REGISTER_HONBAN;

    /**
     * trackFinishRegister sends the performer token when userType is 0 and the viewer token
     * otherwise.
     */
    static String TRACK_REGISTER_PERFORMER = KEY_REGISTER_PERFORMER_HONBAN;
    static String TRACK_REGISTER_VIEWER = KEY_REGISTER_VIEWER_HONBAN;

    /**
     * The male tokens are chosen when the gender argument is 0.
     */
    static String TRACK_REGISTER_MALE_PERFORMER = KEY_REGISTER_MALE_PERFORMER_HONBAN;
    static String TRACK_REGISTER_MALE_VIEWER = KEY_REGISTER_MALE_VIEWER_HONBAN;

    /**
     * The female tokens are chosen for any gender value other than 0.
     */
    static String TRACK_REGISTER_FEMALE_PERFORMER = KEY_REGISTER_FEMALE_PERFORMER_HONBAN;
    static String TRACK_REGISTER_FEMALE_VIEWER = KEY_REGISTER_FEMALE_VIEWER_HONBAN;

    /**
     * Sent by trackUserDeactivate with no user-type check.
     */
    static String TRACK_USER_DEACTIVATE = KEY_USER_DEACTIVATE_HONBAN;

    /**
     * The buy-points token is gated on user type 1; the mission token and the performer
     * secret-picture token are gated on 0, and the viewer secret-picture token on 1.
     */
    static String TRACK_BUY_POINTS = KEY_BUY_POINTS_HONBAN;
    static String TRACK_MISSION_COMPLETE_PERFORMER = KEY_MISSION_COMPLETE_PERFORMER_HONBAN;
    static String TRACK_SECRET_PIC_LIST_PERFORMER = KEY_SECRET_PIC_LIST_PERFORMER_HONBAN;
    static String TRACK_SECRET_PIC_LIST_VIEWER = KEY_SECRET_PIC_LIST_VIEWER_HONBAN;


    /**
     * Pairs from here on are picked by AdjustSdk.isPerformer: the PERFORMER token when the stored
     * user type is 0, and the VIEWER token otherwise.
     */
    static String TRACK_SEND_MESSAGE_PERFORMER = KEY_SEND_MESSAGE_PERFORMER_HONBAN;
    static String TRACK_SEND_MESSAGE_VIEWER = KEY_SEND_MESSAGE_VIEWER_HONBAN;
    static String TRACK_VIDEO_REQUEST_PERFORMER = KEY_VIDEO_REQUEST_PERFORMER_HONBAN;
    static String TRACK_VIDEO_REQUEST_VIEWER = KEY_VIDEO_REQUEST_VIEWER_HONBAN;
    static String TRACK_VIDEO_CALL_PERFORMER = KEY_VIDEO_CALL_PERFORMER_HONBAN;
    static String TRACK_VIDEO_CALL_VIEWER = KEY_VIDEO_CALL_VIEWER_HONBAN;
    static String TRACK_VIDEO_CONNECT_PERFORMER = KEY_VIDEO_CONNECT_PERFORMER_HONBAN;
    static String TRACK_VIDEO_CONNECT_VIEWER = KEY_VIDEO_CONNECT_VIEWER_HONBAN;
    /**
     * The gift pair is read from KEY_PERFORMER_SENT_HONBAN and KEY_VIEWER_SENT_HONBAN, whose names
     * leave out the word gift.
     */
    static String TRACK_PERFORMER_SENT_GIFT = KEY_PERFORMER_SENT_HONBAN;
    static String TRACK_VIEWER_SENT_GIFT = KEY_VIEWER_SENT_HONBAN;
    static String TRACK_PERFORMER_ADD_FAVORITE = KEY_PERFORMER_ADD_FAVORITE_HONBAN;
    static String TRACK_VIEWER_ADD_FAVORITE = KEY_VIEWER_ADD_FAVORITE_HONBAN;
    static String TRACK_PERFORMER_MOMENTS_LIKE = KEY_PERFORMER_MOMENTS_LIKE_HONBAN;
    static String TRACK_VIEWER_MOMENTS_LIKE = KEY_VIEWER_MOMENTS_LIKE_HONBAN;
    /**
     * Used by track120sVideoCall, which sends one of these two tokens on every call.
     */
    static String TRACK_PERFORMER_VIDEO_CALL_120S = KEY_PERFORMER_VIDEO_CALL_120S_HONBAN;
    static String TRACK_VIEWER_VIDEO_CALL_120S = KEY_VIEWER_VIDEO_CALL_120S_HONBAN;
    /**
     * Sent by trackRegisterADUser for every user type.
     */
    static String TRACK_REGISTER_AD_USER = KEY_REGISTER_AD_USER_HONBAN;

}
