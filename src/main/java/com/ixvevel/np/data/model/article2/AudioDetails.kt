/*
 * Parses an audio item's JSON object into its agency, cd code and a derived byline. readFrom
 * streams the object's keys and keeps the primary and secondary author sub-objects in locals,
 * which the nested AuthorParser fills. After endObject, buildByline combines those authors with
 * the agency into byline. Null-valued and unknown keys are skipped, so absent fields stay null.
 */
package com.ixvevel.np.data.model.article2

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel

class AudioDetails : JsonModel {
    var agency: String? = null
        private set
    var byline: String? = null
        private set
    var cdCode: String? = null
        private set

    // Author names joined by " | ", followed by the agency on a new line.
    private fun buildByline(agency: String?, vararg autherInfos: AuthorParser?): String {
        // Authors that are null or have an empty display name are skipped before the join, so they
        // add no separator to the result.
        var author = ""
        if (autherInfos.isNotEmpty()) {
            for (info in autherInfos) {
                if (info != null && !TextUtils.isEmpty(info.displayName)) {
                    author = ContentUtils.joinNonEmpty(" | ", author, info.displayName)
                }
            }
        }
        return ContentUtils.joinNonEmpty("\n", author, agency)
    }

    override fun readFrom(reader: JsonReader): AudioDetails = apply {
        reader.beginObject()
        var primaryAuther: AuthorParser? = null
        var secondaryAuther: AuthorParser? = null
        while (reader.hasNext()) {
            val name = reader.nextName()
            // A JSON null has to be consumed with skipValue, because nextString or beginObject
            // would throw on it. The matching field then keeps whatever value it held before.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
            } else {
                when (name) {
                    "agency" -> agency = reader.nextString()
                    "primary" -> primaryAuther = AuthorParser().readFrom(reader)
                    "secondary" -> secondaryAuther = AuthorParser().readFrom(reader)
                    "cd" -> cdCode = reader.nextString()
                    else -> reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Built only after the whole object is read, so both authors and the agency are known
        // whatever order the keys arrive in.
        byline = buildByline(agency, primaryAuther, secondaryAuther)
    }

    private class AuthorParser : JsonModel {
        var displayName: String? = null
            private set

        override fun readFrom(reader: JsonReader): AuthorParser = apply {
            reader.beginObject()
            var label: String? = null
            var name: String? = null
            while (reader.hasNext()) {
                val key = reader.nextName()
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue()
                } else if (key == "name") {
                    name = reader.nextString()
                } else if (key == "label") {
                    label = reader.nextString()
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
            // Puts the label before the name with " : " between them. It is computed once the
            // author object has been fully consumed.
            displayName = ContentUtils.joinNonEmpty(" : ", label, name)
        }
    }
}
