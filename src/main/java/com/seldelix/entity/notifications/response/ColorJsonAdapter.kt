/*
 * Converts Color to and from a JSON object with the single key value. fromJson keeps only that key
 * and skips any other, and toJson writes it back alone.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class ColorJsonAdapter(moshi: Moshi) : JsonAdapter<Color>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val nullableStringAdapter: JsonAdapter<String?> =
          moshi.adapter(String::class.java, emptySet(), "value")

    public override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Color").append(')')
    }

    public override fun fromJson(reader: JsonReader): Color {
      // Stays null when the key is absent or null, so {} and {"value":null} both give Color(null).
      var value_: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
        // Any other key yields -1 and is skipped together with its value, so unknown fields do not
        // fail the read.
        when (reader.selectName(options)) {
          0 -> value_ = nullableStringAdapter.fromJson(reader)
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      return Color(
          value = value_
      )
    }

    public override fun toJson(writer: JsonWriter, value_: Color?) {
      // A null Color is refused; callers must wrap the adapter with nullSafe() to write JSON null.
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("value")
      nullableStringAdapter.toJson(writer, value_.value)
      writer.endObject()
    }
  }
