/* Missing class of the bundled login SDK: its log calls, written to android.util.Log. */
package com.login.nativesso.config;

import android.util.Log;

public class Logger {
    private static final String TAG = "NATIVESSO";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
