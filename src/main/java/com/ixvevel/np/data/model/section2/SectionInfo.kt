/*
 * Reads one section entry from a JSON object, storing each known key as a raw string and skipping
 * null or unknown keys. Callers can read the uid, the default url and the name. They also get a
 * display name that prefers the English name and a default flag chosen by region. The other parsed
 * strings have no accessor here.
 */
package com.ixvevel.np.data.model.section2

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * sibling object
 */
class SectionInfo : JsonModel {
    var uid: String? = null
        private set
    var defaultUrl: String? = null
        private set

    var name: String? = null
        private set
    private var englishName: String? = null
    private var adSection: String? = null
    private var sectionUrl: String? = null
    private var type: String? = null
    private var isDefault: String? = null

    private var isMove: String? = null
    private var isEuDefault: String? = null

    private var subsectionTitle1: String? = null
    private var subsectionTitle2: String? = null

    /**
     * Falls back to name when sectionNameEnglish was missing, null or empty; if both are absent
     * the result is null.
     */
    val displayName: String?
        get() = if (!TextUtils.isEmpty(englishName)) {
            englishName
        } else name

    /**
     * Only the exact string "1" counts as default, so a missing flag, "0" or "true" all give
     * false; isEu selects isEUDefault instead of is_default.
     */
    fun isDefaultFor(isEu: Boolean): Boolean {
        return "1" == if (isEu) isEuDefault else isDefault
    }

    /**
     * Left empty, so the call to it in readFrom does nothing and the names are kept exactly as
     * parsed.
     */
    override fun finishTitle() {}

    @Throws(IOException::class, ParseException::class, EmptyDataSetException::class, JSONException::class)
    override fun readFrom(reader: JsonReader): SectionInfo {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "ismove" -> isMove = reader.nextString()
                "uid" -> uid = reader.nextString()
                "is_default" -> isDefault = reader.nextString()
                "subsectitle2" -> subsectionTitle2 = reader.nextString()
                "subsectitle1" -> subsectionTitle1 = reader.nextString()
                "tn" -> type = reader.nextString()
                "sectionurl" -> sectionUrl = reader.nextString()
                "adsec" -> adSection = reader.nextString()
                "isEUDefault" -> isEuDefault = reader.nextString()
                "defaulturl" -> defaultUrl = reader.nextString()
                "name" -> this.name = reader.nextString()
                "sectionNameEnglish" -> this.englishName = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        finishTitle()
        return this
    }
}
