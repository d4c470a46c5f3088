package com.ixvevel.np.shared.analytics

import android.content.Context
import com.google.android.gms.analytics.HitBuilders
import com.ixvevel.np.android.volley.NetworkResponse
import com.ixvevel.np.networking.NetworkManager
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.utils.AnalyticsTracker

/**
 * Reports one launch-time hit; startOffsetMillis is added to the time measured since construction.
 */
class LaunchTimer(
    private val startOffsetMillis: Long,
    private val appName: String
) {

    private val startTimeMillis: Long = System.currentTimeMillis()
    private var statusSuffix: String = ""
    /**
     * Set by every call to sendLaunchTiming, so at most one hit is ever sent.
     */
    private var tracked = false

    fun setResponseStatus(response: NetworkResponse<*>?) {
        // A null response marks the hit as an error, e.g. event name "launchTime_error".
        statusSuffix = if (response == null) "_error" else ""
    }

    fun sendLaunchTiming(context: Context?) {
        // A null context still sets tracked, so a later call with a context sends nothing.
        if (context == null || tracked) {
            tracked = true
            return
        }
        val elapsedMillis = startOffsetMillis + (System.currentTimeMillis() - startTimeMillis)
        val elapsedSeconds = elapsedMillis / 1000
        // Launches of 6 s or more are dropped; e.g. 5999 ms gives 5 s and is sent, 6000 ms gives 6
        // s and is not.
        if (elapsedSeconds < 6) {
            val networkName = NetworkManager.getInstance().activeNetworkInfo
            val hitBuilder = HitBuilders.TimingBuilder()
                .f(networkName)
                .setValue(elapsedMillis)
                .i(appName)
                .g("launchTime$statusSuffix")
                .build()
            AnalyticsTracker.trackProperties(context, hitBuilder)
            AppLogger.debugGa(
                "SpeedHit_Launch"
                        + " Publication:" + appName
                        + " launchTime" + statusSuffix
                        + ":" + elapsedSeconds
                        + " Network:" + networkName
            )
        }
        tracked = true
    }

    companion object {
        fun create(sessionStartOffset: Long, appName: String): LaunchTimer {
            return LaunchTimer(sessionStartOffset, appName)
        }
    }
}
