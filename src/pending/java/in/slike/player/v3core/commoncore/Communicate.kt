/*
 * Singleton that holds session keys and sends journey codes for media and ad events. Setup calls
 * fill a shared key map that each send passes along with its code. Separate counters for the last
 * media code and the last ad code let codes only rise, except after 1301, 1302, 1321 or 1322. When
 * sending is disabled or a code is rejected, most methods return a fixed message instead of
 * sending.
 */
package `in`.slike.player.v3core.commoncore

import android.text.TextUtils

object Communicate {
    private var mediaId = ""
    private var cpss = ""
    private var cid = ""
    private var ctype = ""
    private var ss = ""
    private var lts = ""
    private var apiKey = ""
    private var baseUrl = ""
    private var canSendData = true
    /**
     * Marks that the next sendMediaStatus with static data is the first call, so only that call
     * sends its static data, prefixed with "&".
     */
    private var firstApiCall = true
    /**
     * Last accepted media code. Its hundreds part is added to media error codes.
     */
    private var lastVJ = 0
    private var lastAJ = 0
    /**
     * Set by the session setUpKeys so the next per-media setUpKeys keeps the lts just given
     * instead of replacing it.
     */
    private var changeLts = false
    private val msg = "You have blocked sdk to share data/ You are sending code less than the previous one."
    private var jDataMap = HashMap<String, String>()

    @JvmStatic
    fun setUpKeys(baseUrl: String, lts: String, apiKey: String, canSendData: Boolean) {
        changeLts = true
        lastVJ = 0
        lastAJ = 0
        ss = ""
        // The map is replaced, so ss, adt and component keys set earlier are gone and must be set
        // again.
        jDataMap = HashMap()
        this.lts = lts
        this.baseUrl = baseUrl
        this.canSendData = canSendData
        this.apiKey = apiKey
        jDataMap["lts"] = this.lts
        jDataMap["apikey"] = this.apiKey
    }

    @JvmStatic
    fun setSS(ss: String) {
        this.ss = ss
        jDataMap["ss"] = ss
    }

    @JvmStatic
    fun setAdt(adt: String) {
        if (!TextUtils.isEmpty(adt)) {
            jDataMap["adt"] = adt
        }
    }

    @JvmStatic
    fun setUpKeys(lts: String, mediaId: String, canSendData: Boolean) {

        // The first media setup after session setup leaves lts and firstApiCall alone. Later
        // setups take the new lts and make the next media status count as the first call.
        if (changeLts) {
            changeLts = false
        } else {
            firstApiCall = true
            this.lts = lts
            jDataMap["lts"] = this.lts
        }
        this.mediaId = mediaId

        this.canSendData = canSendData

        // Both counters restart at 0, so the first code for new media is accepted.
        lastVJ = 0
        lastAJ = 0
        ss = ""
        jDataMap["k"] = this.mediaId
    }

    @JvmStatic
    fun setComponentKeys(cpss: String, ctype: String, cid: String) {
        this.cpss = cpss
        this.cid = cid
        this.ctype = ctype
        jDataMap["ctype"] = this.ctype
        jDataMap["cpss"] = this.cpss
        jDataMap["cid"] = this.cid
    }

    @JvmStatic
    @Throws(Exception::class)
    suspend fun sendMediaError(jCode: Int, error: ERROR): String {
        if (!canSendData) return msg

        val code: Int
        code = when (error) {
            ERROR.HTTP -> ErrorCodes.httpErrorCodes[jCode] ?: 99
            ERROR.MEDIA -> ErrorCodes.mediaErrorCodes[jCode] ?: 99
            ERROR.OTHER -> ErrorCodes.otherErrorCodes[jCode] ?: 99
        }
        // Adds the hundreds of the last media code: lastVJ 1321 and HTTP 404 give 54 + 1300 =
        // 1354.
        val newCode = code + (lastVJ - lastVJ % 100)
        return onMediaStatus(JourneyData(jDataMap, newCode), "", baseUrl)
    }

