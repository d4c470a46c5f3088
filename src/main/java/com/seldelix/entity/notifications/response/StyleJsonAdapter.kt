/*
 * Converts Style to and from JSON with Moshi's streaming reader and writer, using one String
 * adapter for the optional fields and one for the required type. fromJson gathers values into
 * nullable locals as keys arrive and skips unknown keys. It then builds the Style after endObject
 * and fails with JsonDataException when type is null or absent. toJson writes the three keys in a
 * fixed order.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StyleJsonAdapter(moshi: Moshi) : JsonAdapter<Style>() {

    private val options: JsonReader.Options = JsonReader.Options
        .of("bigPictureUrl", "type", "summary")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "bigPictureUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")

    override fun toString(): String = "GeneratedJsonAdapter(Style)"

    override fun fromJson(reader: JsonReader): Style {
        var bigPictureUrl: String? = null
        var type: String? = null
        // The JSON key is "summary" but the Style property is summaryText, so this local connects
        // the two names, and toJson maps them back the other way.
        var summary: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> bigPictureUrl = nullableStringAdapter.fromJson(reader)
                1 -> {
                    type = stringAdapter.fromJson(reader)
                    // For example, {"type":null} stops here, while {} gets past the loop and fails
                    // when the Style is built instead.
                    if (type == null) {
                        throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                    }
                }
                2 -> summary = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Style(
                bigPictureUrl = bigPictureUrl,
                type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
                summaryText = summary
        )
    }

    override fun toJson(writer: JsonWriter, value: Style?) {
        if (value == null) {
            throw NullPointerException("value was null")
        }
        writer.beginObject()
        writer.name("bigPictureUrl")
        nullableStringAdapter.toJson(writer, value.bigPictureUrl)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("summary")
        nullableStringAdapter.toJson(writer, value.summaryText)
        writer.endObject()
    }

}
