/*
 * Hosts a floating MREC-plus ad that inflates its own layout with a close icon, places the loaded
 * ad view inside, and animates itself in. It can close itself after a configured number of
 * seconds. adState stops duplicate requests and lets idle scroll events retry after a failure.
 * Static session state decides whether any ad is allowed. refreshSessionState sets sessionEnabled
 * from a persisted session count and the config's session gap. Before each request, the
 * per-session and daily close counts are checked against the config's caps. Closing by the user or
 * by the timer increments both counts. saveDailyCount persists the daily count and resets the
 * session state.
 */
package com.ixvevel.np.shared.ui.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixvevel.np.baseutils.util.AppUtils
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.AdsManager
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.adcontrol.DmpOptOutManager
import com.ixvevel.np.networking.NetworkManager
import com.ixvevel.np.shared.adcontrol.ThemeUtils
import com.ixvevel.np.shared.ui.PrefsHelper
import com.ixvevel.np.shared.web.AdViewHelper
import com.ixvevel.np.shared.ui.activity.BaseDeeplinkActivity
import com.ixvevel.np.shared.ui.ads.targeting.AdLoadStatus
import app.article.parser.ContentUtils
import java.util.HashMap

class MrecPlusLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
    AdListener2 {

    /**
     * True once ad_mrec_plus has been inflated into this view. hideAd's removeAllViews drops those
     * children, so it clears the flag too.
     */
    private var layoutInflated = false
    /**
     * A main-looper handler used only for the auto-close timer, so clearing all its callbacks
     * cancels just that timer.
     */
    private val closeHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Blocks re-arming while a timer is pending; it is reset when the timer fires or when the ad
     * is hidden.
     */
    private var closeScheduled = false
    private var currentPage: String? = null
    /**
     * The id is generated once per instance and passed to getAdForType as the ad key.
     */
    private val adMobIdHolder by lazy { View.generateViewId() }
    /**
     * UNDEFINED until the first request is sent; after that it is SENT, SUCCESS or FAIL.
     */
    private var adState: AdLoadStatus =
        AdLoadStatus.UNDEFINED

    private fun setupLayoutSizes() {
        // Turns the configured dp sizes, 150x150 by default, into pixels. For example, at density
        // 2 a width of 300 gives 600 px for adParentView and (300+25)*2 = 650 px for the shadow.
        val d = resources.displayMetrics.density
        val adConfig = MasterFeedManager.getAdsConfig(context).mrecPlusModel
        val width = adConfig?.width ?: 150
        val height = adConfig?.height ?: 150

        findViewById<View>(R.id.plusShadow)!!.layoutParams.width =
            ((width + MREC_SHADOW_EXTRA_WIDTH_DP) * d).toInt()

        findViewById<View>(R.id.adParentView)!!.apply {
            layoutParams.width = (width * d).toInt()
            layoutParams.height = (height * d).toInt()
        }
    }

    private fun setVisibleAnimated(show: Boolean) {
        // Showing posts the animation to the message queue and arms the auto-close timer. Hiding
        // cancels the timer and clears the animation so the fillAfter transform is dropped.
        if (show) {
            if (visibility != View.VISIBLE) {
                postDelayed({ startShowAnimation() }, 0)
            }
            scheduleAutoClose()
        } else {
            closeHandler.removeCallbacksAndMessages(null)
            closeScheduled = false
            if (visibility != View.GONE) {
                clearAnimation()
                visibility = View.GONE
            }
        }
    }

    private fun requestAd() {
        // Nothing is sent while a request is in flight.
        if (adState == AdLoadStatus.SENT) {
            return
        }
        val context = context
        val adUnitId = resolveAdUnitId(context)

        // No ad unit means the session is disabled, the config is missing or a cap is reached. The
        // layout is then hidden without counting a close.
        if (TextUtils.isEmpty(adUnitId)) {
            hideAd(autoClose = false, increase = false)
            return
        }

        // Set to SENT before loading, so scroll and setAdEnabled triggers cannot send a second
        // request.
        adState = AdLoadStatus.SENT

        val adRequest = AdsManager.getInstance(context)
            .getAdForType(getAdMobID())
        adRequest.setAdUnitId(adUnitId)
        adRequest.setNetworkState(NetworkManager.getInstance().cacheKey)
        adRequest.setFormat(1)
        adRequest.setPlacement(ADTYPE_MREC_PLUS)
        adRequest.setSource(ADTYPE_MREC_PLUS)
        adRequest.setContentUrl(AdsManager.getInstance(context).contentUrl)
        adRequest.setTargeting(buildAdTargeting(getContext()))

        // This view is the listener, so the result returns through onAdLoaded or onAdFailed.
        // inflateAdLayout does nothing if the layout is already inflated.
        adRequest.build().load(context, this)
        inflateAdLayout()
        logDebug("checkAndSendMrecPlusAdRequest")
    }

    /**
     * autoClose is not read here; increase decides whether this close counts toward the caps.
     */
    private fun hideAd(autoClose: Boolean, increase: Boolean) {
        removeAllViews()
        setVisibleAnimated(false)
        layoutInflated = false
        if (increase) {
            incrementCounts()
        }
    }

    private fun showAdView(adView: View) {
        inflateAdLayout()
        findViewById<ViewGroup>(R.id.adParentView)!!.apply {
            removeAllViews()
            // Replaces any earlier ad view so that only one fills adParentView.
            addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        setVisibleAnimated(true)
    }

    private fun inflateAdLayout() {
        // Inflates only once. The bottom nav view shows only when currentPage is "home", so
        // setCurrentPage must be called before inflation to take effect.
        if (layoutInflated) return
        LayoutInflater.from(context).inflate(R.layout.ad_mrec_plus, this, true)
        findViewById<View>(R.id.bottomAdBanner)!!.visibility =
            if (MasterFeedManager.getAdsConfig(context).isBannerBottomAdEnabled) View.VISIBLE else View.GONE
        findViewById<View>(R.id.bottomNavView)!!.visibility =
            if (currentPage == "home") View.VISIBLE else View.GONE
        findViewById<View>(R.id.closeIcon)!!.setOnClickListener { hideAd(autoClose = false, increase = true) }

        setupLayoutSizes()
        layoutInflated = true
    }

    private fun startShowAnimation() {
        // A 500 ms linear animation slides in from a -150 px offset and shrinks from 1.5x about
        // the centre. The view becomes VISIBLE when the animation starts, and fillAfter keeps the
        // final frame.
        val set = AnimationSet(true).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) = Unit
                override fun onAnimationRepeat(animation: Animation) = Unit
            })
            fillAfter = true
            duration = 500
            interpolator = LinearInterpolator()
            addAnimation(TranslateAnimation(-150f, 0f, -150f, 0f))
            addAnimation(ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f))
        }
        clearAnimation()
        startAnimation(set)
    }

    fun setCurrentPage(fragmentName: String?) {
        this.currentPage = fragmentName
    }

    fun onScrollStateChanged(state: Int) {
        // Idle scrolling only retries after some request has been made, so nothing is requested
        // while the state is still UNDEFINED, nor while a loaded ad is still in the layout.
        if (state == RecyclerView.SCROLL_STATE_IDLE && adState != AdLoadStatus.UNDEFINED &&
            (adState != AdLoadStatus.SUCCESS || !layoutInflated)) {
            requestAd()
        }
    }

    override fun onAdLoaded(adRequest: AdSourceCallback?, adObject: Any?) {
        adState = AdLoadStatus.SUCCESS
        // Only View ad objects are displayed; other objects just mark SUCCESS.
        if (adObject is View) {
            showAdView(adObject)
        }
        logDebug("onAdLoaded")
    }

    override fun onAdReady(adView: Any?) = Unit

    fun setAdEnabled(enable: Boolean) {
        // Enabling also needs the global primary-ads flag. It requests an ad unless one has
        // already loaded. It shows the layout right away, so the layout can appear before any ad
        // view is inside.
        if (enable && AdViewHelper.primaryAdsEnabled) {
            if (adState != AdLoadStatus.SUCCESS) {
                requestAd()
            }
            setVisibleAnimated(true)
        } else {
            setVisibleAnimated(false)
        }
    }

    private fun getAdMobID() =  adMobIdHolder.toInt()

    override fun onAdFailed(adRequest: AdSourceCallback?, errorCode: Int) {
        // FAIL lets the next idle scroll or setAdEnabled call retry.
        adState = AdLoadStatus.FAIL
        logDebug("onAdFailedToLoad")
    }

    private fun scheduleAutoClose() {
        try {
            if (closeScheduled) return
            val adConfig = MasterFeedManager.getAdsConfig(context).mrecPlusModel ?: return
            // autoCloseTime is in seconds, and zero or less disables auto-close. For example, 8
            // posts hideAd after 8000 ms, and that close counts toward the caps. Errors while
            // reading the config are only logged.
            val seconds = adConfig.autoCloseTime
            if (seconds > 0) {
                closeHandler.removeCallbacksAndMessages(null)
                closeScheduled = true
                closeHandler.postDelayed({
                    closeScheduled = false
                    hideAd(autoClose = true, increase = true)
                }, seconds * 1000L)
            }
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }
    companion object Companion {
        @JvmField
        val placeholderLayout = R.layout.ad_mrecplus_placeholder
        /**
         * Close counts shared by every instance in the process. dailyCount is reloaded from
         * preferences in refreshSessionState and stored by saveDailyCount.
         */
        private var dailyCount = 0
        private var sessionCount = 0

        @JvmStatic
        var sessionEnabled = -1


        private fun resolveAdUnitId(context: Context): String? {
            // Returns the configured ad code only when the session is enabled and the config's
            // caps accept the current session and daily counts.
            if (sessionEnabled != 1) return null
            val cfg = MasterFeedManager.getAdsConfig(context).mrecPlusModel
            if (cfg != null && cfg.isWithinCaps(sessionCount, dailyCount)) return cfg.adCode
            return null
        }

        private const val PREF_MREC_PLUS_SESSION_COUNT = "mrecPlusSessionCount"
        private const val PREF_MREC_PLUS_DAILY_COUNT = "mrecPlusDailyCount"


        fun saveDailyCount(context: Context?) {
            val prefs = PrefsHelper.getPrefs(context)
            // Stores dailyCount, then resets the session count and sessionEnabled, so the next
            // refreshSessionState re-evaluates from preferences.
            prefs.edit().putInt(PREF_MREC_PLUS_DAILY_COUNT, dailyCount).apply()
            resetSessionCounts()
        }

        private fun buildAdTargeting(context: Context): HashMap<String, String> {
            val targeting = HashMap<String, String>()
            // Targeting holds the audience segments, or an empty string when there are none, plus
            // the app version, the autoplay setting and the resource language.
            val sg = ContentUtils.firstNonEmpty(DmpOptOutManager.getAudienceSegments(), "")
            targeting["sg"] = sg
            targeting["Ver"] = AppUtils.getVersionName(context)
            targeting["autoplay"] = ThemeUtils.getInstance(context).getAutoPlayString()
            targeting["Lang"] = context.getString(R.string.pull_lang_name)
            return targeting
        }

        private const val MREC_SHADOW_EXTRA_WIDTH_DP = 25
        private const val ADTYPE_MREC_PLUS = "MrecPlus"

        @JvmStatic
        fun setTagForMrecPlus(view: View?) {
            if (view != null) {
                // Tag 1 marks a view for updateActivityVisibility.
                view.tag = 1
            }
        }

       private fun incrementCounts() {
            sessionCount++
            dailyCount++
            logDebug("Count Session:$sessionCount Daily:$dailyCount")
        }

        private fun resetSessionCounts() {
            sessionCount = 0
            sessionEnabled = -1
        }

        fun logDebug(s: String?) {
            AppLogger.debug("MrecPlusLayout", s)
        }

        @JvmStatic
        fun updateActivityVisibility(view: View?, isAdView: Boolean) {
            // Acts only on views tagged 1 whose context is a BaseDeeplinkActivity. An ad view
            // turns MREC off in the activity, and any other tagged view turns it on.
            if (view == null || view.context !is BaseDeeplinkActivity) {
                return
            }
            val tag = view.tag
            if (tag is Int && tag == 1) {
                (view.context as BaseDeeplinkActivity).setMrecEnabled(!isAdView)
            }
        }

        @JvmStatic
        fun refreshSessionState(context: Context, incrSession: Boolean) {
            // Runs when the state is unknown or a new session starts. A new session increments the
            // stored count and reloads dailyCount. A missing key reads as -1, so the first
            // increment stores 0. Within the session gap the ad is enabled and the stored count
            // restarts at 0. Otherwise it is disabled, and with no config the state stays unknown.
            // For example, stored 2 with incrSession gives 3, and the session is enabled if
            // isWithinSessionGap(3) holds.
            if (sessionEnabled == -1 || incrSession) {
                val prefs = PrefsHelper.getPrefs(context)
                val edit = prefs.edit()
                var sessionCount = prefs.getInt(PREF_MREC_PLUS_SESSION_COUNT, -1)
                if (incrSession) {
                    sessionCount++
                    edit.putInt(PREF_MREC_PLUS_SESSION_COUNT, sessionCount)
                    dailyCount = prefs.getInt(PREF_MREC_PLUS_DAILY_COUNT, dailyCount)
                    sessionEnabled = -1
                }
                val adConfig = MasterFeedManager.getAdsConfig(context).mrecPlusModel
                if (adConfig == null) {
                    sessionEnabled = -1
                } else if (adConfig.isWithinSessionGap(sessionCount)) {
                    sessionEnabled = 1
                    edit.putInt(PREF_MREC_PLUS_SESSION_COUNT, 0)
                } else {
                    sessionEnabled = 0
                }
                edit.apply()
            }
            logDebug("SessionEnabled:$sessionEnabled")
        }
    }
}
