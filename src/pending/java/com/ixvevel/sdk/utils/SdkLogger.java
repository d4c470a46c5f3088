/*
 * Wraps android.util.Log so that debug, error, verbose and warning messages print only while
 * IbeatSdkManager.mDebugMode is true, which startIbeatSDK sets. Otherwise each call does nothing.
 */
package com.ixvevel.sdk.utils;

import android.util.Log;

public class SdkLogger {

    public static void d(String TAG, String msg) {

        if (IbeatSdkManager.mDebugMode) {
            Log.d(TAG, msg);
        }

    }

    public static void e(String TAG, String msg) {

        if (IbeatSdkManager.mDebugMode) {
            Log.e(TAG, msg);
        }

    }

    public static void v(String TAG, String msg) {

        if (IbeatSdkManager.mDebugMode) {
            Log.v(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {

        if (IbeatSdkManager.mDebugMode) {
            Log.w(TAG, msg);
        }
    }
}
