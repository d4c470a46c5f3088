/*
 * Converts RichCarousal values to and from JSON objects through Moshi, keyed by the six snake_case
 * names in options. fromJson reads keys in any order into local variables and skips unknown ones.
 * It rejects a JSON null for the four required strings, then rejects any of them that never
 * appeared. toJson writes all six keys in one fixed order, sharing the adapters built once in the
 * constructor.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RichCarousalJsonAdapter(moshi: Moshi) : JsonAdapter<RichCarousal>() {
    /**
     * selectName returns a key's position in this list, so media_type is 0 and action_buttons is
     * 5; reordering names means renumbering the branches in fromJson to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("media_type", "title", "content", "image", "deeplink"
        , "action_buttons")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "media_type")

    /**
     * Non-null adapter shared by title, content, image and deeplink; only media_type goes through
     * the nullable string adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "title")

    /**
     * The parameterized List type lets Moshi pick the element adapter for Action_Buttons; the list
     * itself may be null or absent.
     */
    private val nullableListOfAction_ButtonsAdapter: JsonAdapter<List<Action_Buttons>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Action_Buttons::class.java),
            emptySet(), "action_buttons")

    override fun toString(): String = "GeneratedJsonAdapter(" + "RichCarousal" + ")"

    override fun fromJson(reader: JsonReader): RichCarousal {
        var media_type: String? = null
        var title: String? = null
        var content: String? = null
        var image: String? = null
        var deeplink: String? = null
        var action_buttons: List<Action_Buttons>? = null

        reader.beginObject()
        // A repeated key simply overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    media_type = nullableStringAdapter.fromJson(reader)
                }

                1 -> {
                    title = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required field fails here, with the field name
                    // and reader path in the error.
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                }

                2 -> {
                    content = stringAdapter.fromJson(reader)
                    if (content == null) {
                        throw Util.unexpectedNull("content", "content", reader)
                    }
                }

                3 -> {
                    image = stringAdapter.fromJson(reader)
                    if (image == null) {
                        throw Util.unexpectedNull("image", "image", reader)
                    }
                }

                4 -> {
                    deeplink = stringAdapter.fromJson(reader)
                    if (deeplink == null) {
                        throw Util.unexpectedNull("deeplink", "deeplink", reader)
                    }
                }

                5 -> {
                    action_buttons = nullableListOfAction_ButtonsAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Any required field still null here was absent from the object; for example {"title":"a"}
        // passes the loop but fails on content.
        if (title == null) {
            throw Util.missingProperty("title", "title", reader)
        }

        if (content == null) {
            throw Util.missingProperty("content", "content", reader)
        }

        if (image == null) {
            throw Util.missingProperty("image", "image", reader)
        }

        if (deeplink == null) {
            throw Util.missingProperty("deeplink", "deeplink", reader)
        }
        return RichCarousal(
            media_type,
            title,
            content,
            image,
            deeplink,
            action_buttons
        )
    }

    override fun toJson(writer: JsonWriter, value_: RichCarousal?) {
        if (value_ == null) {
            // Optional RichCarousal values must be written through a nullSafe wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written even when its value is null, as media_type and action_buttons may
        // be.
        writer.name("media_type")
        nullableStringAdapter.toJson(writer, value_.media_type)

        writer.name("title")
        stringAdapter.toJson(writer, value_.title)

        writer.name("content")
        stringAdapter.toJson(writer, value_.content)

        writer.name("image")
        stringAdapter.toJson(writer, value_.image)

        writer.name("deeplink")
        stringAdapter.toJson(writer, value_.deeplink)

        writer.name("action_buttons")
        nullableListOfAction_ButtonsAdapter.toJson(writer, value_.action_buttons)

        writer.endObject()
    }
}
