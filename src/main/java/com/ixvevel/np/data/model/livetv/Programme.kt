/*
 * Reads one scheduled programme, storing start and stop times privately. Once the object is
 * closed, it derives a cleaned display description from the title fields.
 */
package com.ixvevel.np.data.model.livetv

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel

class Programme : JsonModel {

    var title: String? = null
        private set
    var description: String? = null
        private set
    private var start: String? = null
    private var stop: String? = null

    override fun readFrom(reader: JsonReader): Programme {
        // programmename is kept only as a local because it feeds the description fallback and is
        // not exposed.
        var programmename: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val nextName1 = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (nextName1) {
                "start" -> start = reader.nextString()
                "stop" -> stop = reader.nextString()
                "title" -> title = reader.nextString()
                "programmename" -> programmename = reader.nextString()
                else -> reader.skipValue()
            }
        }

        // title itself stays raw, so only description has entities replaced; because "&apos;" is
        // replaced before "amp;" is removed, "&amp;apos;" ends as "&apos;", not as an apostrophe.
        reader.endObject()
        // Uses the title, falling back to programmename and then to "". Removing every "amp;"
        // turns "&amp;" into "&", but it also strips "amp;" wherever else it appears.
        description = ContentUtils.firstNonEmpty(title, programmename, "")
                .replace("&apos;", "'")
                .replace("amp;", "")
        return this
    }

}
