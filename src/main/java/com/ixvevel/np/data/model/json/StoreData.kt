/*
 * Parses a store page JSON object into a headline, a brands block, a disclaimer block and a
 * top-level list of offer items. The brands block holds a logo title and a list of brand items;
 * the disclaimer holds a headline, story and cap. The url config in context is handed to every
 * OfferItem and BrandItem as it is created, so it must be set before readFrom is called. Each
 * nested object is read with the same loop: take the name, skip nulls, dispatch by key and skip
 * unknown keys.
 */
package com.ixvevel.np.data.model.json

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.config.UrlConfig

class StoreData : JsonModel {

    /**
     * Read when each item is created; changing it after readFrom does not affect items already
     * built.
     */
    var context: UrlConfig? = null
    val items = ArrayList<OfferItem>()
    val brands = ArrayList<BrandItem>()
    var headline: String? = null
        private set
    var logoTitle: String? = null
        private set
    var disclaimerHeadline: String? = null
        private set
    var disclaimerStory: String? = null
        private set
    var disclaimerCap: String? = null
        private set

    override fun readFrom(reader: JsonReader): JsonModel {
        // Clearing here means a second readFrom replaces both lists. The string fields are not
        // reset, so they keep old values when a key is absent or null.
        items.clear()
        brands.clear()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // The token type is kept so the brands and disclaimer cases can check for an object
            // and skip any other kind of value.
            val peek = reader.peek()
            if (peek == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "hl" -> this.headline = reader.nextString()
                "brands" -> if (peek == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val sugarKey = reader.nextName()
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue()
                            continue
                        }
                        when (sugarKey) {
                            "logotitle" -> logoTitle = reader.nextString()
                            "items" -> {
                                reader.beginArray()
                                while (reader.hasNext()) {
                                    brands.add(BrandItem(context).readFrom(reader))
                                }
                                reader.endArray()
                            }
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                } else {
                    reader.skipValue()
                }
                "disclaimer" -> if (peek == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val sugarKey = reader.nextName()
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue()
                            continue
                        }
                        when (sugarKey) {
                            "hl" -> this.disclaimerHeadline = reader.nextString()
                            "story" -> this.disclaimerStory = reader.nextString()
                            "cap" -> this.disclaimerCap = reader.nextString()
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                } else {
                    reader.skipValue()
                }
                "items" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        items.add(OfferItem(context).readFrom(reader))
                    }
                    reader.endArray()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Called once the whole object has been read; in this class finishTitle has an empty body.
        finishTitle()
        return this
    }

    override fun finishTitle() {

    }
}
