/*
 * Writes the SDK's debug, info and error lines under the single tag WelrilioSdk, which the tests
 * filter on.
 */
package com.welrilio.sdk.utils;

import android.util.Log;

/**
 * The SDK's log lines, all under one tag.
 */
public class LogUtils {

    private static final String TAG = "WelrilioSdk";

    public static void debug(String msg) {
        // String.valueOf logs a null message as the text null instead of passing null to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
