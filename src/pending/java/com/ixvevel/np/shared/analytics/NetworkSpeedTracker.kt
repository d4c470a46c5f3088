package com.ixvevel.np.shared.analytics

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.google.android.gms.analytics.HitBuilders
import com.ixvevel.np.networking.NetworkManager
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.utils.AnalyticsTracker
import com.calvebex.tracking.analytics.GoogleAnalyticsTracker

/**
 * Sends one timing hit per instance for a URL load; the load time and URL are set through the
 * chained setters.
 */
class NetworkSpeedTracker(private val networkClass: String) {

    private var loadTimeMillis: Long = 0
    private var reported = false
    private var url: String? = null

    private fun sendSpeedHit(context: Context) {
        // Only the first call sends; every later call returns here.
        if (reported) {
            return
        }
        val loadTimeSeconds = loadTimeMillis / 1000
        // Loads of 120 s or more, or with no URL, are skipped but still mark the tracker as
        // reported.
        if (loadTimeSeconds < 120 && !TextUtils.isEmpty(url)) {
            val appName = context.getString(R.string.app_name)
            val hitBuilder = HitBuilders.TimingBuilder()
                .f(networkClass)
                .setValue(loadTimeMillis)
                .i(appName)
                .g(Uri.parse(url).host.toString())
                .setCustomDimension(GoogleAnalyticsTracker.dimFixedIndex, toSpeedLabel(loadTimeSeconds))
                .setCustomDimension(GoogleAnalyticsTracker.dimUrlsSpeed, url.toString())
            AnalyticsTracker.trackProperties(context, hitBuilder.build())
            AppLogger.debug(
                "SpeedHit_Url",
                "Publication: $appName Load Time: $loadTimeSeconds"
            )
        }
        reported = true
    }

    fun reportSpeed(context: Context?) {
        if (context == null) {
            return
        }
        sendSpeedHit(context)
    }

    fun setLoadTimeMillis(loadTimeMillis: Long): NetworkSpeedTracker {
        this.loadTimeMillis = loadTimeMillis
        return this
    }

    fun setUrl(url: String?): NetworkSpeedTracker {
        this.url = url
        return this
    }

    companion object {
        /**
         * Buckets by whole seconds: 0–2 Faster, 3–4 Fast, 5–7 Medium, 8–12 Slow, above that
         * Slower.
         */
        fun toSpeedLabel(loadTimeSeconds: Long): String {
            if (loadTimeSeconds <= 2) {
                return "Faster"
            }
            if (loadTimeSeconds <= 4) {
                return "Fast"
            }
            if (loadTimeSeconds <= 7) {
                return "Medium"
            }
            if (loadTimeSeconds <= 12) {
                return "Slow"
            }
            return "Slower"
        }

        fun createDefault(): NetworkSpeedTracker {
            // The network class is fixed when the tracker is created, not when the hit is sent.
            val networkClass = NetworkManager.getInstance().activeNetworkInfo
            return NetworkSpeedTracker(networkClass)
        }

        @JvmStatic
        fun create(): NetworkSpeedTracker {
            return createDefault()
        }
    }
}
