/*
 * Joins a direct ad config and a CTN config under one switch, delegating the "dfpAd" and "ctnAd"
 * members to those types' readers. After parsing, enabled is true only if the JSON flag was "true"
 * and at least one sub-config is itself active. The allow checks combine that activity with each
 * sub-config's caps, using counts supplied by the caller.
 */
package com.ixvevel.np.data.model.ads

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.parseInt
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class CombinedAdConfig : JsonModel {

    var dfpAd: DfpAdConfig? = null
        private set
    var ctnAd: CtnAdConfig? = null
        private set

    var sessionGap: Int = 0
        private set

    var totalFCap: Int = 0
        private set

    var enabled: Boolean = false
        private set

    /**
     * Returns -1 when no CTN config was read. Otherwise it returns the CTN value, which itself
     * defaults to -1.
     */
    val adDisplayTime: Int
        get() = if (ctnAd != null) {
            ctnAd!!.adDisplayTime
        } else {
            -1
        }

    /**
     * True only when a CTN config exists and has its video or backfill ad enabled.
     */
    private val isCtnAdActive: Boolean
        get() = if (ctnAd != null) {
            ctnAd!!.isAnyAdEnabled
        } else {
            false
        }

    private val isDfpAdActive: Boolean
        get() = dfpAd?.enabled ?: false

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): CombinedAdConfig {

        // A local flag lets the field be set once, after both sub-configs are parsed, whatever the
        // key order.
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
                "totalFCap" -> totalFCap = reader.nextString().parseInt()
                "ctnAd" -> ctnAd = CtnAdConfig().readFrom(reader)
                "dfpAd" -> dfpAd = DfpAdConfig().readFrom(reader)
                "sessionGap" -> sessionGap = reader.nextString().parseInt()
                else -> reader.skipValue()
            }
        }

        reader.endObject()
        // For example, "enabled" is "true", "dfpAd" is missing, and "ctnAd" has no usable codes.
        // The result is false.
        this.enabled = enabled && (isDfpAdActive || isCtnAdActive)
        return this
    }

    fun isCtnAdAllowed(currentCount: Int, sessionAdLoadCount: Int): Boolean {
        // The `!!` is reached only after isCtnAdActive has confirmed ctnAd is non-null, thanks to
        // && short-circuiting.
        return isCtnAdActive && ctnAd!!.isAllowed(currentCount, sessionAdLoadCount)
    }

    fun isDirectDfpAllowed(currentCount: Int, sessionAdLoadCount: Int): Boolean {
        // The direct path also needs "directDFP" to be "true". isDfpAllowed below is the same
        // check without that flag.
        return isDfpAdActive && dfpAd!!.directDfp && dfpAd!!.isAllowed(currentCount, sessionAdLoadCount)
    }

    fun isDfpAllowed(currentCount: Int, sessionAdLoadCount: Int): Boolean {
        return isDfpAdActive && dfpAd!!.isAllowed(currentCount, sessionAdLoadCount)
    }

}
