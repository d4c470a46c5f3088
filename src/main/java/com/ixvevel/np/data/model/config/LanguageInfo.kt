/*
 * Fills this LanguageInfo from one JSON object read from an Android JsonReader, copying known keys
 * into its mutable fields and skipping all others. readFrom writes into the same instance and
 * returns it. The caller must pass a reader placed at the start of an object. Absent or null keys
 * keep their current values: 0 for the Ints, null for the Strings.
 */
package com.ixvevel.np.data.model.config

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * Class used to parse Languages Information.
 * Language Name, EULA texts and app update information
 */
class LanguageInfo : JsonModel {

    /**
     * Read as a string via nextString, then converted by ContentUtils.parseInt.
     */
    var languageCode = 0

    var languageName: String? = null

    var languageNameEng: String? = null

    var eulaTitle: String? = null

    var eulaConditionText: String? = null

    var eulaConditionTerms: String? = null

    var eulaConditionPrivacy: String? = null

    var ctnLanguageCode: String? = null

    //Icon Image to represent Language
    var appIcon: String? = null

    var appnameEng: String? = null

    var inAppUpdateVersions: String? = null

    var forceUpdateMin = 0

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): LanguageInfo {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // Nulls are skipped before dispatch, because nextString would throw on a null token.
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Keys match case-sensitively, so the exact spellings below matter.
            when (name) {
                "languageCode" -> {
                    languageCode = ContentUtils.parseInt(reader.nextString())
                }
                "languageName" -> {
                    languageName = reader.nextString()
                }
                "languageNameEng" -> {
                    languageNameEng = reader.nextString()
                }
                "appname_eng" -> {
                    // This key uses an underscore, "appname_eng", unlike the camel-case keys.
                    appnameEng = reader.nextString()
                }
                "eulaTitle" -> {
                    eulaTitle = reader.nextString()
                }
                "eulaConditionText" -> {
                    eulaConditionText = reader.nextString()
                }
                "eulaConditionTerms" -> {
                    eulaConditionTerms = reader.nextString()
                }
                "eulaConditionPrivacy" -> {
                    eulaConditionPrivacy = reader.nextString()
                }
                "ctnlanguageCode" -> {
                    // The key is spelled "ctnlanguageCode" with a lower-case l, so
                    // "ctnLanguageCode" falls to skipValue.
                    ctnLanguageCode = reader.nextString()
                }
                "appIcon" -> {
                    appIcon = reader.nextString()
                }
                "inAppUpdateVersions" -> {
                    inAppUpdateVersions = reader.nextString()
                }
                "forceUpdateMin" -> {
                    forceUpdateMin = ContentUtils.parseInt(reader.nextString())
                }
                else -> reader.skipValue()
            }
        }
        // endObject needs every value consumed, which the skipValue branches ensure.
        reader.endObject()
        // Reusing one instance overwrites only the keys present in the new object.
        return this
    }
}
