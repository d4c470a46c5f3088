/*
 * Converts GrxRichPayLoadResponse to and from JSON objects with Moshi, one field at a time. The
 * constructor asks the given Moshi once for a child adapter per distinct value type and reuses
 * them on every call, so the string fields share two adapters split by nullability. fromJson
 * matches each key against the options table, collects values in local variables, and builds the
 * response only after the object closes, so the required-field checks happen at the end. toJson
 * writes every field in a fixed order under the same keys, and the richCarousals property is
 * stored under "carousel" in both directions.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
class GrxRichPayLoadResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GrxRichPayLoadResponse>() {
  /**
   * Key order matters: selectName returns a key's position in this list, and the when branches in
   * fromJson depend on those indexes, so adding or reordering keys means renumbering those
   * branches. Index 18, "carousel", fills the richCarousals property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "summary", "deeplink",
      "image", "notificationId", "notificationIdInt", "notificationbindingid", "audioUrl",
      "videoUrl", "notificationType", "notificationView", "projectId", "action_buttons",
      "channelId", "channelName", "customParams", "timeBound", "style", "carousel")

  /**
   * One adapter serves every optional string field, not just title; the name passed only labels
   * Moshi's lookup errors.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "title")

  /**
   * Used for notificationId and projectId, whose values must be non-null strings; fromJson treats
   * a JSON null for either as an error.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "notificationId")

  /**
   * Primitive int adapter for notificationIdInt, which must be present and non-null for fromJson
   * to succeed.
   */
  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "notificationIdInt")

  /**
   * Boxed Int so that notificationbindingid may be null or absent.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "notificationbindingid")

  /**
   * Built from a parameterized List<Action_Buttons> type, so the given Moshi must be able to
   * supply an adapter for Action_Buttons when this class is constructed.
   */
  private val nullableListOfAction_ButtonsAdapter:
      JsonAdapter<List<Action_Buttons>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Action_Buttons::class.java),
      emptySet(), "action_buttons")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "timeBound")

  private val nullableStyleAdapter: JsonAdapter<Style?> =
      moshi.adapter(Style::class.java, emptySet(), "style")

  /**
   * Reads and writes the "carousel" key; "richCarousals" here is only the property name used in
   * error messages.
   */
  private val nullableListOfRichCarousalAdapter:
      JsonAdapter<List<RichCarousal>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RichCarousal::class.java),
      emptySet(), "richCarousals")

  /**
   * Capacity 44 is exactly the length of the resulting text: 21 + 22 + 1 characters.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("GrxRichPayLoadResponse").append(')')
  }

  /**
   * Locals start as null, so after the loop null means the key was absent or held JSON null; for
   * the three required fields only absence can leave null, because a present null has already
   * thrown.
   */
  override fun fromJson(reader: JsonReader): GrxRichPayLoadResponse {
      var title: String? = null
      var summary: String? = null
      var deeplink: String? = null
      var image: String? = null
      var notificationId: String? = null
      var notificationIdInt: Int? = null
      var notificationbindingid: Int? = null
      var audioUrl: String? = null
      var videoUrl: String? = null
      var notificationType: String? = null
      var notificationView: String? = null
      var projectId: String? = null
      var action_buttons: List<Action_Buttons>? = null
      var channelId: String? = null
      var channelName: String? = null
      var customParams: String? = null
      var timeBound: Boolean? = null
      var style: Style? = null
      var richCarousals: List<RichCarousal>? = null
      reader.beginObject()
      while (reader.hasNext()) {
          // Keys not in options return -1 and are skipped with their values; a repeated key is
          // read again and its last value wins.
          when (reader.selectName(options)) {
              0 -> title = nullableStringAdapter.fromJson(reader)
              1 -> summary = nullableStringAdapter.fromJson(reader)
              2 -> deeplink = nullableStringAdapter.fromJson(reader)
              3 -> image = nullableStringAdapter.fromJson(reader)
              // A present key holding JSON null fails here, before the object is finished, with
              // the reader's path; notificationIdInt and projectId behave the same way.
              4 -> notificationId =
                  stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notificationId",
                  "notificationId", reader)
              5 -> notificationIdInt =
                  intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notificationIdInt",
                  "notificationIdInt", reader)
              6 -> notificationbindingid = nullableIntAdapter.fromJson(reader)
              7 -> audioUrl = nullableStringAdapter.fromJson(reader)
              8 -> videoUrl = nullableStringAdapter.fromJson(reader)
              9 -> notificationType = nullableStringAdapter.fromJson(reader)
              10 -> notificationView = nullableStringAdapter.fromJson(reader)
              11 -> projectId =
                  stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("projectId",
                  "projectId", reader)
              12 -> action_buttons = nullableListOfAction_ButtonsAdapter.fromJson(reader)
              13 -> channelId = nullableStringAdapter.fromJson(reader)
              14 -> channelName = nullableStringAdapter.fromJson(reader)
              15 -> customParams = nullableStringAdapter.fromJson(reader)
              16 -> timeBound = nullableBooleanAdapter.fromJson(reader)
              17 -> style = nullableStyleAdapter.fromJson(reader)
              18 -> richCarousals = nullableListOfRichCarousalAdapter.fromJson(reader)
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      // Because the missing-property checks run after this point, a required key may appear
      // anywhere in the object.
      reader.endObject()
      // Example: {"notificationId":"7","projectId":"p"} throws missingProperty for
      // notificationIdInt; adding "notificationIdInt":3 yields a response with every other field
      // null.
      return GrxRichPayLoadResponse(
          title = title,
          summary = summary,
          deeplink = deeplink,
          image = image,
          notificationId = notificationId ?: throw Util.missingProperty("notificationId",
              "notificationId", reader),
          notificationIdInt = notificationIdInt ?: throw Util.missingProperty("notificationIdInt",
              "notificationIdInt", reader),
          notificationbindingid = notificationbindingid,
          audioUrl = audioUrl,
          videoUrl = videoUrl,
          notificationType = notificationType,
          notificationView = notificationView,
          projectId = projectId ?: throw Util.missingProperty("projectId", "projectId",
              reader),
          action_buttons = action_buttons,
          channelId = channelId,
          channelName = channelName,
          customParams = customParams,
          timeBound = timeBound,
          style = style,
          richCarousals = richCarousals
      )
  }

  /**
   * Every property is written, including null ones; whether those keys appear in the output
   * depends on the writer's null-serialization setting.
   */
  override fun toJson(writer: JsonWriter, GrxRichPayLoadResponse: GrxRichPayLoadResponse?) {
      if (GrxRichPayLoadResponse == null) {
          // Refuses a null response rather than writing JSON null; callers that need that must
          // wrap this adapter with nullSafe().
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("title")
      nullableStringAdapter.toJson(writer, GrxRichPayLoadResponse.title)
      writer.name("summary")
      nullableStringAdapter.toJson(writer, GrxRichPayLoadResponse.summary)
      writer.name("deeplink")
      nullableStringAdapter.toJson(writer, GrxRichPayLoadResponse.deeplink)
      writer.name("image")
      nullableStringAdapter.toJson(writer, GrxRichPayLoadResponse.image)
      writer.name("notificationId")
      stringAdapter.toJson(writer, GrxRichPayLoadResponse.notificationId)
      writer.name("notificationIdInt")
      intAdapter.toJson(writer, GrxRichPayLoadResponse.notificationIdInt)
      writer.name("notificationbindingid")
      nullableIntAdapter.toJson(writer, GrxRichPayLoadResponse.notificationbindingid)
      writer.name("audioUrl")
      nullableStringAdapter.toJson(writer, GrxRichPayLoadResponse.audioUrl)
      writer.name("videoUrl")
      nullableStringAdapter.toJson(writer, GrxRichPayLoadResponse.videoUrl)
      writer.name("notificationType")
      nullableStringAdapter.toJson(writer, GrxRichPayLoadResponse.notificationType)
      writer.name("notificationView")
      nullableStringAdapter.toJson(writer, GrxRichPayLoadResponse.notificationView)
      writer.name("projectId")
      stringAdapter.toJson(writer, GrxRichPayLoadResponse.projectId)
      writer.name("action_buttons")
      nullableListOfAction_ButtonsAdapter.toJson(writer,
          GrxRichPayLoadResponse.action_buttons)
      writer.name("channelId")
      nullableStringAdapter.toJson(writer, GrxRichPayLoadResponse.channelId)
      writer.name("channelName")
      nullableStringAdapter.toJson(writer, GrxRichPayLoadResponse.channelName)
      writer.name("customParams")
      nullableStringAdapter.toJson(writer, GrxRichPayLoadResponse.customParams)
      writer.name("timeBound")
      nullableBooleanAdapter.toJson(writer, GrxRichPayLoadResponse.timeBound)
      writer.name("style")
      nullableStyleAdapter.toJson(writer, GrxRichPayLoadResponse.style)
      // Written under "carousel", the same key that fromJson reads, so the output reads back into
      // richCarousals.
      writer.name("carousel")
      nullableListOfRichCarousalAdapter.toJson(writer,
          GrxRichPayLoadResponse.richCarousals)
      writer.endObject()
  }
}
