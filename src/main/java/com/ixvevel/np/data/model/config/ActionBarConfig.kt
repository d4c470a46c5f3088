/*
 * Holds an action bar image URL and deep link, filled by streaming one JSON object through
 * readFrom; hasDeeplink tells callers whether a usable link was read.
 */
package com.ixvevel.np.data.model.config

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class ActionBarConfig : JsonModel {

    var imageUrl: String? = null
        private set

    var deeplink: String? = null
        private set

    /**
     * False when deeplink is null, because its key was absent or JSON null, and also when it is
     * the empty string.
     */
    fun hasDeeplink(): Boolean {
        return !TextUtils.isEmpty(deeplink)
    }

    override fun readFrom(reader: JsonReader): ActionBarConfig {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            // A JSON null is consumed here, and the field keeps whatever value it had before.
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "actionBarImageUrl" -> imageUrl = reader.nextString()
                "actionBarDeeplink" -> deeplink = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }

}
