/*
 * Reads a single flag from a JSON object. nbtFlag becomes true only when the "NBT" key holds
 * exactly the string "1".
 */
package com.ixvevel.np.data.model.election2

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class StarMeta : JsonModel {
    var nbtFlag: Boolean = false
        private set

    override fun readFrom(reader: JsonReader): StarMeta = apply {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
            } else if (name == "NBT") {
                // Any other string, such as "0" or "true", leaves the flag false.
                nbtFlag = "1" == reader.nextString()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
    }
}
