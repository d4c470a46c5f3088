/*
 * Reads one state's entry: a name, a color code string cc and a seat count string ws. After the
 * object ends, cc and ws are converted through ContentUtils into color and totalSeats. startIndex
 * and endIndex are not read from JSON; they stay publicly writable and are set by ResultSummary.
 */
package com.ixvevel.np.data.model.results

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel

class StateSeats: JsonModel {

    var name: String? = null
        private set

    var color: Int = 0
        private set

    var totalSeats: Int = 0
        private set
    // Cumulative seat range of this entry within its summary
    var startIndex: Int = 0
    var endIndex: Int = 0

    override fun readFrom(reader: JsonReader): StateSeats {
        reader.beginObject()
        // cc and ws are held as locals so that each conversion runs once after the loop, even when
        // either key was absent or null.
        var cc: String? = null
        var ws: String? = null
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "nm" -> this@StateSeats.name = reader.nextString()
                "cc" -> cc = reader.nextString()
                "ws" -> ws = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        this.color = ContentUtils.parseColor(cc, "#a9a9a9")
        this.totalSeats = ContentUtils.parseInt(ws)
        return this
    }
}
