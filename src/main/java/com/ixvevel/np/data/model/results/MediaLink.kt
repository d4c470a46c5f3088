/*
 * Reads a link object whose keys hl, tn, dl and wu become primaryLink, a private type string,
 * deepLink and webUrl. Null values and other keys are skipped, and absent keys leave their
 * property null. The type string is visible outside only through isLiveTv.
 */
package com.ixvevel.np.data.model.results

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class MediaLink: JsonModel {

    var primaryLink: String? = null
        private set

    private var type: String? = null

    var deepLink: String? = null
        private set

    var webUrl: String? = null
        private set

    val isLiveTv: Boolean
        get() = "livetv" == type

    override fun readFrom(reader: JsonReader): MediaLink {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            if (name == null) {
                reader.skipValue()

            } else when (name) {
                "hl" -> primaryLink = reader.nextString()
                "tn" -> type = reader.nextString()
                "dl" -> deepLink = reader.nextString()
                "wu" -> webUrl = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
