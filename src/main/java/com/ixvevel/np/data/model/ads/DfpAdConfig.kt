/*
 * Parses direct ad-server settings and computes one enabled flag. The flag needs "enabled" "true",
 * a positive screen count, non-negative caps and a non-empty ad code. isAllowed then checks counts
 * supplied by the caller against the per-count cap and the session cap. A cap of zero means no
 * limit.
 */
package com.ixvevel.np.data.model.ads

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class DfpAdConfig : JsonModel {

    var adCode: String? = null
        private set

    /**
     * Read from the JSON key "directDFP", and true only for the string "true".
     */
    var directDfp: Boolean = false
        private set

    /**
     * Stays -1 until read. If it is still negative after parsing, enabled is false.
     */
    private var dfpFCap = -1

    private var dfpSessionFCap = -1

    var screenCount = -1
        private set

    var enabled: Boolean = false
        private set


    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): DfpAdConfig {

        var enabled = false

        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }

            when (key) {
                "enabled" -> enabled = "true" == reader.nextString()
                "adCode" -> adCode = reader.nextString()
                "directDFP" -> directDfp = "true" == reader.nextString()
                "screenCount" -> screenCount = reader.nextString().toInt()
                "dfpSessionFCap" -> dfpSessionFCap = reader.nextString().toInt()
                "dfpFCap" -> dfpFCap = reader.nextString().toInt()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // All conditions must hold. For example, valid caps and screen count with an empty adCode
        // still give false.
        this.enabled = enabled && screenCount > 0 && dfpFCap >= 0 && dfpSessionFCap >= 0 && !TextUtils.isEmpty(adCode)
        return this
    }

    private fun isWithinDfpFCap(currentCount: Int): Boolean {
        return dfpFCap == 0 || currentCount < dfpFCap
    }

    private fun isWithinDfpSessionFCap(sessionAdLoadCount: Int): Boolean {
        // For example, a session cap of 2 lets counts 0 and 1 pass and rejects 2.
        return dfpSessionFCap == 0 || sessionAdLoadCount < dfpSessionFCap
    }

    fun isAllowed(currentCount: Int, sessionAdLoadCount: Int): Boolean {
        return isWithinDfpFCap(currentCount) && isWithinDfpSessionFCap(sessionAdLoadCount)
    }
}
