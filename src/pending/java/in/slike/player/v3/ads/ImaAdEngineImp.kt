/*
 * Runs IMA ads for the player and turns IMA's ad events into the numeric status codes that the
 * caller receives through an IAdStatus. tryToPlayAd first creates the ad player and stores the
 * caller's callback. It then checks network, ad rules and the configured ad list before handing
 * one ad to IMA on the supplied container. IMA then calls back into onAdEvent or the two error
 * handlers. These update the global ImaAdState and a single reused AdsStatus, and send it through
 * the internal adStatus wrapper built in init, which decides whether a loaded ad plays at once or
 * waits for a deferral. Completion or any error ends in destroyAd, which releases and nulls
 * adPlayer, so the next tryToPlayAd builds a fresh one.
 */
package `in`.slike.player.v3.ads

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent

import adplayer.AdPlayer
import adplayer.ImaAdPlayer

import `in`.slike.player.v3.R
import `in`.slike.player.v3.SlikePlayer2
import `in`.slike.player.v3core.AdsStatus
import `in`.slike.player.v3core.Config
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.IAdStatus
import `in`.slike.player.v3core.IMediaStatus
import `in`.slike.player.v3core.K
import `in`.slike.player.v3core.KMMCommunication
import `in`.slike.player.v3core.configs.ConfigResolver
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.mdos.AdObject
import `in`.slike.player.v3core.ui.RenderingObjects
import `in`.slike.player.v3core.utils.CoreUtilsBase
import `in`.slike.player.v3core.utils.SAException

class ImaAdEngineImp(val context: Context) : ImaAdEngine, ImaAdPlayerCallbacks {
    var adPlayer: AdPlayer? = null
    /**
     * Deferred mode of the latest request: checkForDefferedTime maps 1 to preroll and 2 to midroll
     * deferral, and onResult skips updating lastAdTime only when it is 1.
     */
    private var type = 1
    /**
     * Content position at which a deferred ad should start: the deferral plus the player's
     * position when the ad loaded.
     */
    private var adTriggerPosition: Long = 0
    private var adStatusCallback: IAdStatus? = null
    private var isAdLoaded = false
    private var isAdAllCompleted = false

    private var adsStatus: AdsStatus? = null
    private var aDDuration: Long = 0
    private var aDPlayedDuration: Long = 0
    private var aDPlayedBeforePause: Long = 0
    private var lastPlayedDurationSent: Long = 0
    private var aDStartTime: Long = 0
    private var aDQuartile = 0
    private var mIsAdDisplayed = false
    /**
     * Millisecond time of the last STARTED event, or -1 when no "ad played" event (31) is pending.
     */
    private var loadedTime: Long = -1
    /**
     * A single AdsStatus that every sendEvent overload mutates and passes on, so listeners holding
     * it see later changes.
     */
    private val state = AdsStatus()
    val TAG: String = ImaAdEngineImp::class.java.simpleName
    /**
     * Set once a loaded ad has been deferred; until then isAdInProgress reports true regardless of
     * state.
     */
    private var isTimerEnabled = false
    /**
     * Passed to ImaAdPlayer so the player can send bare event codes through sendEvent(Int).
     */
    var event: (Int) -> Unit = { event -> sendEvent(event) }
    /**
     * Internal wrapper assigned in init; all events and results pass through it before reaching
     * adStatusCallback.
     */
    var adStatus: IAdStatus?

    override fun getNearestPoint(
        pos: Long,
        midRollArray: LongArray,
        midRoll: BooleanArray
    ): Int {
        // Each midroll point opens a window that starts deferredMidroll ms early. Example: points
        // [10000, 20000, 30000] with deferral 2000 give windows from 8000, 18000 and 28000. pos
        // 19000 returns 1, pos 29000 returns 2, and pos 7000 returns -1. A slot already marked
        // true in midRoll returns -1. The arrays must be non-empty.
        val lastIndex = midRollArray.size - 1
        val defferedTime = ConfigLoader.get().config.deferredMidroll
        return if (pos > midRollArray[lastIndex] - defferedTime) {
            if (midRoll[lastIndex])
                -1
            else
                lastIndex
        } else if (pos < midRollArray[0] - defferedTime) {
            -1
        } else {
            for (i in 0 until midRollArray.size - 1) {
                if (pos >= midRollArray[i] - defferedTime && pos < midRollArray[i + 1] - defferedTime) {
                    if (!midRoll[i])
                        return i
                    else
                        return -1
                }
            }
            -1
        }
    }

