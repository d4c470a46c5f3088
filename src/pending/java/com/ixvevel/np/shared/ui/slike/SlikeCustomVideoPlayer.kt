/*
 * Wraps the shared SlikePlayer2 singleton in a RelativeLayout that inflates a layout holding a
 * PlayerView and renders media into it. Callers set callbacks and RequiredValues, then call
 * startVideo, which writes global ConfigLoader settings, stores the VideoItem, records the
 * caller's key in VideoSession and starts playback. As IMediaStatus and SLControlListener, this
 * view then receives player and ad status codes and control clicks. It forwards them to the
 * PlayerView, the optional gesture control, the listener and an analytics table. stopIfPlaying
 * stops the player only for the key that owns the session, and resetState clears the per-video
 * flags.
 */
package com.ixvevel.np.shared.ui.slike

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.ixvevel.np.nplogger.NpLogger
import com.ixvevel.np.shared.R

import hp.AnalyticsTracker
import hp.DeviceUtils
import hp.SourceTracker

import lp.TrackingHelper

import pg.GlideHelper

import xi.StringHelper

import xk.VideoItem
import xk.VideoSession

import `in`.slike.player.ui.views.PlayerView
import `in`.slike.player.v3.SLControl
import `in`.slike.player.v3.SLControlListener
import `in`.slike.player.v3.SlikePlayer2
import `in`.slike.player.v3.gestures.SlikeGestureControl
import `in`.slike.player.v3core.AdsStatus
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.Status
import `in`.slike.player.v3core.ui.RenderingObjects
import `in`.slike.player.v3core.utils.Pair
import `in`.slike.player.v3core.utils.SAException

/**
 * Custom Slike player wrapper.
 * - Encapsulates Slike player initialization
 * - Accepts required data via setters
 */
class SlikeCustomVideoPlayer(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs), IMediaStatus, SLControlListener {
    /**
     * Stays null when inflation fails, and most entry points then return early.
     */
    private var playerView: PlayerView? = null

    private var mCurrentVideo: VideoItem? = null
    private var mControls: SlikeGestureControl? = null
    /**
     * Set when status 20 arrives and the player type is not 6. While true, status and ad events
     * are not forwarded to playerView or mControls, and resetState clears it.
     */
    private var isControlHidden = false

    private var mIsAdPlaying = false
    private var mediaLoaded = false

    private var mVideoPlayStarted = false

    /**
     * Source of the analytics path pieces. resetState sets it to null, so after stopIfPlaying it
     * must be set again, or events fall back to the "videoShowDetail" label.
     */
    private var requiredValues: RequiredValues? = null
    private var listener: PlayerEventListener? = null

    private var fullscreenCallback: FullscreenPlayerCallback? = null
    /**
     * Completion latch: cleared by status 4 and set after the first status 15 reports
     * onVideoCompleted.
     */
    private var shouldNotifyVideoCompletion = false

    /**
     * Fullscreen notifications are posted here, so they run on the main thread after the current
     * status callback returns.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    interface PlayerEventListener {
        fun onPrevClicked()
        fun onNextClicked()
        fun onContentReady()
        fun onVideoCompleted()
        fun onPipClicked()
        fun onCloseClicked()
    }

    /**
     * Callback interface to notify fullscreen state changes.
     */
    interface FullscreenPlayerCallback {
        fun onFullscreenEntered(playerView: PlayerView?)
        fun onFullscreenExited(playerView: PlayerView?)
    }

    init {
        initPlayerView()
    }

    /**
     * Inflates the player layout and looks up the Slike PlayerView.
     */
    private fun initPlayerView() {
        // inflate with attachToRoot true adds the layout to this view; any exception is logged and
        // leaves playerView null.
        try {
            val inflatedRoot = LayoutInflater.from(context)
                .inflate(R.layout.custom_slike_player, this, true)
                .rootView

            playerView = inflatedRoot.findViewById(R.id.playerView)

        } catch (e: Exception) {
            NpLogger.logError(e)
        }
    }

