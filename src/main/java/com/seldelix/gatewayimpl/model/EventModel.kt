/*
 * Decodes each stored entry as UTF-8, parses it with a fresh Gson per call, and keeps only the
 * entries that yield an object.
 */
package com.seldelix.gatewayimpl.model

import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * A batch of queued events read back from their stored bytes, ready to be sent as a JSON array.
 */
class EventModel(val dataList: List<JsonObject>) {

    companion object {
        /**
         * Entries that are not valid JSON objects are skipped; null when nothing could be read.
         */
        @JvmStatic
        fun transformByteArrayToEventModel(events: List<ByteArray>): EventModel? {
            val gson = Gson()
            val list = events.mapNotNull {
                try {
                    // An entry that fails to parse as an object is dropped. With three entries and
                    // one malformed, the model holds two.
                    gson.fromJson(String(it, Charsets.UTF_8), JsonObject::class.java)
                } catch (e: Exception) {
                    null
                }
            }
            return if (list.isEmpty()) null else EventModel(list)
        }
    }
}
