/*
 * Converts Action_Buttons to and from JSON objects. fromJson walks the object's keys, matching
 * each one against options by index and keeping values in locals, then builds the object after
 * endObject. toJson always writes btnUrl first, then btnText.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class Action_ButtonsJsonAdapter(moshi: Moshi) : JsonAdapter<Action_Buttons>() {
    /**
     * selectName returns a key's position in this list, so 0 means btnUrl and 1 means btnText,
     * matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("btnUrl", "btnText")

    private val nullableStringAdapter: JsonAdapter<String?> =
          moshi.adapter(String::class.java, emptySet(), "btnUrl")

    private val stringAdapter: JsonAdapter<String> =
          moshi.adapter(String::class.java, emptySet(), "btnText")

    public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("Action_Buttons").append(')')
    }

    public override fun fromJson(reader: JsonReader): Action_Buttons {
      var btnUrl: String? = null
      var btnText: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> btnUrl = nullableStringAdapter.fromJson(reader)
          // An explicit null, as in {"btnText":null}, fails here; a repeated key just overwrites
          // the earlier value.
          1 -> btnText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("btnText",
              "btnText", reader)
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      return Action_Buttons(
          btnUrl = btnUrl,
          btnText = btnText ?: throw Util.missingProperty("btnText", "btnText", reader)
      )
    }

    public override fun toJson(writer: JsonWriter, value_: Action_Buttons?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("btnUrl")
      // The btnUrl key is written even when its value is null.
      nullableStringAdapter.toJson(writer, value_.btnUrl)
      writer.name("btnText")
      stringAdapter.toJson(writer, value_.btnText)
      writer.endObject()
    }
  }
