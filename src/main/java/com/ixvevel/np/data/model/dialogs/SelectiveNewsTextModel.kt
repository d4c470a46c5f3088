/*
 * Reads the section-selection screen's texts and item limits from one JSON object, starting from
 * built-in defaults for the toasts and limits. Null values, empty keys and unknown keys are
 * skipped, so in each of those cases the default is kept.
 */
package com.ixvevel.np.data.model.dialogs

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken

import com.ixvevel.np.data.model.JsonModel

class SelectiveNewsTextModel : JsonModel {
    var selectionTitle: String? = null
        private set
    var changeDone: String? = null
        private set
    var sections: String? = null
        private set
    var selectionDescription: String? = null
        private set
    var settingsChange: String? = null
        private set
    var change: String? = null
        private set
    var latest: String? = null
        private set
    var minItemToast: String = "Please select min 1 item"
        private set
    var maxItemToast: String = "Please select max 8 item"
        private set
    /**
     * Defaults to 3, and maxItems to 8, when the key is absent; readFrom checks no relation
     * between the two.
     */
    var minItems: Int = 3
        private set
    var maxItems: Int = 8
        private set

    override fun readFrom(reader: JsonReader): SelectiveNewsTextModel {
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            if (reader.peek() == JsonToken.NULL || TextUtils.isEmpty(key)) {
                reader.skipValue()
                continue
            }
            // minItems and maxItems go through toInt: a JSON number like 4 arrives as the text "4"
            // and parses, but "4.0" or words throw NumberFormatException and end the parse.
            when (key) {
                "selectionTitle" -> selectionTitle = reader.nextString()
                "changeDone" -> changeDone = reader.nextString()
                "minItems" -> minItems = reader.nextString().toInt()
                "change" -> change = reader.nextString()
                "latest" -> latest = reader.nextString()
                "maxItems" -> maxItems = reader.nextString().toInt()
                "maxItemToast" -> maxItemToast = reader.nextString()
                "sections" -> sections = reader.nextString()
                "selectionDescription" -> selectionDescription = reader.nextString()
                "minItemToast" -> minItemToast = reader.nextString()
                "settingsChange" -> settingsChange = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
