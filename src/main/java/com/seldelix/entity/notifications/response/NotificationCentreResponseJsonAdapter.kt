/*
 * Converts NotificationCentreResponse to and from a JSON object with two optional keys, payload
 * and cdate. fromJson skips unknown keys and accepts either key being absent or null, while toJson
 * always writes both keys in the same order.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificationCentreResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NotificationCentreResponse>() {
  /**
   * selectName returns 0 for payload and 1 for cdate, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("payload", "cdate")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "payload")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "cdate")

  /**
   * 48 is the exact length of the text: 21 + 26 + 1 characters.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("NotificationCentreResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): NotificationCentreResponse {
      var payload: String? = null
      var cdate: Long? = null
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              0 -> payload = nullableStringAdapter.fromJson(reader)
              // Boxed Long adapter, so a JSON null or a missing cdate leaves the value null.
              1 -> cdate = nullableLongAdapter.fromJson(reader)
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      return NotificationCentreResponse(
          payload = payload,
          cdate = cdate
      )
  }

  /**
   * A null response throws instead of writing JSON null; wrap this adapter with nullSafe() for
   * that.
   */
  override fun toJson(writer: JsonWriter, notificationCentreResponse: NotificationCentreResponse?) {
      if (notificationCentreResponse == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("payload")
      nullableStringAdapter.toJson(writer, notificationCentreResponse.payload)
      writer.name("cdate")
      nullableLongAdapter.toJson(writer, notificationCentreResponse.cdate)
      writer.endObject()
  }
}