    override fun isOpportunityMissed(
        position: Long,
        missedDeferredPrerollMs: Long,
        deferredMode: Int
    ): Boolean {
        // Counts as missed only when the threshold is positive and has been reached. Mode 1 is
        // then always missed; mode 2 only if the global ad state is ERROR.
        return if (missedDeferredPrerollMs > 0 && position >= missedDeferredPrerollMs) {
            ((ImaAdState.currentState is ImaAdState.State.ERROR) && deferredMode == 2) || deferredMode == 1
        } else false
    }

    override fun isAdInProgress(): Boolean {
        // Stays true until a loaded ad has been deferred; after that, true only while the ad is
        // LOADED or PLAYING.
        return !isTimerEnabled ||
                ((ImaAdState.currentState is ImaAdState.State.PLAYING)
                        || (ImaAdState.currentState is ImaAdState.State.LOADED))
    }

    override fun tryToPlayAd(
        config: MediaConfig,
        adContainer: RenderingObjects?,
        deferredMode: Int,
        position: Long,
        mediaStatus: IMediaStatus?,
        adStatus: IAdStatus
    ) {
        // Created lazily; destroyAd sets this back to null, so each ad after a completed or failed
        // one gets a new player.
        if (adPlayer == null)
            adPlayer = ImaAdPlayer(context, this, event)
        KMMCommunication.adt = "1"
        config.getAdEligible("")
        // Stored before any check so that results sent through the internal adStatus wrapper reach
        // this caller.
        this.adStatusCallback = adStatus
        type = deferredMode
        // Without network the request fails at once with attempt 39 and code 409.
        if (!CoreUtilsBase.isNetworkAvailable(null)) {
            adStatus.onResult(
                false,
                39,
                null,
                SAException(
                    CoreUtilsBase.getMsg(mediaStatus, R.string.slk_no_internet),
                    409
                )
            )
            return
        }
        // A non-zero rule code means the rules block this ad, and its rule name is reported as the
        // error.
        val errorCode = ConfigResolver.get().canPlayAd(
            config,
            ConfigLoader.get().userConfig.sectionStr,
            deferredMode,
            mediaStatus
        )
        if (errorCode != 0) {
            adStatus.onResult(
                false,
                39,
                errorCode,
                SAException(K.getRulesName(errorCode), 404)
            )
            return
        }
        val configJson: Config = ConfigLoader.get().config
        var adsList: List<AdObject> =
            configJson.getAds(deferredMode, ConfigLoader.get().pageConfig.section)
        // Falls back to the "default" section when the page section has no ads for this mode.
        if (adsList.isEmpty()) adsList = configJson.getAds(deferredMode, "default")
        // Fails with code 7 when neither section lists an ad.
        if (adsList.isEmpty()) {
            adStatus.onResult(
                false,
                39,
                7,
                SAException(
                    CoreUtilsBase.getMsg(mediaStatus, R.string.slk_no_ad),
                    404
                )
            )
            return
        }
        loadAds(config, mediaStatus, adsList, 0, adStatus, deferredMode, adContainer)
    }

    private fun loadAds(
        config: MediaConfig,
        mediaStatus: IMediaStatus?,
        adsList: List<AdObject>,
        index: Int,
        adStatusCallback: IAdStatus?,
        deferredMode: Int,
        adContainer: RenderingObjects?
    ) {

        // Reached when index runs past the list, reporting that no ad is available.
        if (index >= adsList.size) {
            adStatusCallback?.onResult(
                false,
                39,
                null,
                SAException(
                    CoreUtilsBase.getMsg(mediaStatus, R.string.slk_no_ad),
                    404
                )
            )
            return
        }
        // Only adsList[index] is tried here; its result goes straight to adStatusCallback.
        loadAd(config, mediaStatus, adsList[index], adStatusCallback, { status, success, data, error ->
            run {
                adStatusCallback?.onResult(status, success, data, error)
            }
        }, deferredMode, adContainer)
    }

