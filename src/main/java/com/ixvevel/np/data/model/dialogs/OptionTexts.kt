/*
 * Reads the option dialog's labels from one JSON object into read-only strings. Each known key is
 * read with nextString, while null values and unknown keys are skipped so the reader stays
 * positioned on the next name.
 */
package com.ixvevel.np.data.model.dialogs

import android.util.JsonReader
import android.util.JsonToken

import com.ixvevel.np.data.model.JsonModel

class OptionTexts : JsonModel {
    var optionDialogText: String? = null
        private set
    var pipSettingTitleText: String? = null
        private set
    var pipSettingText: String? = null
        private set
    var submitText: String? = null
        private set
    var cancelText: String? = null
        private set

    override fun readFrom(reader: JsonReader): OptionTexts {
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            // A null leaves the matching text null, just as an absent key does, so the two cases
            // can't be told apart afterwards.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (key) {
                "submitText" -> submitText = reader.nextString()
                "optionDialogText" -> optionDialogText = reader.nextString()
                "pipSettingTitleText" -> pipSettingTitleText = reader.nextString()
                "pipSettingText" -> pipSettingText = reader.nextString()
                "cancelText" -> cancelText = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
