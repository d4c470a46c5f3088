/*
 * Reads a section object in three ways. The "tabs" array becomes SectionItem entries. The "items"
 * value is only checked for being an array. Every other key is handed to the embedded Topic
 * through parseField.
 */
package com.ixvevel.np.data.model.dottedline

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.section.SectionItem
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class Section : JsonModel {
    val tabs: ArrayList<SectionItem> = ArrayList()
    private var itemsPresent: Boolean = false
    var topic: Topic = Topic()
        private set

    val hasItems: Boolean
        get() = itemsPresent

    /**
     * Must be set before readFrom, because each parsed tab calls refreshUrls with it.
     */
    var sectionId: String? = null

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): Section {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            if ("tabs" == name) {
                reader.beginArray()
                // Clearing here makes a repeated "tabs" key replace the earlier list instead of
                // adding to it.
                tabs.clear()
                while (reader.hasNext()) {
                    val tab = SectionItem().readFrom(reader)
                    tab.refreshUrls(sectionId)
                    tabs.add(tab)
                }
                reader.endArray()
            } else if ("items" == name) {
                // The contents are skipped; hasItems is true only when "items" holds an array, and
                // an empty array still counts.
                itemsPresent = reader.peek() == JsonToken.BEGIN_ARRAY
                reader.skipValue()
            } else {
                topic.parseField(name, reader)
            }
        }
        reader.endObject()
        return this
    }
}
