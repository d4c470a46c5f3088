package com.ixvevel.np.shared.analytics

import android.content.Context
import com.ixvevel.np.android.volley.NetworkResponse
import com.ixvevel.np.core.di.ActivityTracker
import com.ixvevel.np.shared.R

/**
 * Builds one LaunchTimer per session start and clears it after the first launch response.
 */
class LaunchSpeedTracker(context: Context) : ActivityTracker.TrackerListener {

    private val appName: String = context.getString(R.string.app_name)
    private var sessionStart: Long = System.currentTimeMillis()
    private var timestamp: Long = 0
    private var timer: LaunchTimer? = null
    private var sent: Boolean = false

    override fun onForegroundChanged(context: Context, backgrounded: Boolean) {
        // Zeroing here makes createTimer use the new timestamp, so elapsed becomes 0.
        sessionStart = 0
    }

    override fun onSessionStart(context: Context, firstLaunch: Boolean) {
        // On a first launch a timer is made only if none was sent yet; otherwise one is always
        // made.
        if (if (firstLaunch) !sent else true) {
            createTimer()
        }
    }

    fun recordLaunchResponse(context: Context?, response: NetworkResponse<*>?) {
        // Responses that arrive with no pending timer are ignored.
        val activeTimer = timer ?: return
        activeTimer.setResponseStatus(response)
        activeTimer.sendLaunchTiming(context)
        sent = true
        timer = null
        timestamp = 0
        sessionStart = 0
    }

    private fun createTimer() {
        sent = false
        // timestamp is set once and then kept until a response resets it to 0, so repeated session
        // starts reuse the first timestamp.
        if (timestamp == 0L) {
            timestamp = System.currentTimeMillis()
        }
        if (sessionStart == 0L) {
            sessionStart = timestamp
        }
        // The offset is the gap between session start and the first timer, e.g. sessionStart 1000
        // and timestamp 1500 give 500 ms.
        val elapsed = timestamp - sessionStart
        timer = LaunchTimer.create(elapsed, appName)
    }
}
