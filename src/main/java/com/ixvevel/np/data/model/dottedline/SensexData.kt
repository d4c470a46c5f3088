/*
 * Collects market quotes from a JSON object whose keys name each quote, sorting them into indexes
 * and commodities as SensexItem objects. The nifty and sensex lookups search both lists by feed
 * key, and the has-methods report which lists are non-empty. readFrom never sets updatedAt; only
 * setUpdatedAt does, from an epoch value.
 */
package com.ixvevel.np.data.model.dottedline

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel
import java.io.IOException

@Suppress("unused")
class SensexData : JsonModel {
    val indexes: ArrayList<SensexItem> = ArrayList()
    val commodities: ArrayList<SensexItem> = ArrayList()

    var updatedAt: String? = null
        private set

    /** Raw bytes of the cached response the quotes were read from. */
    var source: ByteArray? = null

    // Helper
    private fun formatTime(epoch: Long): String {
        // Appends " hrs IST" to the text ContentUtils.formatTime gives for the pattern "dd MMM
        // yyyy, HHmm".
        return ContentUtils.formatTime("dd MMM yyyy, HHmm", epoch) + " hrs IST"
    }

    /**
     * Searches indexes before commodities and returns the first item whose feedKey matches
     * ignoring case, or null if none does.
     */
    private fun findQuote(key: String): SensexItem? {
        if (indexes.size > 0) {
            for (item in indexes) {
                if (item.feedKey.equals(key, ignoreCase = true)) {
                    return item
                }
            }
        }
        if (commodities.size > 0) {
            for (item in commodities) {
                if (item.feedKey.equals(key, ignoreCase = true)) {
                    return item
                }
            }
        }
        return null
    }

    val nifty: SensexItem?
        get() = findQuote("nifty")

    val sensex: SensexItem?
        get() = findQuote("sensex")

    fun hasCommodities(): Boolean {
        return commodities.size > 0
    }

    fun hasIndexes(): Boolean {
        return indexes.size > 0
    }

    fun hasAny(): Boolean {
        return hasIndexes() || hasCommodities()
    }

    @Suppress("unused")
    fun setUpdatedAt(epoch: Long) {
        this.updatedAt = formatTime(epoch)
    }

    @Throws(IOException::class)
    override fun readFrom(reader: JsonReader): JsonModel {
        // Both lists are emptied first, so reading a new response replaces earlier quotes instead
        // of adding duplicates.
        indexes.clear()
        commodities.clear()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Membership is tested with String.contains on the comma-joined names, and the key
            // itself becomes the new item's feedKey.
            if ("sensex,nifty,USD/INR".contains(name)) {
                indexes.add(SensexItem(name).readFrom(reader))
            } else if ("gold,silver".contains(name)) {
                commodities.add(SensexItem(name).readFrom(reader))
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
