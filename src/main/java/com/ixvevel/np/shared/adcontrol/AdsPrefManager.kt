/*
 * Decides, per ad type, whether ads are switched off by counting app sessions against per-type
 * thresholds from the master feed's ad-disable config, and reports changes in the overall result
 * to analytics. onSessionStart raises a stored session counter, which is capped by a maximum that
 * saveMaxCount copies from the feed. Each is*Disabled getter then compares that counter with its
 * own threshold. Installs that fail the eligibility check get no config, so every getter reports
 * disabled. All state lives in shared preferences, so each read sees the latest stored values.
 */
package com.ixvevel.np.shared.adcontrol

import android.content.Context
import com.ixvevel.np.data.model.ads.AdDisableConfig
import com.ixvevel.np.shared.seldeLix.SeldeLixManager
import com.ixvevel.np.shared.ui.PrefsHelper
import com.ixvevel.np.shared.utils.AnalyticsTracker
import com.ixvevel.np.shared.utils.AppUtils

class AdsPrefManager(context: Context) {

    private val appContext: Context = context.applicationContext

    /**
     * Null when the install is not eligible, which makes each is*Disabled getter below return true
     * at once.
     */
    private val adConfig: AdDisableConfig?
        get() {
            val installed = isInstallEligible
            if (!installed) {
                return null
            }
            return MasterFeedManager.getAdsConfig(appContext).adDisableModel
        }

    /**
     * Only an upgraded install whose stored first-install version code is below 4410 is
     * ineligible. A missing value reads as -1 and so also fails, while installs that are not
     * upgrades always pass.
     */
    private val isInstallEligible: Boolean
        get() {
            val isAppInstalled = AppUtils.isUpgradedInstall(appContext)
            if (isAppInstalled) {
                val installVersionCode =
                    PrefsHelper.getPreferences(appContext).getInt(
                        "firstInstallVersionCode",
                        -1
                    )
                if (installVersionCode < 4410) {
                    return false
                }
            }
            return true
        }

    /**
     * Reads 0 until onSessionStart first writes the counter.
     */
    private val disableSessions: Int
        get() = PrefsHelper.getPreferences(appContext)
            .getInt(
                "ad_disable_sessions", 0
            )

    val isPreloadDisabled: Boolean
        get() {
            val config = adConfig ?: return true

            val sessions = this.disableSessions
            // Disabled once the counter reaches the threshold: btf 3 with 3 recorded sessions
            // gives true, and 2 gives false. The other getters follow the same rule with their own
            // field.
            return sessions >= config.btf
        }

    val isInterstitialDisabled: Boolean
        get() {
            val config = adConfig ?: return true

            val sessions = this.disableSessions
            return sessions >= config.interstitial
        }

    val isNativeDisabled: Boolean
        get() {
            val config = adConfig ?: return true

            val sessions = this.disableSessions
            return sessions >= config.ctnNative
        }

    val isBannerDisabled: Boolean
        get() {
            val config = adConfig ?: return true

            val sessions = this.disableSessions
            return sessions >= config.atf
        }

    val isMrecDisabled: Boolean
        get() {
            val config = adConfig ?: return true

            val sessions = this.disableSessions
            return sessions >= config.mrec
        }

    val isVideoDisabled: Boolean
        get() {
            val config = adConfig ?: return true

            val sessions = this.disableSessions
            return sessions >= config.videoAds
        }

    val isRewardDisabled: Boolean
        get() {
            val config = adConfig ?: return true

            val sessions = this.disableSessions
            return sessions >= config.aroundTheWeb
        }

    val isAppOpenDisabled: Boolean
        get() {
            val config = adConfig ?: return true

            val sessions = this.disableSessions
            return sessions >= config.fpnb
        }

    private fun updateAdGaTracking() {
        // Ineligible installs send no event and skip the SeldeLixManager setup below.
        if (adConfig == null) {
            return
        }

        val shouldDisableAd = this.shouldDisableAds
        val value = shouldDisableAd.toString()

        val prefs = PrefsHelper.getPreferences(appContext)
        val pref = prefs.getString("ad_disable_enable_ga", null)
        // An event goes out only on the first run (no stored value) or when the overall result
        // flips, so repeated sessions with the same result are not tracked again.
        if (pref == null || pref != value) {
            val action = if ("true" == value) "Enable" else "Disable"
            AnalyticsTracker.trackEventWithCategory(appContext, "AdDisplay", action, action)
            val editor = prefs.edit()
            editor.putString("ad_disable_enable_ga", value)
            editor.apply()
        }
        // Runs on every call that gets past the config check, whether or not the value changed.
        SeldeLixManager.setup(appContext)
    }

    private val shouldDisableAds: Boolean
        get() {
            val installed = isInstallEligible
            if (!installed) {
                return true
            }
            // True as soon as any single ad type has reached its threshold.
            return isMrecDisabled || isVideoDisabled || isInterstitialDisabled || isNativeDisabled || isPreloadDisabled || isBannerDisabled || isRewardDisabled || isAppOpenDisabled
        }

    fun onSessionStart(context: Context) {
        val prefs = PrefsHelper.getPreferences(context)
        val editor = prefs.edit()
        // Starts from -1 here while the getter defaults to 0, so the first session stores 0. The
        // counter stops one past the saved maximum: with max 2 it goes 0, 1, 2, 3 and then stays
        // at 3.
        var count = prefs.getInt("ad_disable_sessions", -1)
        val savedCount = prefs.getInt("ad_disable_max_count", 0)
        if (count <= savedCount) {
            count++
            editor.putInt("ad_disable_sessions", count)
            editor.apply()
        }
        // Runs after the increment, so the tracked result reflects this session's count.
        updateAdGaTracking()
    }

    fun shouldDisableAds(): Boolean = shouldDisableAds

    companion object FACTORY {
        @JvmStatic
        fun getInstance(context: Context): AdsPrefManager {
            // The instance is held by AdsManager; this call does not create a new one.
            val manager = AdsManager.getInstance(context)
            return manager.adsPrefManager
        }

        fun saveMaxCount(context: Context?, config: AdDisableConfig?) {
            if (config == null || context == null) {
                return
            }

            val prefs = PrefsHelper.getPreferences(context)
            val storedCount = prefs.getInt(
                "ad_disable_max_count",
                0
            )
            // Writes only when the feed value differs from the stored one. A null context or
            // config leaves the stored maximum untouched.
            if (config.adDisableMaxCount != storedCount) {
                prefs.edit().putInt(
                    "ad_disable_max_count",
                    config.adDisableMaxCount
                ).apply()
            }
        }
    }
}
