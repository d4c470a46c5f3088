/*
 * Reads the items array of a section list response into SectionInfo objects and keeps in sections
 * only those that carry a non-empty default url.
 */
package com.ixvevel.np.data.model.section2

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * section list object
 * {
 * "items": [sibling object] <------
 * }
 */
class SectionList : JsonModel {
    val sections = ArrayList<SectionInfo>()

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): JsonModel {
        // Cleared at the start of each parse, so the list holds only entries from the latest read;
        // when items is null or missing, it ends up empty.
        sections.clear()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                //json null
                reader.skipValue()
                continue
            }
            if ("items" == name) {
                reader.beginArray()
                while (reader.hasNext()) {
                    val si = SectionInfo().readFrom(reader)
                    // Entries with a missing or empty defaulturl are still parsed in full, and
                    // then dropped.
                    if (!TextUtils.isEmpty(si.defaultUrl)) {
                        sections.add(si)
                    }
                }
                reader.endArray()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
