/*
 * Converts TextAndColor to and from a JSON object with the keys text, value and bgCode, using one
 * nullable string adapter for all three. fromJson accepts keys in any order, leaves absent ones
 * null and skips unknown keys, so a missing field never causes an error; toJson writes all three
 * keys in fixed order.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TextAndColorJsonAdapter(moshi: Moshi) : JsonAdapter<TextAndColor>() {
    /**
     * Indices 0 to 2 returned by selectName follow this order and must match the when branches
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "value", "bgCode")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "text")

    override fun toString(): String = "GeneratedJsonAdapter(" + "TextAndColor" + ")"

    override fun fromJson(reader: JsonReader): TextAndColor {
        var text: String? = null
        var value: String? = null
        var bgCode: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    text = nullableStringAdapter.fromJson(reader)
                }

                1 -> {
                    value = nullableStringAdapter.fromJson(reader)
                }

                2 -> {
                    bgCode = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty object {} yields TextAndColor(null, null, null).
        return TextAndColor(
            text,
            value,
            bgCode
        )
    }

    override fun toJson(writer: JsonWriter, value_: TextAndColor?) {
        // Optional TextAndColor values must be written through a nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)

        writer.name("value")
        nullableStringAdapter.toJson(writer, value_.value)

        writer.name("bgCode")
        nullableStringAdapter.toJson(writer, value_.bgCode)

        writer.endObject()
    }
}
