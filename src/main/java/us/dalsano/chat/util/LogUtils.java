/*
 * A thin wrapper over android.util.Log: d and i write only when BuildConfig.DEBUG is set, while w
 * and e always write.
 */
package us.dalsano.chat.util;

import android.util.Log;

import us.dalsano.chat.BuildConfig;

/** Log output of the app: debug and info lines only in debug builds. */
public class LogUtils {

    private static final String DEFAULT_TAG = "OneLive";

    public static void d(String tag, String message) {
        if (BuildConfig.DEBUG) {
            // String.valueOf writes a null message as "null".
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String message) {
        i(DEFAULT_TAG, message);
    }

    public static void i(String tag, String message) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
