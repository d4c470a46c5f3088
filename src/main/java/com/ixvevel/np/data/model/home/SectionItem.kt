/*
 * Parses one section entry from a JSON object, or builds it from plain display and section names,
 * and exposes a name::code key; after readFrom, code and name are never null.
 */
package com.ixvevel.np.data.model.home

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel

class SectionItem : JsonModel {
    var name: String? = null
        private set
    var code: String? = null
        private set
    var defaultUrl: String? = null
        private set
    var msid: String? = null
        private set
    /**
     * Built from the current values, e.g. name "Sports" and code "sports" give "Sports::sports";
     * before readFrom or initialize it reads "null::null".
     */
    val key: String
        get() = "$name::$code"
    var index: Int = 0
        private set

    override fun readFrom(reader: JsonReader): SectionItem {
        reader.beginObject()
        while (reader.hasNext()) {
            val n = reader.nextName()
            // A JSON null is skipped, so the field keeps its earlier value.
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Two keys feed each of name and code; if both appear, the later one wins.
            when (n) {
                "displayName", "name" -> name = reader.nextString()
                "sectionNameEnglish", "codeName" -> code = reader.nextString()
                "defaulturl" -> defaultUrl = reader.nextString()
                "msid" -> msid = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        if (code == null) code = ""
        if (name == null) name = ""
        // Both are blanked to "" first so ContentUtils.firstNonEmpty gets non-null arguments, with
        // name offered after code.
        code = ContentUtils.firstNonEmpty(code, name)
        return this
    }
    fun initialize(displayName: String?, sectionName: String?) {
        this.name = ContentUtils.firstNonEmpty(displayName, "")
        this.code = ContentUtils.firstNonEmpty(sectionName, displayName, "")
    }
    fun setIndex(idx: Int) {
        this.index = idx
    }
}
