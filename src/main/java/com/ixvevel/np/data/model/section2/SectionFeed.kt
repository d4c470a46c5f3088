/*
 * Parses a section's items array into FeedItem objects and orders them into one list, with content
 * entries first and the remaining entries after them. configure must run before readFrom, because
 * the UrlConfig, the ads flag and the two id sets it stores are read while each item is parsed.
 * Entries whose typeCode is "ad" are dropped when ads are disabled. Every other entry lands in
 * either contentItems or adItems, and the final items list and adPosition are built from those two
 * lists.
 */
package com.ixvevel.np.data.model.section2

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.config.UrlConfig
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * loaded data of a section
 * {
 * "items": [story item object] <----
 * }
 */
class SectionFeed : JsonModel {
    val items = ArrayList<FeedItem>()
    private val contentItems = ArrayList<FeedItem>()

    /**
     * index of 1st add in ads zone
     */
    var adPosition: Int = 0
        private set

    private var context: UrlConfig? = null

    private var adsEnabled = true
    private var currentIds: Set<String> = HashSet()
    private var previousIds: Set<String> = HashSet()

    private val adItems = ArrayList<FeedItem>()

    private fun addAdItem(si: FeedItem) {
        if (adItems.size > 0) {
            if ("ad" != adItems[adItems.size - 1].typeCode) {
                adItems.add(si)
                return
            }
        }
        contentItems.add(si)
    }

    private fun addContentItem(si: FeedItem) {
        if (currentIds.contains(si.itemId) || previousIds.contains(si.itemId)) {
            contentItems.add(si)
            return
        }
        adItems.add(si)
    }

    fun configure(context: UrlConfig?, adsEnabled: Boolean, currentIds: Set<String>, previousIds: Set<String>) {
        this.context = context
        this.adsEnabled = adsEnabled
        this.currentIds = currentIds
        this.previousIds = previousIds
    }

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): JsonModel {
        var si: FeedItem
        // All three lists are cleared first so that a reused instance does not mix two loads; the
        // context and id sets are kept from configure.
        items.clear()
        contentItems.clear()
        adItems.clear()

        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
            } else if ("items" == name) {
                reader.beginArray()
                while (reader.hasNext()) {
                    si = FeedItem(context).readFrom(reader)
                    if ("ad" == si.typeCode) {
                        if (adsEnabled) {
                            addAdItem(si)
                        }// else tn = ad will be ignored
                    } else {
                        addContentItem(si)

                    }
                }
                reader.endArray()
            } else {
                reader.skipValue()
            }
        }

        items.addAll(contentItems)
        items.addAll(adItems)
        // For example, 5 content and 2 ad entries give 5, the first index after the content; 5
        // content and no ad entries give 4, the last content index; an empty feed gives -1.
        adPosition = if (adItems.size > 0) {
            contentItems.size
        } else {
            contentItems.size - 1
        }

        reader.endObject()
        return this
    }
}