    @JvmStatic
    @Throws(Exception::class)
    suspend fun sendAdError(jCode: Int): String {
        if (!canSendData) return msg

        val code = ErrorCodes.adErrorCodes[jCode] ?: 99
        val newCode = code + (lastAJ - lastAJ % 100)
        // Clearing the counter lets any positive ad code be accepted next.
        lastAJ = 0
        return onAdStatus(JourneyData(jDataMap, newCode), baseUrl)
    }

    @JvmStatic
    @Throws(Exception::class)
    suspend fun sendAdError(jCode: Int, hashMap: java.util.HashMap<String, String>): String {
        if (!canSendData) return msg

        val code = ErrorCodes.adErrorCodes[jCode] ?: 99
        val newCode = code + (lastAJ - lastAJ % 100)
        lastAJ = 0
        return onAdStatus(JourneyData(jDataMap, newCode, hashMap), baseUrl)
    }

    @JvmStatic
    @Throws(Exception::class)
    suspend fun sendMediaStatus(jCode: Int, staticData: String): String {

        var sData = staticData
        if (canSendData) {

            // After 1500, a code of 1400 is rejected, but after 1321, a code of 1200 is sent.
            if (jCode > lastVJ ||
                    lastVJ == 1321 ||
                    lastVJ == 1322 ||
                    lastVJ == 1301 ||
                    lastVJ == 1302) {
                // A 2000 clears the counter so later media codes can start low again.
                if (2000 == jCode)
                    lastVJ = 0
                else
                    lastVJ = jCode
                if (firstApiCall)
                    sData = "&${sData}"
                else
                    sData = ""

                firstApiCall = false
                return onMediaStatus(JourneyData(jDataMap, jCode), sData, baseUrl)
            }
        }

        return msg
    }

    @JvmStatic
    @Throws(Exception::class)
    suspend fun sendMediaStatus(jCode: Int, hashMap: HashMap<String, String>): String {
        if (canSendData) {

            if (jCode > lastVJ ||
                lastVJ == 1321 ||
                lastVJ == 1322 ||
                lastVJ == 1301 ||
                lastVJ == 1302) {
                // Here 2000 is stored as is, so later codes must exceed it until setUpKeys resets
                // the counter.
                lastVJ = jCode
                return onMediaStatus(JourneyData(jDataMap, jCode, hashMap), "", baseUrl)
            }
        }
        return msg
    }

    @JvmStatic
    @Throws(Exception::class)
    suspend fun sendAdStatus(jCode: Int, hashMap: HashMap<String, String>): String {
        // After 1900 or 2040, a 2000 clears the counter and sends nothing. This check runs before
        // canSendData is looked at.
        if (lastAJ == 1900 && jCode == 2000
                ||
                lastAJ == 2040 && jCode == 2000) {
            lastAJ = 0
            return msg
        }

        if (canSendData &&
            (jCode > lastAJ ||
                    lastAJ == 1321 ||
                    lastAJ == 1322 ||
                    lastAJ == 1301 ||
                    lastAJ == 1302)
        ) {
            if (2000 == jCode)
                lastAJ = 0
            else
                lastAJ = jCode

            // For ads, 2000 only resets the counter and is never sent.
            if (jCode != 2000) {
                return onAdStatus(JourneyData(jDataMap, jCode, hashMap), baseUrl)
            }
        }

        return msg
    }

    @JvmStatic
    @Throws(Exception::class)
    suspend fun sendAdStatus(jCode: Int): String {
        if (lastAJ == 1900 && jCode == 2000
                ||
                lastAJ == 2040 && jCode == 2000) {
            lastAJ = 0
            return msg
        }

        if (canSendData &&
                (jCode > lastAJ ||
                        lastAJ == 1321 ||
                        lastAJ == 1322 ||
                        lastAJ == 1301 ||
                        lastAJ == 1302)
        ) {
            if (2000 == jCode)
                lastAJ = 0
            else
                lastAJ = jCode

            if (jCode != 2000) {
                return onAdStatus(JourneyData(jDataMap, jCode), baseUrl)
            }
        }

        return msg
    }

    @JvmStatic
    @Throws(Exception::class)
    suspend fun sendPolling(hashMap: HashMap<String, String>): String {
        // Sends even when canSendData is false, carrying the last media code.
        return onStaticData(JourneyData(jDataMap, lastVJ, hashMap), baseUrl)
    }
}
