/*
 * Converts Action objects to and from JSON with Moshi's streaming reader and writer. fromJson
 * walks the object's keys and matches each one by position against a fixed option list. It decodes
 * each value with a String adapter taken from the Moshi instance and builds the Action only after
 * endObject, so a missing or null type fails with JsonDataException. toJson writes the three
 * properties in a fixed order.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ActionJsonAdapter(moshi: Moshi) : JsonAdapter<Action>() {
    /**
     * Positions in this list are the indices selectName returns: 0 is type, 1 is shareUrl and 2 is
     * shareMessage. Reordering it means reordering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options
        .of("type", "shareUrl", "shareMessage")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "shareUrl")

    override fun toString(): String = "GeneratedJsonAdapter(Action)"

    override fun fromJson(reader: JsonReader): Action {
        var type: String? = null
        var shareUrl: String? = null
        var shareMessage: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                    }
                }
                1 -> shareUrl = nullableStringAdapter.fromJson(reader)
                2 -> shareMessage = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName does not consume a key it does not know, so the name and then its
                    // value are skipped here; for example {"type":"a","x":1} yields Action("a",
                    // null, null).
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return Action(
                type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
                shareUrl = shareUrl,
                shareMessage = shareMessage
        )
    }

    override fun toJson(writer: JsonWriter, value: Action?) {
        if (value == null) {
            throw NullPointerException("value was null")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("shareUrl")
        nullableStringAdapter.toJson(writer, value.shareUrl)
        writer.name("shareMessage")
        nullableStringAdapter.toJson(writer, value.shareMessage)
        writer.endObject()
    }

}
