package com.quanedex.sdk.utils;

import android.util.Log;

/**
 * The SDK's log: each call writes only when its debug flag is on.
 */
public class Logger {
    private static final String TAG = "QuaneDexSDK";

    public static void e(boolean debug, String message) {
        if (debug) Log.e(TAG, String.valueOf(message));
    }

    public static void i(boolean debug, String message) {
        if (debug) Log.i(TAG, String.valueOf(message));
    }

    public static void v(boolean debug, String message) {
        if (debug) Log.v(TAG, String.valueOf(message));
    }

    public static void d(boolean debug, String message) {
        if (debug) Log.d(TAG, String.valueOf(message));
    }
}
