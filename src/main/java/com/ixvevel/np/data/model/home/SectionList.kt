/*
 * Parses a JSON object with "popular" and "other" arrays into two lists of SectionItem and skips
 * any other key. Each array element is either an object handed to SectionItem.readFrom or a scalar
 * used as both display and section name through initialize. Items whose name ends up empty are
 * dropped. readFrom clears both lists first, so calling it again replaces rather than appends.
 */
package com.ixvevel.np.data.model.home

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class SectionList : JsonModel {
    val popular: MutableList<SectionItem> = mutableListOf()
    val other: MutableList<SectionItem> = mutableListOf()
    val isOtherEmpty: Boolean
        get() = other.isEmpty()

    override fun readFrom(reader: JsonReader): JsonModel {
        popular.clear()
        other.clear()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            if ("popular" == name) {
                if (reader.peek() === JsonToken.BEGIN_ARRAY) {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        var item : SectionItem
                        if(reader.peek() === JsonToken.BEGIN_OBJECT){
                            item = SectionItem().readFrom(reader)
                        }else {
                            // A scalar like "Cricket" yields name and code both "Cricket";
                            // Android's nextString accepts numbers as text but throws on a boolean
                            // or null element.
                            val value = reader.nextString()
                            item = SectionItem().apply {
                              this.initialize(value,value)
                            }
                        }
                        // TextUtils.isEmpty is true for null or "", so a blank scalar or an object
                        // without a usable name is not kept.
                        if (!TextUtils.isEmpty(item.name)) {
                            popular.add(item)
                        }

                    }
                    reader.endArray()
                } else {
                    // A non-array value, e.g. a single string, is skipped whole.
                    reader.skipValue()
                }
            } else if ("other" == name) {
                // Same parsing as the popular branch, filling other, whose emptiness isOtherEmpty
                // reports.
                if (reader.peek() === JsonToken.BEGIN_ARRAY) {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        var item : SectionItem
                        if(reader.peek() === JsonToken.BEGIN_OBJECT){
                            item = SectionItem().readFrom(reader)
                        }else {
                            val value = reader.nextString()
                            item = SectionItem().apply {
                                this.initialize(value,value)
                            }
                        }
                        if (!TextUtils.isEmpty(item.name)) {
                            other.add(item)
                        }
                    }
                    reader.endArray()
                } else {
                    reader.skipValue()
                }
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
