/*
 * Holds up to three ad slots, each a type code plus an ad code, filled from a JSON object by
 * readFrom and read back by slot number through getAdType and getAdCode. readFrom turns type
 * strings into codes through AdTypeResolver, keeps ctnGamAdCode aside until the whole object is
 * read, then passes it to appendCtnCode. setAdSlot lets callers overwrite a slot afterwards.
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

class AdConfig @JvmOverloads constructor(val key: String = "") : JsonModel {
    var primaryAdType: Int = 0
        private set
    var primaryAdCode: String? = null
        private set
    var secondaryAdType: Int = 0
        private set
    var secondaryAdCode: String? = null
        private set
    var tertiaryAdType: Int = 0
        private set
    var tertiaryAdCode: String? = null
        private set

    /**
     * Slots are numbered 1 to 3; any other number gives null.
     */
    fun getAdCode(slot: Int): String? {
        when (slot) {
            1 ->
                return primaryAdCode

            2 ->
                return secondaryAdCode

            3 ->
                return tertiaryAdCode

            else ->
                return null
        }
    }

    /**
     * A slot outside 1 to 3 gives 0, the same as an unset slot, which differs from the -1 that
     * AdTypeResolver returns for an unknown type string.
     */
    fun getAdType(slot: Int): Int {
        when (slot) {
            1 ->
                return primaryAdType

            2 ->
                return secondaryAdType

            3 ->
                return tertiaryAdType

            else ->
                return 0
        }
    }

    // Ad type 3 is the CTN type (see AdTypeResolver)
    val isCtnPrimary: Boolean
        get() = primaryAdType == 3

    /**
     * Slot numbers outside 1 to 3 are ignored without error.
     */
    fun setAdSlot(slot: Int, adType: Int, adCode: String?) {
        when (slot) {
            1 -> {
                primaryAdType = adType
                primaryAdCode = adCode
            }

            2 -> {
                secondaryAdType = adType
                secondaryAdCode = adCode
            }

            3 -> {
                tertiaryAdType = adType
                tertiaryAdCode = adCode
            }
        }
    }

    // Appends the CTN code to the code of the first slot whose type is CTN
    private fun appendCtnCode(ctnCode: String?) {
        if (TextUtils.isEmpty(ctnCode)) return

        // Only the first CTN slot gets the suffix; e.g. primary type 1, secondary type 3 with code
        // "abc", and ctnCode "xyz" leave secondary code "abc::xyz".
        if (primaryAdType == 3) primaryAdCode += "::" + ctnCode
        else if (secondaryAdType == 3) secondaryAdCode += "::" + ctnCode
        else if (tertiaryAdType == 3) tertiaryAdCode += "::" + ctnCode
    }

    @Throws(
        IOException::class,
        ParseException::class,
        JSONException::class,
        EmptyDataSetException::class
    )
    override fun readFrom(reader: JsonReader): AdConfig {
        reader.beginObject()
        var ctnCode = ""

        while (reader.hasNext()) {
            val key = reader.nextName()
            // Only string values are read; a numeric type, a null or a nested object is skipped,
            // and the field keeps its earlier value.
            if (reader.peek() != JsonToken.STRING) {
                reader.skipValue()
                continue
            }

            when (key) {
                "primaryAdType", "tn" -> this.primaryAdType =
                    AdTypeResolver.getAdTypeFromString(reader.nextString())

                "primaryAdCode", "adcode" -> this.primaryAdCode = reader.nextString()
                "ctnGamAdCode" -> ctnCode = reader.nextString()
                "secondaryAdType" -> this.secondaryAdType =
                    AdTypeResolver.getAdTypeFromString(reader.nextString())

                "secondaryAdCode" -> this.secondaryAdCode = reader.nextString()
                "tertiaryAdType" -> this.tertiaryAdType =
                    AdTypeResolver.getAdTypeFromString(reader.nextString())

                "tertiaryAdCode" -> this.tertiaryAdCode = reader.nextString()
                else -> reader.skipValue()
            }
        }

        reader.endObject()
        // Appending after the loop makes the result independent of key order, because ctnGamAdCode
        // may come before or after the type keys.
        appendCtnCode(ctnCode)

        return this
    }

    companion object BriefTextAdCompanion
}
