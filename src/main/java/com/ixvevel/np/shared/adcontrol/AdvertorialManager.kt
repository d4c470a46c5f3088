/*
 * Counts advertorials shown, both today (persisted across runs) and in the current session (memory
 * only), and checks them against the feed's advertorial cap. loadCount restores the day's count at
 * construction, and incrementCount raises both counters. saveCount writes the daily value back and
 * starts a new session count.
 */
package com.ixvevel.np.shared.adcontrol

import android.content.Context
import app.article.parser.ContentUtils
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.ui.PrefsHelper

class AdvertorialManager(context: Context) {

    private val appContext: Context = context.applicationContext
    private var advertorialCount: Int = 0
    private var sessionCount: Int = 0

    init {
        this.loadCount()
    }

    private fun logState(tag: String) {
        AppLogger.debug("Advertorial", "$tag-Count:" + sessionCount + "-" + advertorialCount)
    }

    fun loadCount() {
        val pref = PrefsHelper.getPreferences(appContext)
        // Reading goes through InterstitialAdManager, which is given the stored value's key,
        // today's date and the current count.
        advertorialCount = InterstitialAdManager.readDailyCount(
            pref,
            "advertorialCount",
            ContentUtils.formatNow("yyyy-MM-dd"),
            advertorialCount
        )

        logState("InitValue")
    }

    fun incrementCount() {
        sessionCount++
        advertorialCount++
        logState("Increase")
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): AdvertorialManager {
            val manager = AdsManager.getInstance(context)
            return manager.advertorialManager
        }

        @JvmStatic
        fun isEligible(context: Context): Boolean {
            val advertorialConfig = MasterFeedManager.getAdsConfig(context).advertorialModel

            val manager = getInstance(context)

            // No advertorial config in the feed means the user is never eligible.
            return advertorialConfig != null && advertorialConfig.isWithinCap(
                manager.sessionCount,
                manager.advertorialCount
            )
        }

        @JvmStatic
        fun saveCount(context: Context) {
            val manager = getInstance(context)

            manager.logState("BeforeSave")

            val today: String = ContentUtils.formatNow("yyyy-MM-dd")
            val countVal = manager.advertorialCount
            // Stored as today's yyyy-MM-dd date, two colons, then the count.
            val value = "$today::$countVal"
            PrefsHelper.getPreferences(context).edit().putString("advertorialCount", value)
                .apply()
            // Only the session counter resets; the in-memory daily count is left as it is.
            manager.sessionCount = 0
            manager.logState("AfterSave")
        }
    }
}
