/*
 * Keeps one global journey session and turns status and error events into onAdStatus and
 * onMediaStatus calls. Each send is gated by canSendData and by separate last-sent codes for ads
 * and media. A new code must exceed the last one unless the last one was a wait code. Rejected
 * events return msg instead of a server reply. Calling the four-argument setUpKeys and then the
 * three-argument one keeps the first call's lts, while a lone three-argument call replaces lts and
 * re-arms the static-data postfix.
 */
package `in`.slike.player.commoncore

object Communicate {
    /**
     * Set by the four-argument setUpKeys and cleared by the next three-argument call, which then
     * leaves lts and firstApiCall unchanged.
     */
    private var changeLts = false
    /**
     * Zero means nothing has been sent since the last reset, so any positive code passes the
     * ordering check.
     */
    private var lastAJ = 0
    private var lastVJ = 0
    private var canSendData = true
    private var baseUrl = ""
    private var ss = ""
    private var lts = ""
    private var apiKey = ""
    private var mediaId = ""
    private var firstApiCall = true
    private val msg = "You have blocked sdk to share data/ You are sending code less than the previous one."

    @JvmStatic
    suspend fun sendMediaStatus(jCode: Int, staticData: String): String {
        if (canSendData) {
            // Codes must increase, except after a wait state, which may be followed by any code
            if (jCode > lastVJ || J.AD_WAIT == lastVJ || J.AD_WAIT_END == lastVJ || J.USER_WAIT == lastVJ || J.USER_WAIT_END == lastVJ) {
                // MEDIA_END clears the order, so the next media may start again at any code, e.g.
                // 1400 after 2000.
                lastVJ = if (J.MEDIA_END == jCode) 0 else jCode
                // The static data is appended only to the first call after new keys are set
                val postfix = if (firstApiCall) "&$staticData" else ""
                firstApiCall = false
                return onMediaStatus(JourneyData(lts, ss, apiKey, mediaId, jCode), postfix, baseUrl)
            }
        }
        return msg
    }

    @JvmStatic
    suspend fun sendAdStatus(jCode: Int): String {
        // AD_END right after AD_COMPLETE or AD_SKIPPED is swallowed and only clears lastAJ.
        if (lastAJ == J.AD_COMPLETE && J.AD_END == jCode || lastAJ == J.AD_SKIPPED && J.AD_END == jCode) {
            lastAJ = 0
            return msg
        }
        if (canSendData && (jCode > lastAJ || J.AD_WAIT == lastAJ || J.AD_WAIT_END == lastAJ || J.USER_WAIT == lastAJ || J.USER_WAIT_END == lastAJ)) {
            lastAJ = if (J.AD_END == jCode) 0 else jCode
            // AD_END is never sent from this overload; it only clears lastAJ to 0.
            return if (J.AD_END == jCode) msg else onAdStatus(JourneyData(lts, ss, apiKey, mediaId, jCode), baseUrl)
        }
        return msg
    }

    @JvmStatic
    suspend fun sendAdStatus(jCode: Int, key: String, value: String): String {
        if (canSendData && (jCode > lastAJ || J.AD_WAIT == lastAJ || J.AD_WAIT_END == lastAJ || J.USER_WAIT == lastAJ || J.USER_WAIT_END == lastAJ)) {
            // Unlike the single-argument overload, this stores AD_END as given, so the order is
            // not cleared.
            lastAJ = jCode
            return onAdStatus(JourneyData(lts, ss, apiKey, mediaId, jCode, key, value), baseUrl)
        }
        return msg
    }

    @JvmStatic
    suspend fun sendMediaStatus(jCode: Int, key: String, value: String): String {
        if (canSendData) {
            if (jCode > lastVJ || J.AD_WAIT == lastVJ || J.AD_WAIT_END == lastVJ || J.USER_WAIT == lastVJ || J.USER_WAIT_END == lastVJ) {
                lastVJ = jCode
                return onMediaStatus(JourneyData(lts, ss, apiKey, mediaId, jCode, key, value), "", baseUrl)
            }
        }
        return msg
    }

    @JvmStatic
    suspend fun sendMediaError(jCode: Int, error: ERROR): String {
        if (!canSendData) return msg
        val errorCode = when (error) {
            ERROR.OTHER -> ErrorCodes.otherErrorCodes[jCode] ?: 99
            ERROR.HTTP -> ErrorCodes.httpErrorCodes[jCode] ?: 99
            ERROR.MEDIA -> ErrorCodes.mediaErrorCodes[jCode] ?: 99
        }
        // The error code replaces the last two digits of the last journey code
        val finalCode = lastVJ - lastVJ % 100 + errorCode
        // For example, lastVJ 1400 and HTTP 404 map to suffix 54, giving 1454, while an unmapped
        // code gives 1499. lastVJ itself is left as it was.
        return onMediaStatus(JourneyData(lts, ss, apiKey, mediaId, finalCode), "", baseUrl)
    }

    @JvmStatic
    suspend fun sendAdError(jCode: Int): String {
        if (!canSendData) return msg
        val err = ErrorCodes.adErrorCodes[jCode] ?: 99
        val finalCode = lastAJ - lastAJ % 100 + err
        // Clearing lastAJ lets the next ad start from any code.
        lastAJ = 0
        return onAdStatus(JourneyData(lts, ss, apiKey, mediaId, finalCode), baseUrl)
    }

    @JvmStatic
    fun setUpKeys(baseUrl: String, lts: String, apiKey: String, canSendData: Boolean) {
        this.baseUrl = baseUrl
        this.lts = lts
        this.apiKey = apiKey
        this.ss = ""
        lastVJ = 0
        lastAJ = 0
        this.canSendData = canSendData
        changeLts = true
    }

    @JvmStatic
    fun setSS(ss: String) {
        this.ss = ss
    }

    @JvmStatic
    fun setUpKeys(lts: String, mediaId: String, canSendData: Boolean) {
        if (changeLts) changeLts = false else {
            firstApiCall = true
            this.lts = lts
        }
        this.ss = ""
        lastVJ = 0
        lastAJ = 0
        this.mediaId = mediaId
        this.canSendData = canSendData
    }
}
