/*
 * Parses the popular-content reply into a URL and a filtered list of SectionItem entries. Each
 * entry is read by SectionItem.readFrom and kept only when isValidSection accepts it.
 * isSectionsEmpty reports whether any section passed the filter, so it reflects the filtered list
 * rather than the length of the raw array.
 */
package com.ixvevel.np.data.model.popular

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.section.SectionItem
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class PopularResponse : JsonModel {

    val sections = ArrayList<SectionItem>()

    var popularUrl: String? = null
        private set

    /**
     * A section is kept if it has a default URL, or if it has both an ad category field and an ad
     * slot name. For example, an item with no URL and a category but no slot name is dropped.
     */
    private fun isValidSection(item: SectionItem): Boolean {
        return (!TextUtils.isEmpty(item.defaultUrl) ||
                (!TextUtils.isEmpty(item.adCategoryField)
                        && !TextUtils.isEmpty(item.adSlotName)))
    }

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): JsonModel {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "popularUrl" -> {
                    this.popularUrl = reader.nextString()
                }

                "sections" -> {
                    // The list is cleared before the type check. A non-array "sections" value
                    // therefore leaves it empty, and a repeated key keeps only the last array.
                    sections.clear()
                    // This reuses the token peeked right after the name, which is still the token
                    // of the current value.
                    if (token == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            val item = SectionItem().readFrom(reader)
                            if (isValidSection(item)) {
                                sections.add(item)
                            }
                        }

                        reader.endArray()
                    } else {
                        reader.skipValue()
                    }
                }
                else -> {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return this
    }

    val isSectionsEmpty: Boolean
        get() = sections.size == 0
}
