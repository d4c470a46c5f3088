/*
 * Reads CTN ad settings (video code, backfill code, two frequency caps, screen count and display
 * time). It then derives whether each ad kind is enabled. isAllowed compares counts supplied by
 * the caller against the two caps. It does not check the enabled flags, so callers test
 * isAnyAdEnabled first.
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

class CtnAdConfig : JsonModel {

    var ctnVideoAdCode: String? = null
        private set

    var ctnBackFillAdCode: String? = null
        private set

    var isVideoAdEnabled: Boolean = false
        private set

    var isBackFillEnabled: Boolean = false
        private set

    /**
     * Stays -1 until read. A negative value left after parsing disables both ad kinds.
     */
    private var ctnFCap = -1

    private var ctnSessionFCap = -1

    var screenCount = -1
        private set

    var adDisplayTime = -1
        private set

    val isAnyAdEnabled: Boolean
        get() = isVideoAdEnabled || isBackFillEnabled

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): CtnAdConfig {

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
                "screenCount" -> screenCount = reader.nextString().toInt()
                "ctnBackFillAdCode" -> ctnBackFillAdCode = reader.nextString()
                "ctnSessionFCap" -> ctnSessionFCap = reader.nextString().toInt()
                "adDisplayTime" -> adDisplayTime = reader.nextString().toInt()
                "ctnVideoAdCode" -> ctnVideoAdCode = reader.nextString()
                "ctnFCap" -> ctnFCap = reader.nextString().toInt()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Validated after all keys are read. For example, "enabled" "true", screenCount 3 and
        // ctnFCap 5 with ctnSessionFCap missing (-1) still give false.
        enabled = enabled && screenCount > 0 && ctnFCap >= 0 && ctnSessionFCap >= 0
        // Each kind also needs its own non-empty code, so video can be on while backfill is off.
        isVideoAdEnabled = enabled && !TextUtils.isEmpty(ctnVideoAdCode)
        isBackFillEnabled = enabled && !TextUtils.isEmpty(ctnBackFillAdCode)
        return this
    }

    fun isAllowed(currentCount: Int, sessionAdLoadCount: Int): Boolean {
        return isWithinCtnFCap(currentCount) && isWithinSessionFCap(sessionAdLoadCount)
    }

    private fun isWithinCtnFCap(currentCount: Int): Boolean {
        // A cap of 0 means no limit. For example, a cap of 5 allows counts 0 to 4 and rejects 5.
        return ctnFCap == 0 || currentCount < ctnFCap
    }

    private fun isWithinSessionFCap(sessionAdLoadCount: Int): Boolean {
        return ctnSessionFCap == 0 || sessionAdLoadCount < ctnSessionFCap
    }

}
