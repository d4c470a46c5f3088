/*
 * Parses four integer counters that arrive as JSON values and converts each with
 * ContentUtils.parseInt. Only tp gets a special case: the literal "NaN" maps to 0 before
 * conversion. A missing or null key leaves its counter at its current value, which is 0 on a new
 * object.
 */
package com.ixvevel.np.data.model.item

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * Four counters read from string values.
 *
 * Wire keys: cp, pp, tp ("NaN" is read as 0), cnt.
 */
class PageInfo : JsonModel {
    var currentPoints: Int = 0
        private set

    var previousPoints: Int = 0
        private set

    var teamPoints: Int = 0
        private set

    var count: Int = 0
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): PageInfo {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue }
            when (name) {
                "cp"  -> currentPoints = ContentUtils.parseInt(reader.nextString())
                "pp"  -> previousPoints = ContentUtils.parseInt(reader.nextString())
                "tp"  -> {
                    val raw = reader.nextString()
                    // The comparison is exact and case-sensitive, so "nan" or " NaN" still goes to
                    // parseInt.
                    teamPoints = if ("NaN" == raw) 0 else ContentUtils.parseInt(raw)
                }
                "cnt" -> count = ContentUtils.parseInt(reader.nextString())
                else  -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
