/*
 * Converts TimeAndUnit to and from a JSON object with the keys text and value, both read and
 * written through one nullable string adapter. Missing keys stay null and unknown keys are
 * skipped, so neither a missing nor an extra key causes an error; toJson always writes both keys.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TimeAndUnitJsonAdapter(moshi: Moshi) : JsonAdapter<TimeAndUnit>() {
    private val options: JsonReader.Options = JsonReader.Options.of("text", "value")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "text")

    override fun toString(): String = "GeneratedJsonAdapter(" + "TimeAndUnit" + ")"

    override fun fromJson(reader: JsonReader): TimeAndUnit {
        var text: String? = null
        var value: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for text, 1 for value and -1 for any other key, whose name and
            // value are then skipped.
            when (reader.selectName(options)) {
                0 -> {
                    text = nullableStringAdapter.fromJson(reader)
                }

                1 -> {
                    value = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example {"value":"5","x":1} gives TimeAndUnit(null, "5").
        return TimeAndUnit(
            text,
            value
        )
    }

    override fun toJson(writer: JsonWriter, value_: TimeAndUnit?) {
        // Optional TimeAndUnit values must be written through a nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)

        writer.name("value")
        nullableStringAdapter.toJson(writer, value_.value)

        writer.endObject()
    }
}
