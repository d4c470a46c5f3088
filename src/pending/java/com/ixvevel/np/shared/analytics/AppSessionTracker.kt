package com.ixvevel.np.shared.analytics

import android.content.Context
import androidx.core.content.edit
import com.ixvevel.np.core.di.ActivityTracker
import com.ixvevel.np.core.di.ComponentManager
import com.ixvevel.np.shared.adcontrol.AdsPrefManager
import com.ixvevel.np.shared.adcontrol.AdvertorialManager
import com.ixvevel.np.shared.adcontrol.CubeWidgetManager
import com.ixvevel.np.shared.adcontrol.FullSizeFrequencyCap
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager
import com.ixvevel.np.shared.adcontrol.RecommendSections
import com.ixvevel.np.shared.appupdate.AppUpdateManager
import com.ixvevel.np.shared.briefs.BriefsState
import com.ixvevel.np.shared.cache.ArticleCache
import com.ixvevel.np.shared.seldeLix.SeldeLixManager
import com.ixvevel.np.shared.prefs.PrefsHelper
import com.ixvevel.np.shared.ui.ads.MrecPlusLayout
import com.ixvevel.np.shared.utils.AnalyticsTracker
import com.ixvevel.np.shared.utils.AppUtils
import com.ixvevel.ssomodule.SsoManager

/**
 * Listens to activity-tracker session and foreground callbacks, logging app open and exit events
 * and resetting per-session ad and widget state.
 */
class AppSessionTracker(context: Context) : ActivityTracker.TrackerListener {

    private val appContext = context.applicationContext
    var inForeground = false
    var launchedFromWeb = false

    override fun onSessionStart(context: Context, isSessionActive: Boolean) {
        // inForeground is set false when a session starts and true on every foreground change,
        // whatever isForeground says.
        inForeground = false
        trackResume(context)
        // Despite the name, this calls SeldeLixManager.initTracker(); any exception it throws is
        // swallowed so session start is not interrupted.
        endSeldeLixSession()
    }

    override fun onForegroundChanged(context: Context, isForeground: Boolean) {
        inForeground = true
        // Runs before clearSessionState, so the exit event is logged while the old state is still
        // in place.
        trackAppExitOrBackground(context, isForeground)
        clearSessionState(context)
    }

    private fun trackResume(context: Context?) {
        if (context == null) return
        val tracker = ActivityTracker.getInstance(context)
        // Open tracking and per-session setup run only while the ActivityTracker reports itself
        // active.
        if (tracker.isActive) {
            AppUpdateManager.getInstance(context).reset()
            val state = ComponentManager.getManager(context).stateManager.currentStateString
            // The `!!` throws if the state manager has no current state string.
            trackAppOpen(state!!)
            initAppState()
        }
    }

    private fun initAppState() {
        AppUtils.updateNotificationCheckCount(appContext)
        FullSizeFrequencyCap.getInstance(appContext).countSession(true)
        InterstitialAdManager.getInstance(appContext).refreshShowFlag(true)
        AdvertorialManager.getInstance(appContext).loadCount()
        CubeWidgetManager.getInstance(appContext).updateSessionState(true)
        AdsPrefManager.getInstance(appContext).onSessionStart(appContext)
        RecommendSections.incrementSessionCount(appContext)
        MrecPlusLayout.setSessionEnabled(appContext, true)
        // The article cache is cleared on each new active session, after the counters above are
        // updated.
        ArticleCache.clear(appContext)
    }

    private fun trackAppOpen(state: String) {
        var state = state
        // The web-launch marker is used once: it is cleared here, so later opens report the plain
        // state.
        if (launchedFromWeb) {
            state += " - launch from web url"
            launchedFromWeb = false
        }
        AnalyticsTracker.trackEventWithCategory(
            appContext,
            "App launch",
            "AppOpen",
            state
        )
        AnalyticsTracker.trackUserData(
            appContext,
            SsoManager.getInstance(appContext).user,
            false
        )
    }

    private fun trackAppExitOrBackground(context: Context, isForeground: Boolean) {
        val action = AppUtils.getSelectedLanguageNames(context)
        val actionType: String
        actionType = if (isForeground) {
            // This branch does not clear launchedFromWeb; only trackAppOpen resets it.
            if (launchedFromWeb) "MoveToBackground - launch from web url"
            else "MoveToBackground"
        } else {
            "AppExit"
        }
        AnalyticsTracker.trackEventWithCategory(
            context,
            "AppExit",
            actionType,
            action
        )
    }

    private fun endSeldeLixSession() {
        try {
            SeldeLixManager.getInstance(appContext).initTracker()
        } catch (ignored: Exception) {
        }
    }

    companion object {
        /**
         * Resets ad layout, advertorial, briefs position and the stored cricket widget position to
         * zero.
         */
        private fun clearSessionState(context: Context) {
            MrecPlusLayout.resetState(context)
            AdvertorialManager.resetOnAppStart(context)
            BriefsState.position = 0
            val prefs = PrefsHelper.getPreferences(context)
            prefs.edit { putInt("cricket_widget_item_position", 0) }
        }
    }
}
