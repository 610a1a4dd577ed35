/*
 * Writes the engine's debug and error messages to Android's log under one tag.
 */
package com.app.voipengine;

import android.util.Log;

public class VoIPLog {
    private static final String TAG = "VoIPEngine";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
