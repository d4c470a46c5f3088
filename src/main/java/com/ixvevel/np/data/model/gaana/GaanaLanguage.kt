/*
 * Parses one entry of the Gaana language list into a display name, an English name and a default
 * flag. GaanaConfig reads nameEng and isDefault right after readFrom to build its joined names
 * string and its default language.
 */
package com.ixvevel.np.data.model.gaana

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel
import java.io.IOException

class GaanaLanguage : JsonModel {

    var name: String? = null
        private set
    var nameEng: String? = null
        private set
    var isDefault: Boolean = false
        private set

    @Throws(IOException::class)
    override fun readFrom(reader: JsonReader): GaanaLanguage {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()

            val token = reader.peek()
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "name" -> {
                    this.name = reader.nextString()
                }

                "default" -> {
                    // The flag is read as a string, and only exactly "true" sets it; "True", "1"
                    // or "yes" leave it false.
                    this.isDefault = "true" == reader.nextString()

                }

                "nameEng" -> {
                    this.nameEng = reader.nextString()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
