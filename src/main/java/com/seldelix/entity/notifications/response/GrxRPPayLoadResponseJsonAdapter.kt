/*
 * Converts GrxRPPayLoadResponse to and from JSON with Moshi. fromJson reads one JSON object,
 * matches each key against the options table by index, hands the value to a string or list
 * adapter, and collects the results in locals before building the response. toJson writes every
 * property back under the same key names in a fixed order. The three delegate adapters are fetched
 * from the Moshi instance once, at construction, and both directions share them. The nine string
 * fields are optional, but action_buttons and carousel must be present and non-null.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException

class GrxRPPayLoadResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GrxRPPayLoadResponse>() {
    /**
     * selectName returns each name's position in this table, so the numbered branches in fromJson
     * depend on this order, and adding or reordering a key means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "summary",
        "deeplink", "image", "notificationid", "audio", "video", "notificationType",
        "notificationView", "action_buttons", "carousel")

    /**
     * This one adapter reads and writes all nine string keys, and each of them may hold JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "title")

    /**
     * Conversion of each element is left to the adapter Moshi resolves for ActionButtons; the
     * carousel adapter below works the same way for Carousel.
     */
    private val listOfActionButtonsAdapter: JsonAdapter<List<ActionButtons>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ActionButtons::class.java),
            emptySet(), "action_buttons")

    private val listOfCarouselAdapter: JsonAdapter<List<Carousel>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Carousel::class.java),
            emptySet(), "carousel")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("GrxRPPayLoadResponse").append(')')
    }

    /**
     * Keys may arrive in any order, and a repeated key overwrites the earlier value. For example,
     * {"title":null,"action_buttons":[],"carousel":[]} gives a response whose nine strings are
     * null and whose two lists are empty.
     */
    override fun fromJson(reader: JsonReader): GrxRPPayLoadResponse {
        var title: String? = null
        var summary: String? = null
        var deeplink: String? = null
        var image: String? = null
        var notificationid: String? = null
        var audio: String? = null
        var video: String? = null
        var notificationType: String? = null
        var notificationView: String? = null
        var action_buttons: List<ActionButtons>? = null
        var carousel: List<Carousel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> title = nullableStringAdapter.fromJson(reader)
                1 -> summary = nullableStringAdapter.fromJson(reader)
                2 -> deeplink = nullableStringAdapter.fromJson(reader)
                3 -> image = nullableStringAdapter.fromJson(reader)
                4 -> notificationid = nullableStringAdapter.fromJson(reader)
                5 -> audio = nullableStringAdapter.fromJson(reader)
                6 -> video = nullableStringAdapter.fromJson(reader)
                7 -> notificationType = nullableStringAdapter.fromJson(reader)
                8 -> notificationView = nullableStringAdapter.fromJson(reader)
                // An explicit null for either list fails at once with a JsonDataException that
                // names the key, so a null is never stored.
                9 -> action_buttons = listOfActionButtonsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action_buttons",
                    "action_buttons", reader)
                10 -> carousel = listOfCarouselAdapter.fromJson(reader) ?: throw Util.unexpectedNull("carousel", "carousel", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be consumed, or the reader would be left
                    // between them and the next selectName would misread.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // String keys that never appeared stay null. A missing list key throws a JsonDataException
        // for the missing property, so an object holding only "title" fails on action_buttons.
        return GrxRPPayLoadResponse(
                    title = title,
                summary = summary,
                deeplink = deeplink,
                image = image,
                notificationid = notificationid,
                audio = audio,
                video = video,
                notificationType = notificationType,
                notificationView = notificationView,
                action_buttons = action_buttons ?: throw Util.missingProperty("action_buttons", "action_buttons", reader),
                carousel = carousel ?: throw Util.missingProperty("carousel", "carousel", reader)
                    )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: GrxRPPayLoadResponse?) {
        // A null response is rejected here, so a JSON null can only be written through nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Whether the key of a null string shows up in the output depends on the writer's
        // serializeNulls setting.
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("summary")
        nullableStringAdapter.toJson(writer, value_.summary)
        writer.name("deeplink")
        nullableStringAdapter.toJson(writer, value_.deeplink)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("notificationid")
        nullableStringAdapter.toJson(writer, value_.notificationid)
        writer.name("audio")
        nullableStringAdapter.toJson(writer, value_.audio)
        writer.name("video")
        nullableStringAdapter.toJson(writer, value_.video)
        writer.name("notificationType")
        nullableStringAdapter.toJson(writer, value_.notificationType)
        writer.name("notificationView")
        nullableStringAdapter.toJson(writer, value_.notificationView)
        // The list keys come after the strings, in the same order as the options table.
        writer.name("action_buttons")
        listOfActionButtonsAdapter.toJson(writer, value_.action_buttons)
        writer.name("carousel")
        listOfCarouselAdapter.toJson(writer, value_.carousel)
        writer.endObject()
    }
}
