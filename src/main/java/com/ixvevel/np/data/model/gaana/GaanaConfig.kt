/*
 * Builds a music configuration from a JSON object: three URLs passed through
 * ContentUtils.trimText, a list of GaanaLanguage entries, a comma-joined string of their English
 * names, and the English name of the default language. Each array element is parsed by
 * GaanaLanguage.readFrom. Its nameEng and isDefault then feed the joined string and
 * defaultLanguage within the same loop. The languages list is cleared on entry, so reading into a
 * used instance replaces the list rather than appending to it.
 */
package com.ixvevel.np.data.model.gaana

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel
import java.io.IOException

class GaanaConfig : JsonModel {

    val languages = ArrayList<GaanaLanguage>()

    var languageNames: String? = null
        private set
    var gaanaUrl: String? = null
        private set
    var defaultLanguage: String? = null
        private set
    var playStoreUrl: String? = null
        private set
    var logoUrl: String? = null
        private set


    @Throws(IOException::class)
    override fun readFrom(reader: JsonReader): GaanaConfig {
        languages.clear()

        val ln = StringBuilder("")
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "gaanaUrl" -> {
                    val gaana = reader.nextString()
                    this.gaanaUrl = ContentUtils.trimText(gaana)
                }

                "gaanaLogoUrl" -> {
                    val url = reader.nextString()
                    this.logoUrl = ContentUtils.trimText(url)
                }

                "gaanaLangList" -> {
                    // The value must be an array, because beginArray is called here without
                    // checking the token first.
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val item = GaanaLanguage()
                        item.readFrom(reader)
                        languages.add(item)
                        // An "All" entry, in any letter case, stays in languages but is left out
                        // of the joined names string.
                        if (!item.nameEng.equals("All", ignoreCase = true)) {
                            ln.append(item.nameEng)
                            ln.append(",")
                        }

                        // When several entries are marked as default, the last one read wins.
                        if (item.isDefault) {
                            defaultLanguage = item.nameEng
                        }
                    }
                    reader.endArray()
                }
                "gaanaPlayStoreUrl" -> {
                    val url = reader.nextString()
                    this.playStoreUrl = ContentUtils.trimText(url)
                }
                else -> {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // drop the trailing comma of the joined language names
        if (!TextUtils.isEmpty(ln)) {
            // For example, "Hindi,Tamil," becomes "Hindi,Tamil". If only "All" entries were
            // present, ln is empty and languageNames is not assigned.
            languageNames = ln.substring(0, ln.length - 1)
        }

        return this
    }
}
