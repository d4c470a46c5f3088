/*
 * Stores the cube title, subtitle and setting texts, the exit dialog texts and one dismiss flag,
 * all read from a single JSON object by readFrom. Every field starts as null or false and changes
 * only when its key appears with a non-null value. Calling readFrom again overwrites only the keys
 * present in the new object.
 */
package com.ixvevel.np.data.model.config

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class CubeExitConfig : JsonModel {
    var settingText: String? = null
        private set

    var title: String? = null
        private set

    var subTitle: String? = null
        private set

    /**
     * Private, with the read-only isExitDialogToDismiss below as its only accessor, so only
     * readFrom can set it.
     */
    private var exitDialogToDismiss = false

    var exitDialogTitle: String? = null
        private set

    var exitDialogSubTitle: String? = null
        private set

    var yesText: String? = null
        private set

    var noText: String? = null
        private set

    val isExitDialogToDismiss: Boolean get() = exitDialogToDismiss

    override fun readFrom(reader: JsonReader): CubeExitConfig {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "cubeTitleText" -> title = reader.nextString()
                "cubeSubTitleText" -> subTitle = reader.nextString()
                "cubeSettingText" -> settingText = reader.nextString()
                "cubeExitDialogToDismiss" -> exitDialogToDismiss = "true" == reader.nextString()
                "cubeExitDialogTitle" -> exitDialogTitle = reader.nextString()
                "cubeExitDialogSubTitle" -> exitDialogSubTitle = reader.nextString()
                "cubeExitDialogYes" -> yesText = reader.nextString()
                "cubeExitDialogNo" -> noText = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }

}
