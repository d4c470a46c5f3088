/*
 * Static logging helpers that Java can call directly; any exception inside them is caught and
 * dropped, including one from a null argument reaching a non-null assertion, so logging never
 * throws to callers.
 */
package com.ixvevel.np.core.base

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixvevel.np.nplogger.AppLogger as NpLogger

open class AppLogger {
    companion object {
        @JvmStatic
        fun logError(tag: String?, message: String?, throwable: Throwable?) {
            try {
                // With NpLogger enabled, only Logcat gets the message; otherwise only the
                // throwable goes to Crashlytics, without the tag or message.
                if (NpLogger.isEnabled()) {
                    Log.e(tag, message!!)
                } else {
                    val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.recordException(throwable!!)
                }
            } catch (ignored: Exception) {
            }
        }

        @JvmStatic
        fun logMessage(message: String?) {
            try {
                val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log(message!!)
            } catch (ignored: Exception) {
            }
        }
    }
}
