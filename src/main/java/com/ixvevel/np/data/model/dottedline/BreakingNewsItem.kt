/*
 * Reads one breaking-news entry from a JSON object into headline, summary, title, date, links and
 * an active flag. It exposes title, date and id through BaseItem overrides. BreakingNewsResponse
 * builds one of these per entry and keeps it only when isActive is true.
 */
package com.ixvevel.np.data.model.dottedline

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.item.BaseItem
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class BreakingNewsItem : BaseItem, JsonModel {
    var headline: String? = null
        private set
    private var uid: String? = null
    /**
     * Starts true, so an entry with no "Status" field, or a null one, counts as active.
     */
    private var active: Boolean = true
    private var date: String? = null
    private var title: String? = null
    var summary: String? = null
        private set
    var deepLink: String? = null
    var webUrl: String? = null

    override fun getTitle(): String? = title

    override fun getDateLine(): String? = date

    override fun getUID(): String? {
        return uid
    }

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): BreakingNewsItem {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // Nulls are skipped before the key is matched, so a null field leaves its property
            // unchanged and nextString is never called on it.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Keys match case-sensitively; "Status" sets active only for the exact text "true", so
            // "TRUE" or "1" marks the entry inactive.
            when (name) {
                "id" -> uid = reader.nextString()
                "hl" -> headline = reader.nextString()
                "ew" -> summary = reader.nextString()
                "dm" -> date = reader.nextString()
                "Status" -> active = "true" == reader.nextString()
                "tn" -> title = reader.nextString()
                "dl" -> deepLink = reader.nextString()
                "wu" -> webUrl = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }

    fun isActive(): Boolean {
        return active
    }
}
