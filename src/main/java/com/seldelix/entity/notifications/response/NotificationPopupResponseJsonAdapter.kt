/*
 * Converts NotificationPopupResponse to and from JSON with Moshi, one key at a time. The
 * constructor asks the Moshi instance for one adapter per property type, and fromJson and toJson
 * reuse these for every field of that type. fromJson walks the object, matches each key against a
 * fixed option list, and builds the result once the object closes. toJson writes all ten keys in
 * the same order.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificationPopupResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<NotificationPopupResponse>() {
  /**
   * Position in this list is the index selectName returns, and the when branches in fromJson
   * depend on it, so reordering or inserting names here needs the branches renumbered.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "enabled", "template", "title", "message",
    "allowBtn", "laterBtn", "notificationIconLink",
    "promptRepeat", "laterPromptRepeat", "backgroundColor"
  )

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
    Boolean::class.javaObjectType,
    emptySet(), "enabled"
  )

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
    String::class.java,
    emptySet(), "template"
  )

  /**
   * Shared by title, message, allowBtn, laterBtn and notificationIconLink; the field name passed
   * is only the first of them.
   */
  private val nullableTextAndColorAdapter: JsonAdapter<TextAndColor?> =
    moshi.adapter(TextAndColor::class.java, emptySet(), "title")


  private val nullableTimeAndUnitAdapter: JsonAdapter<TimeAndUnit?> =
    moshi.adapter(TimeAndUnit::class.java, emptySet(), "promptRepeat")

  private val nullableColorAdapter: JsonAdapter<Color?> =
    moshi.adapter(Color::class.java, emptySet(), "backgroundColor")

  override fun toString(): String {
    return "GeneratedJsonAdapter(NotificationPopupResponse)"
  }

  override fun fromJson(reader: JsonReader): NotificationPopupResponse {
    reader.beginObject()
    var enabled: Boolean? = null
    var template: String? = null
    var title: TextAndColor? = null
    var message: TextAndColor? = null
    var allowBtn: TextAndColor? = null
    var laterBtn: TextAndColor? = null
    var notificationIconLink: TextAndColor? = null
    var promptRepeat: TimeAndUnit? = null
    var laterPromptRepeat: TimeAndUnit? = null
    var backgroundColor: Color? = null

    // A repeated key overwrites the earlier value, and a key never seen stays null; e.g.
    // {"enabled":true,"x":1} gives enabled = true, skips x, and leaves all other fields null.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> enabled = nullableBooleanAdapter.fromJson(reader)
        1 -> template = nullableStringAdapter.fromJson(reader)
        2 -> title = nullableTextAndColorAdapter.fromJson(reader)
        3 -> message = nullableTextAndColorAdapter.fromJson(reader)
        4 -> allowBtn = nullableTextAndColorAdapter.fromJson(reader)
        5 -> laterBtn = nullableTextAndColorAdapter.fromJson(reader)
        6 -> notificationIconLink = nullableTextAndColorAdapter.fromJson(reader)
        7 -> promptRepeat = nullableTimeAndUnitAdapter.fromJson(reader)
        8 -> laterPromptRepeat = nullableTimeAndUnitAdapter.fromJson(reader)
        9 -> backgroundColor = nullableColorAdapter.fromJson(reader)
        -1 -> {
          // Unknown keys get -1; both the name and the value must be consumed so the reader is
          // positioned at the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace so the caller's reader is left just after this object.
    reader.endObject()
    return NotificationPopupResponse(
      enabled = enabled,
      template = template,
      title = title,
      message = message,
      allowBtn = allowBtn,
      laterBtn = laterBtn,
      notificationIconLink = notificationIconLink,
      promptRepeat = promptRepeat,
      laterPromptRepeat = laterPromptRepeat,
      backgroundColor = backgroundColor
    )
  }

  /**
   * Rejects a null value outright; each property is then written under its name through its shared
   * adapter, null properties included.
   */
  override fun toJson(writer: JsonWriter, value: NotificationPopupResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("enabled")
    nullableBooleanAdapter.toJson(writer, value.enabled)
    writer.name("template")
    nullableStringAdapter.toJson(writer, value.template)
    writer.name("title")
    nullableTextAndColorAdapter.toJson(writer, value.title)
    writer.name("message")
    nullableTextAndColorAdapter.toJson(writer, value.message)
    writer.name("allowBtn")
    nullableTextAndColorAdapter.toJson(writer, value.allowBtn)
    writer.name("laterBtn")
    nullableTextAndColorAdapter.toJson(writer, value.laterBtn)
    writer.name("notificationIconLink")
    nullableTextAndColorAdapter.toJson(writer, value.notificationIconLink)
    writer.name("promptRepeat")
    nullableTimeAndUnitAdapter.toJson(writer, value.promptRepeat)
    writer.name("laterPromptRepeat")
    nullableTimeAndUnitAdapter.toJson(writer, value.laterPromptRepeat)
    writer.name("backgroundColor")
    nullableColorAdapter.toJson(writer, value.backgroundColor)
    writer.endObject()
  }
}