    /**
     * Configure gesture controls for player.
     */
    private fun setupGestureControl(
        container: ViewGroup?,
        playerControl: SLControl
    ) {
        if (container == null || context == null) return
        try {
            // Does nothing when gestures are disabled in the global player config; startVideo
            // turns them on before each play.
            if (!ConfigLoader.get().playerConfig.isGestureEnable) return
            // Created once and kept, because resetState does not clear it; status 20 rebinds it to
            // each new media through setControl. If no activity is found, the player runs without
            // gesture control.
            if (mControls == null) {
                val activity = GlideHelper.getActivity(context)
                if (activity != null) {
                    mControls = SlikeGestureControl(activity, container, playerControl)
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Starts playback after player initialization.
     */
    private fun playMedia(currentKey: String?) {
        // startVideo assigns mCurrentVideo before calling this, because a null video makes this
        // return without playing.
        if (context == null
            || mCurrentVideo == null
            || playerView == null
            || SlikePlayer2.get() == null
        ) return

        try {
            // Media renders into the PlayerView's layoutContainer, and status and error events
            // come back to this object.
            val renderObj = RenderingObjects(R.id.container, playerView?.layoutContainer)
            SlikePlayer2.get().playMedia(
                mCurrentVideo?.mediaConfig,
                renderObj,
                Pair(0, 0L),
                this
            )
            // Unmutes the player, but play is called only while VideoSession's current key still
            // equals currentKey, so a caller that no longer owns the session does not start
            // playback.
            SlikePlayer2.get().mute(false)

            val videoSessionKey = VideoSession.getInstance(context).currentKey
            if (videoSessionKey == currentKey) {
                SlikePlayer2.get().play()
            }
        } catch (npE: Exception) {
            NpLogger.logError(npE)
        }
    }

    /**
     * Enabling/disabling player sound.
     */
    private fun setPlayerSound(playSound: Boolean) {
        // Changes the sound setting held by VideoSession rather than calling the player.
        if (playSound) {
            VideoSession.enableSound()
        } else {
            VideoSession.disableSound()
        }
    }

    private fun sendAnalyticsEvent(event: String?, category: String, label: String?) {
        // Null or empty events are dropped before reaching AnalyticsTracker.
        if (context == null || TextUtils.isEmpty(event)) return
        AnalyticsTracker.sendEvent(context, event, category, label)
    }

    private fun trackVideoView() {
        if (context == null) return
        TrackingHelper.Holder.get(context).trackPageView("videoview")
    }

    /**
     * One table serves both onStatus and onAdStatus codes, and any code not listed returns without
     * sending. For code 1, the label becomes userAction, appScreenPath and the video label joined
     * with "/" by StringHelper.appendStrings, and a content view is tracked as well.
     */
    private fun sendVideoAnalytics(eventId: Int) {
        val event: String
        var label = mCurrentVideo?.videoLabel ?: ""
        // eventId is a Slike player / ad status code
        when (eventId) {
            4 -> {
                trackVideoView()
                event = "VideoView"
            }

            12 -> {
                label = "onNextVideo"
                event = "VideoCompleted"
            }

            1 -> {
                trackContentView()
                label = StringHelper.appendStrings(
                    "/",
                    requiredValues?.userAction,
                    requiredValues?.appScreenPath,
                    label
                )
                event = "VideoContent"
            }

            13 -> {
                event = "VideoReplay"
            }

            14 -> {
                event = "VideoComplete"
            }

            22 -> {
                event = "AdRequest"
            }

            31 -> {
                event = "AdView"
            }

            26 -> {
                event = "AdComplete"
            }

            29 -> {
                event = "AdSkip"
            }

            9 -> {
                label = "Bad media"
                event = "VideoError"
            }

            39 -> {
                event = "Ad Error"
            }

            else -> {
                return
            }
        }

        // By position, the computed label is passed as the category, and
        // requiredValues.videoEventLabel, or "videoShowDetail" when absent, is passed as the
        // label.
        sendAnalyticsEvent(
            event,
            label,
            requiredValues?.videoEventLabel ?: "videoShowDetail"
        )
    }

    /**
     * Tracks a screen named appScreenPath plus the video label, then writes the screen path as
     * "source" into the bundle returned by mCurrentVideo.extras before SourceTracker sees it. It
     * stops after the screen call when there are no extras.
     */
    private fun trackContentView() {
        if (context == null) return
        val screenPath =
            StringHelper.appendStrings("/", requiredValues?.appScreenPath, mCurrentVideo?.videoLabel)
        AnalyticsTracker.trackScreen(context, screenPath)
        //Update Source
        val extras = mCurrentVideo?.extras
        extras ?: return

        extras.putString(
            "source",
            StringHelper.appendStrings("/", requiredValues?.appScreenPath)
        )
        SourceTracker.track(context, extras)
    }

    /**
     * Acts only when the given key matches the VideoSession key, so one screen cannot stop
     * playback that another started. It stops the shared player, clears the per-video flags and
     * removes the PlayerView's controls.
     */
    fun stopIfPlaying(fragment: String) {
        try {
            if (context == null) return
            val videoSessionKey = VideoSession.getInstance(context).currentKey
            if (videoSessionKey == fragment) {
                SlikePlayer2.get().stop()
                resetState()
                playerView?.destroyControl()
            }
        } catch (npE: Exception) {
            NpLogger.logError(npE)
        }
    }

    fun setSoundEnabled(enabled: Boolean) {
        setPlayerSound(enabled)
    }

    fun hideControls(hideFlag: Boolean) {
        playerView?.control?.hideControl(hideFlag)
    }

    /**
     * State codes 22, 27 and 39 drive mIsAdPlaying. Codes 35 and 39 hide the error and progress
     * views, and every non-null status is then passed to sendVideoAnalytics.
     */
    override fun onAdStatus(status: AdsStatus?) {
        try {
            if (playerView == null || status == null) return
            when (status.currentState) {
                35, 39 -> {
                    playerView?.showHideErrorView(false)
                    playerView?.showProgress(false)
                }
            }
            if (status.currentState == 22) {
                mIsAdPlaying = true
            } else if (status.currentState == 27 || status.currentState == 39) {
                mIsAdPlaying = false
            }

            // Ad status reaches the view and the gesture control only while controls are shown.
            if (!isControlHidden) {
                playerView?.onAdStatus(status)
                mControls?.onAdStatus(status)
            }
            sendVideoAnalytics(status.currentState)
        } catch (_: Exception) {
        }
    }

    override fun onError(error: SAException) {
        try {
            playerView?.onError(error)
            mControls?.onError(error)
        } catch (_: Exception) {
        }
    }

    /**
     * Code -10 and a missing playerView end the call before anything else, including analytics.
     */
    override fun onStatus(i: Int, status: Status?) {
        if (playerView == null || i == -10) return
        when (i) {
            4 -> {
                // Re-arms the completion latch, so the next status 15 reports completion once
                // more.
                shouldNotifyVideoCompletion = false
            }

            8, 49, 50 -> {
                playerView?.showProgress(true)
            }

            6, 7, 48, 51 -> {
                playerView?.showProgress(false)
            }

            5 -> {
                playerView?.showProgress(false)
                playerView?.showHideErrorView(false)
            }

            // Captures this and defers the callback through mainHandler, so the fullscreen
            // listener runs on the main thread.
            18 -> {
                val player = this
                mainHandler.post { player.notifyFullscreenEntered() }
            }

            19 -> {
                val player = this
                mainHandler.post { player.notifyFullscreenExited() }
            }

            // Status 20 prepares the controls for the current item. It shows next, previous and
            // PiP buttons only when the item allows them, and wires clicks, gestures and both
            // controls to the shared player.
            20 -> {
                val player = playerView
                if (player != null && mCurrentVideo != null) {
                    player.showPlayerBackground(false)
                    if (mCurrentVideo!!.hasNextVideo()) {
                        player.showNextButton()
                    }
                    if (mCurrentVideo!!.hasPrevVideo()) {
                        player.showPrevButton()
                    }
                    if (isPipSupported && mCurrentVideo!!.isPipAllowed(context)) {
                        player.showPipButton()
                    }
                    // Only player type 6 keeps the controls. For any other type, the control view
                    // is hidden and the click, gesture and setControl wiring below is skipped.
                    isControlHidden = SlikePlayer2.get().playerType != 6
                    (player.control as View).visibility =
                        if (isControlHidden) GONE else VISIBLE
                    if (!isControlHidden) {
                        player.layoutContainer.setOnClickListener {
                            player.control.toggleControlVisibility(
                                true
                            )
                        }
                        setupGestureControl(
                            player.layoutContainer,
                            player.control
                        )
                        player.control.setControl(
                            mCurrentVideo!!.mediaConfig,
                            SlikePlayer2.get(),
                            this
                        )
                        mControls?.setControl(
                            mCurrentVideo!!.mediaConfig,
                            SlikePlayer2.get(),
                            this
                        )
                    }
                }
            }

            21 -> {
                listener?.onContentReady()
            }
        }
        // With codes 4, 15, 15 the listener hears one completion, because the second 15 finds the
        // latch already set. A 15 that arrives before any 4 also reports once, since the latch
        // starts cleared.
        if (i == 15 && !shouldNotifyVideoCompletion) {
            listener?.onVideoCompleted()
            shouldNotifyVideoCompletion = true
        }

        // A null status is still forwarded, but a status whose currentState is 15 is not.
        if (!isControlHidden && (status == null || status.currentState != 15)) {
            playerView?.onStatus(status)
            mControls?.onStatus(status)
        }

        sendVideoAnalytics(i)
    }

    /**
     * The listener is told first, then the SLControlListener default decides the return value.
     */
    override fun onNextClick(i: Int): Boolean {
        listener?.onNextClicked()
        return super.onNextClick(i)
    }

    override fun onPrevClick(i: Int): Boolean {
        listener?.onPrevClicked()
        return super.onPrevClick(i)
    }

    /**
     * Returns true directly instead of the interface default.
     */
    override fun onPipClick(i: Int): Boolean {
        listener?.onPipClicked()
        return true
    }

    override fun onCloseButton(i: Int): Boolean {
        listener?.onCloseClicked()
        return super.onCloseButton(i)
    }

    fun getPlayerView(): PlayerView? {
        return this.playerView
    }

    /**
     * Clears the flags and requiredValues but leaves mCurrentVideo, mControls and the completion
     * latch unchanged.
     */
    fun resetState() {
        isControlHidden = false
        mIsAdPlaying = false
        mediaLoaded = false
        mVideoPlayStarted = false
        requiredValues = null
    }

    /**
     * Until this is called, listener and fullscreen events are dropped silently.
     */
    fun setCallbacks(
        listener: PlayerEventListener,
        fullScreenPlayerCallback: FullscreenPlayerCallback
    ) {
        this.listener = listener
        this.fullscreenCallback = fullScreenPlayerCallback
    }

    /**
     * Notifies fullscreen enter listener.
     */
    private fun notifyFullscreenEntered() {
        fullscreenCallback?.onFullscreenEntered(playerView)
    }

    /**
     * Notifies fullscreen exit listener.
     */
    private fun notifyFullscreenExited() {
        fullscreenCallback?.onFullscreenExited(playerView)
    }

    /**
     * Evaluated on each access; startVideo uses it to hide the PiP button, and status 20 uses it
     * to show that button.
     */
    val isPipSupported: Boolean
        get() = DeviceUtils.supportsPip(context)

    fun setRequiredValues(requiredValues: RequiredValues) {
        this.requiredValues = requiredValues
    }

    data class RequiredValues(
        val appScreenPath: String?,
        val videoEventLabel: String?,
        val userAction: String?
    )

    /**
     * Starts playing a video.
     *
     * @param videoItem Video item
     * @param currentKey Current key (used for fragment attaching check)
     * @param initialMuteAd mute ad play
     */
    fun startVideo(videoItem: VideoItem?, currentKey: String?, initialMuteAd: Boolean = false) {
        /**
         * Returns silently when there is no context, view, item or player instance.
         */
        if (context == null || playerView == null || videoItem == null || SlikePlayer2.get() == null) return
        try {
            // Stops whatever the shared singleton is playing before the global config is rewritten
            // for this item.
            SlikePlayer2.get().stop()
            // These settings live on the global ConfigLoader, so they apply to this and any later
            // playback until rewritten.
            val configLoader = ConfigLoader.get()
            configLoader.isNewAdPlayer = true
            configLoader.playerConfig.isGestureEnable = true
            configLoader.policyEnforceConfig.skipAds(videoItem.shouldSkipAds(context))
            configLoader.pageConfig.section = videoItem.section
            configLoader.playerConfig.isAutoPlay = true
            configLoader.playerConfig.shouldPrefetch(false)
            configLoader.playerConfig.isInitialMuteAd = initialMuteAd
            configLoader.pageConfig.pageSection = videoItem.pageSection
            configLoader.pageConfig.pageTemplate = videoItem.pageTemplate
            if (!videoItem.isShareEnabled) {
                playerView?.control?.hideShareButton()
            }
            if (!isPipSupported || !videoItem.isPipAllowed(context)) {
                playerView?.control?.hidePipButton()
            }
            mCurrentVideo = videoItem
            // The key is stored before playMedia, which compares it with currentKey before calling
            // play.
            VideoSession.getInstance(context).currentKey = currentKey
            playMedia(currentKey)
        } catch (e: Exception) {
            NpLogger.logError(e)
        }
    }
}
