/*
 * Logs exceptions to the Android log under one tag and reads wall-clock milliseconds.
 */
package vn.com.zennorex.util;

import android.util.Log;

public class Util {

    public static void addErrorLog(Exception ex) {
        Log.e("zennorex", "error", ex);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
