/*
 * Reads the texts of a permission dialog from one JSON object: an overlay message and labels for
 * the yes and no buttons.
 */
package com.ixvevel.np.data.model.config

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class PermissionDialogConfig : JsonModel {
    var overlayPermissionText: String? = null
        private set

    private var permissionDialogYes: String? = null

    private var permissionDialogNo: String? = null

    /**
     * The button labels are stored privately and exposed only through these read-only getters, so
     * readFrom is the only way to change them.
     */
    val yesText: String? get() = permissionDialogYes

    val noText: String? get() = permissionDialogNo

    override fun readFrom(reader: JsonReader): PermissionDialogConfig {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            // A null value is skipped, which leaves the label null unless an earlier readFrom call
            // set it.
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "overLayPermissionText" -> overlayPermissionText = reader.nextString()
                "permissionDialogYes" -> permissionDialogYes = reader.nextString()
                "permissionDialogNo" -> permissionDialogNo = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }

}
