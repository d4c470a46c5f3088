/*
 * Parses a response that wraps one feed item under "data". The item is built with the UrlConfig
 * from setConfig, its type is rewritten when needed, and it is stored only if it has a title and a
 * uid. The rewrite runs before that check, so a rejected item is also rewritten but never stored.
 * Every other key and a null "data" are skipped. If "data" appears twice, the last acceptable item
 * wins.
 */
package com.ixvevel.np.data.model.widget

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken

import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.config.UrlConfig
import com.ixvevel.np.data.model.feed.FeedItem

class ItemResponse : JsonModel {
    /**
     * Set this with setConfig before readFrom, because it is handed to FeedItem while "data" is
     * parsed.
     */
    private var config: UrlConfig? = null

    /**
     * Readable from outside but set only in readFrom; stays null when no acceptable item was read.
     */
    var data: FeedItem? = null
        private set

    override fun readFrom(reader: JsonReader): ItemResponse {
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            // skipValue consumes the null so the loop moves on to the next name, and data keeps
            // its earlier value.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            if ("data" == key) {
                // config is read at this moment, so setConfig after readFrom has no effect on this
                // item.
                val item = FeedItem(config).readFrom(reader)
                item.apply {
                    // An item whose type is 0 is changed to type 3 and flagged isOverride.
                    if (type == 0) {
                        type = 3
                        isOverride = true
                    }
                }
                // Only items with both a title and a uid are kept
                if (!TextUtils.isEmpty(item.title)
                    && !TextUtils.isEmpty(item.uid)
                ) {
                    // When the check fails, data keeps its earlier value, which is null on a first
                    // read.
                    data = item
                }
            } else {
                // Unknown keys are consumed whole, nested values included.
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }

    fun setConfig(config: UrlConfig?) {
        this.config = config
    }
}
