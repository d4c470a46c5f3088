/*
 * Reads a link object whose optional string keys hl, dl and wu become primaryLink, deepLink and
 * webUrl. Null values and any other keys are skipped, and a key that is absent leaves its property
 * null.
 */
package com.ixvevel.np.data.model.election

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class LinkInfo : JsonModel {

    var primaryLink: String? = null
    private set

    var deepLink: String? = null
    private set

    var webUrl: String? = null
    private set

    override fun readFrom(reader: JsonReader): LinkInfo {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // If a key repeats, the last non-null value read wins.
            if ("hl" == name) {
                primaryLink = reader.nextString()
            } else if ("dl" == name) {
                deepLink = reader.nextString()
            } else if ("wu" == name) {
                webUrl = reader.nextString()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