    private fun loadAd(
        config: MediaConfig,
        mediaStatus: IMediaStatus?,
        adObject: AdObject,
        adStatusCallback: IAdStatus?,
        onAdLoaded: IAdStatus?,
        deferredMode: Int,
        adContainer: RenderingObjects?
    ) {
        // The onAdLoaded callback, when given, replaces adStatusCallback for the failure reports
        // below.
        var notifyCallback = adStatusCallback

        if (onAdLoaded != null)
            notifyCallback = onAdLoaded

        // Provider 1 (IMA) is the only one handled; any other provider is reported as no ad.
        when (adObject.provider) {
            1 -> {
                // IMA needs both the rendering object and its inner ad container. Success is not
                // reported here; it arrives later through onAdEvent.
                if (adContainer != null && adContainer.adContainer != null) {
                    adPlayer?.setUpIMA(
                        config, adContainer.parent,
                        adContainer.adContainer, adObject
                    )
                } else {
                    notifyCallback?.onResult(
                        false,
                        39,
                        null,
                        SAException(
                            CoreUtilsBase.getMsg(mediaStatus, R.string.slk_no_ad),
                            404
                        )
                    )
                }
            }
            else -> {
                notifyCallback?.onResult(
                    false,
                    39,
                    null,
                    SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_no_ad), 404)
                )
            }
        }
    }

    private fun sendAdEvent(statusCallback: IAdStatus?, statusEvent: AdsStatus, deferredMode: Int) {
        // Stamps the deferred mode on the status before forwarding, and remembers the last status
        // sent.
        statusEvent.adType = deferredMode
        statusCallback?.onEvent(statusEvent)
        adsStatus = statusEvent
    }

    private fun checkForDefferedTime(type: Int): Long {
        val playerConfig = ConfigLoader.get().config
        var defferedTime: Long = 0
        // 1 selects the preroll deferral and 2 the midroll deferral; other types have none.
        defferedTime = when (type) {
            1 -> playerConfig.deferredPreroll
            2 -> playerConfig.deferredMidroll
            else -> 0
        }
        // Negative configured values are treated as no deferral.
        if (defferedTime > 0) return defferedTime
        return 0
    }

    private fun setTriggeredPosition(triggerPosition: Long) {
        // Example: deferral 5000 while content is at 12000 gives a trigger point of 17000.
        adTriggerPosition = triggerPosition + SlikePlayer2.get().position
    }

    override fun playAd() {
    }

    override fun pauseAd() {
        // Pause, resume and mute do nothing when no player exists, for example after destroyAd.
        if (adPlayer != null) adPlayer!!.pause()
    }

    override fun resumeAd() {
        if (adPlayer != null) adPlayer!!.play()
    }

    override fun playerProgress(
        config: MediaConfig?,
        adContainer: RenderingObjects?,
        position: Int,
        mediaStatus: IMediaStatus?,
        configurl: String?,
        deferredMode: Int,
        adStatusCallback: IAdStatus?
    ) {
    }

    override fun mute(isMute: Boolean) {
        if (adPlayer != null) adPlayer!!.mute(isMute)
    }

    private fun destroyAd() {
        if (adStatus != null)
            adStatus?.onResult(true, -10, null, null)
        if (adPlayer != null) {
            adPlayer!!.release()
        }
        adPlayer = null
    }

    override fun onAdEvent(adEvent: AdEvent?, adObject: AdObject?) {
        // Checked before every event type. The first event arriving at least config.adPlayed ms
        // after STARTED sends 31 once and clears loadedTime.
        if (loadedTime != (-1).toLong() && System.currentTimeMillis() - loadedTime >= ConfigLoader.get().config.adPlayed) {
            loadedTime = -1
            sendEvent(31)
        }
        // Captured once per ad from IMA's duration in seconds, and cleared again by
        // initPlayDurationParam.
        if (aDDuration == 0L) aDDuration = adEvent?.ad?.duration?.toLong() ?: 0L
        when (adEvent?.type) {
            AdEvent.AdEventType.LOADED -> {
                if (adEvent?.ad != null) {
                    // No wrapper ids marks the ad type as 1; a wrapped (VAST wrapper) ad marks it
                    // as 3.
                    if (adEvent.ad.adWrapperIds.size <= 0) ConfigLoader.get().playerConfig.setAdType(
                        1
                    ) else ConfigLoader.get().playerConfig.setAdType(3)
                }
                /**
                 * Ad Loaded
                 */
                ImaAdState.currentState = ImaAdState.State.LOADED()
                // Code 23 goes through the internal wrapper, which decides whether the ad plays
                // now or is deferred.
                sendEvent(23, adEvent, adObject?.id)
            }
            AdEvent.AdEventType.STARTED -> {
                /**
                 * Ad Started
                 */
                ImaAdState.currentState = ImaAdState.State.PLAYING()
                sendEvent(35)
                if (adPlayer != null)
                    // Height is passed first and width second; both default to 0 when the ad gives
                    // no VAST size.
                    adPlayer!!.setVideoSize(adEvent?.ad?.vastMediaHeight?:0, adEvent?.ad?.vastMediaWidth?:0)
                // Resetting here makes aDStartTime the start of playback for the progress
                // arithmetic.
                initPlayDurationParam()
                loadedTime = System.currentTimeMillis()
                adPlayer?.onAdStarted()
            }
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> mIsAdDisplayed = true
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> mIsAdDisplayed = false
            AdEvent.AdEventType.PAUSED -> {
                /**
                 * Ad Pause
                 */
                ImaAdState.currentState = ImaAdState.State.PAUSED()
                sendEvent(36)
                // Freezes the time played so far so that RESUMED can start a new timing segment
                // from it.
                aDPlayedBeforePause = aDPlayedDuration
            }
            AdEvent.AdEventType.RESUMED -> {
                sendEvent(37)
                aDStartTime = System.currentTimeMillis()
            }
            AdEvent.AdEventType.AD_PROGRESS -> {
                // Played time is the frozen time plus time since the last start or resume.
                // Example: 4000 before pause, resumed 2500 ms ago, gives 6500.
                aDPlayedDuration = aDPlayedBeforePause + System.currentTimeMillis() - aDStartTime
                try {
                    // Progress (30) is sent only once more than 1000 ms have passed since the last
                    // reported position.
                    if (aDPlayedDuration - lastPlayedDurationSent > 1000) {
                        sendEvent(
                            30,
                            adEvent,
                            adObject?.id
                        )
                    }
                } catch (ex:Exception){

                }
            }
            AdEvent.AdEventType.FIRST_QUARTILE -> {
                // Each quartile raises the position cap used in sendEvent by a quarter of the
                // duration.
                aDQuartile = 1
                sendEvent(32, adEvent, adObject?.id)
            }
            AdEvent.AdEventType.MIDPOINT -> {
                aDQuartile = 2
                sendEvent(33, adEvent, adObject?.id)
            }
            AdEvent.AdEventType.THIRD_QUARTILE -> {
                aDQuartile = 3
                sendEvent(34, adEvent, adObject?.id)
            }
            AdEvent.AdEventType.CLICKED ->
                sendEvent(28, adEvent, adObject?.id)

            AdEvent.AdEventType.SKIPPED -> {
                sendEvent(29, adEvent, adObject?.id)
                isAdLoaded = false
            }
            /**
             * Ad End
             */
            AdEvent.AdEventType.COMPLETED -> {
                sendEvent(26, adEvent, adObject?.id)
                isAdLoaded = false
            }
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                ImaAdState.currentState = ImaAdState.State.COMPLETED()
                isAdAllCompleted = true
                mIsAdDisplayed = false
                sendEvent(27, adEvent, adObject?.id)
                // Clears timing before the player is released and the caller is told the ad ended.
                initPlayDurationParam()
                destroyAd()
            }
            AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                ImaAdState.currentState = ImaAdState.State.ERROR()
                // IMA gives no error object here, so one is built with code 502 to reuse the
                // normal error reporting.
                val errorEvent: AdErrorEvent = object : AdErrorEvent {
                    override fun getError(): AdError {
                        return AdError(
                            AdError.AdErrorType.LOAD,
                            502,
                            " Unable to fetch NonLinear resource"
                        )
                    }

                    override fun getUserRequestContext(): Any? {
                        return null
                    }
                }
                // Error code 39 is sent as an event first, then as a failed result, and then the
                // player is released.
                sendEvent(errorEvent, 39)
                isAdLoaded = false
                if (adStatus != null) adStatus!!.onResult(
                    false,
                    39,
                    null,
                    SAException(
                        errorEvent.error.message,
                        errorEvent.error.errorCodeNumber
                    )
                )
                destroyAd()
            }
            else -> {}
        }
    }

    /**
     * aDStartTime is set to now, not zero, so progress counted after a reset starts from this
     * moment.
     */
    private fun initPlayDurationParam() {
        aDDuration = 0
        aDPlayedDuration = 0
        aDPlayedBeforePause = 0
        aDStartTime = System.currentTimeMillis()
        aDQuartile = 0
    }

    private fun sendEvent(errorEvent: AdErrorEvent?, errorType: Int) {
        // Uses the same shared state object, so ad fields from the previous event remain set on
        // the error event.
        state.currentState = errorType
        state.adError =
            SAException(errorEvent?.error?.message, errorEvent?.error?.errorCodeNumber ?: 0)
        adStatus?.onEvent(state)
    }

    override fun onAdLoadError(adErrorEvent: AdErrorEvent?) {
        // A load failure is reported with code 57, both as an event and as a result, before the
        // player is released.
        ImaAdState.currentState = ImaAdState.State.ERROR()
        sendEvent(adErrorEvent, 57)
        isAdLoaded = false
        if (adStatus != null) adStatus!!.onResult(
            false, 57, null,
            SAException(adErrorEvent?.error?.message, adErrorEvent?.error?.errorCodeNumber?:0)
        )
        destroyAd()
    }

    override fun onAdCreativeLoadError(adErrorEvent: AdErrorEvent?) {
        // Same path as onAdLoadError, but with code 58 for a creative that failed to load.
        ImaAdState.currentState = ImaAdState.State.ERROR()
        sendEvent(adErrorEvent, 58)
        isAdLoaded = false
        if (adStatus != null) {
            adStatus!!.onResult(
                false, 58, null,
                SAException(adErrorEvent?.error?.message, adErrorEvent?.error?.errorCodeNumber?:0)
            )
        }
        destroyAd()
    }

    private fun sendEvent(event: Int, adEvent: AdEvent?, id: String?) {
        // Ad details are refreshed only when the event carries an ad; otherwise only the code
        // below changes.
        if (adEvent?.ad != null) {
            state.adId = adEvent.ad.adId
            state.creativeId = adEvent.ad.creativeId
            state.advertiser = adEvent.ad.advertiserName
            state.contentType = adEvent.ad.contentType
            state.title = adEvent.ad.title
            state.skippable = adEvent.ad.isSkippable
            state.campaignId = id
            state.currentAdsIndex = adEvent.ad.adPodInfo.adPosition
            state.totalAds = adEvent.ad.adPodInfo.totalAds
            state.adsProvider = 1
            // Example: duration 20 s gives quarters of 5000 ms. After FIRST_QUARTILE the cap is
            // 10000, so 11200 ms played is reported as 10000. Before any quartile the cap is 5000.
            try {
                lastPlayedDurationSent = aDPlayedDuration
                // Position is capped at the end of the current quartile
                state.position = (
                    if (aDPlayedDuration.toInt() <= (aDQuartile + 1) * (aDDuration * 1000 / 4)) aDPlayedDuration.toInt() else ((aDQuartile + 1) * (aDDuration * 1000 / 4)).toInt()
                )
            } catch (e: Exception) {
                state.position = aDPlayedDuration.toInt()
            }
            // IMA reports duration in seconds; it is sent in milliseconds.
            state.duration =
                (adEvent.ad.duration * 1000).toInt()
        }
        state.currentState = event
        if (adStatus != null)
            adStatus?.onEvent(state)
    }

    /**
     * Public so that the event lambda given to ImaAdPlayer can report bare codes such as 31.
     */
    fun sendEvent(errorType: Int) {
        state.currentState = errorType
        if (adStatus != null)
            adStatus?.onEvent(state)
    }

    init {
        // Sets the process-wide ad state; other instances share and overwrite it.
        ImaAdState.currentState = ImaAdState.State.IDLE()
        adStatus = object : IAdStatus {
            override fun onEvent(status: AdsStatus) {
                // On load (23), the loaded status is forwarded first. With a deferral it becomes
                // 45, carries the resume time and enables the timer without starting playback.
                // Without one it becomes 46 and playback starts at once.
                if (status.currentState == 23) {
                    sendAdEvent(adStatusCallback, status, type)
                    if (checkForDefferedTime(type) > 0) {
                        setTriggeredPosition(checkForDefferedTime(type))
                        status.currentState = 45
                        status.adResumeTime = checkForDefferedTime(type)
                        isTimerEnabled = true
                    } else {
                        status.currentState = 46
                        this@ImaAdEngineImp.adPlayer?.play()
                    }
                }
                // Sent for every event, so a load reaches the caller twice: first as 23, then as
                // 45 or 46 on the same object.
                sendAdEvent(adStatusCallback, status, type)
            }

            override fun onResult(status: Boolean, attempt: Int, errorCode: Any?, error: SAException?) {
                adStatusCallback?.onResult(status, attempt, errorCode, error)
                // Updated on every result for any type except 1, failures included.
                if (type != 1) lastAdTime = System.currentTimeMillis()
            }
        }
    }

    companion object {
        /**
         * Shared by all instances; records the time of the last non-type-1 ad result.
         */
        var lastAdTime: Long = 0
    }
}
