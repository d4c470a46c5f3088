/*
 * Reads and writes GrxPayLoadResponse JSON with Moshi's streaming API. Nested values go to
 * adapters for a List of Action, Style, String, Int and Boolean, each obtained once from the given
 * Moshi instance. fromJson keeps one nullable local per property and fills the locals as keys
 * arrive, in any order. Only after the object closes does it check that the four required
 * properties were seen, and it throws JsonDataException if any is missing. toJson writes all
 * thirteen properties in declaration order, so the option list, the when branches and the locals
 * must stay aligned index for index.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GrxPayLoadResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GrxPayLoadResponse>() {
    /**
     * The index in this list is the value selectName returns, running from 0 for actions to 12 for
     * timeRange, so 8 is notificationIdInt and 10 is style.
     */
    private val options: JsonReader.Options = JsonReader.Options
        .of("actions", "channelId", "channelName", "contentMessage", "contentTitle", "customParams",
            "deeplink", "notificationId", "notificationIdInt", "projectId", "style", "timeBound",
            "timeRange")


    /**
     * The type is built from List and Action so that Moshi can resolve the element type of the
     * list.
     */
    private val nullableListOfActionAdapter: JsonAdapter<List<Action>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Action::class.java),
            emptySet(), "actions")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(),
            "channelId")

    /**
     * Both string adapters ask for the same String type and differ only in declared nullability,
     * so required strings are rejected when null by the explicit checks in fromJson, not by the
     * adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "contentTitle")

    /**
     * The primitive int type is used because notificationIdInt is required, while timeBound below
     * uses the boxed Boolean type so that its nullable field can hold null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "notificationIdInt")

    private val nullableStyleAdapter: JsonAdapter<Style?> =
        moshi.adapter(Style::class.java, emptySet(), "style")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "timeBound")

    override fun toString(): String = "GeneratedJsonAdapter(GrxPayLoadResponse)"

    override fun fromJson(reader: JsonReader): GrxPayLoadResponse {
        // Every local starts as null, so after the loop a null means the key never appeared or,
        // for optional fields, appeared as null. A repeated key simply overwrites the earlier
        // value.
        var actions: List<Action>? = null
        var channelId: String? = null
        var channelName: String? = null
        var contentMessage: String? = null
        var contentTitle: String? = null
        var customParams: String? = null
        var deeplink: String? = null
        var notificationId: String? = null
        var notificationIdInt: Int? = null
        var projectId: String? = null
        var style: Style? = null
        var timeBound: Boolean? = null
        var timeRange: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> actions = nullableListOfActionAdapter.fromJson(reader)
                1 -> channelId = nullableStringAdapter.fromJson(reader)
                2 -> channelName = nullableStringAdapter.fromJson(reader)
                3 -> contentMessage = nullableStringAdapter.fromJson(reader)
                4 -> {
                    contentTitle = stringAdapter.fromJson(reader)
                    // A required key that is present with an explicit JSON null is rejected here,
                    // at the reader's current path, before any later keys are read.
                    if (contentTitle == null) {
                        throw JsonDataException("Non-null value 'contentTitle' was null at ${reader.path}")
                    }
                }
                5 -> customParams = nullableStringAdapter.fromJson(reader)
                6 -> deeplink = nullableStringAdapter.fromJson(reader)
                7 -> {
                    notificationId = stringAdapter.fromJson(reader)
                    if (notificationId == null) {
                        throw JsonDataException("Non-null value 'notificationId' was null at ${reader.path}")
                    }
                }
                8 -> {
                    notificationIdInt = intAdapter.fromJson(reader)
                    if (notificationIdInt == null) {
                        throw JsonDataException("Non-null value 'notificationIdInt' was null at ${reader.path}")
                    }
                }
                9 -> {
                    projectId = stringAdapter.fromJson(reader)
                    if (projectId == null) {
                        throw JsonDataException("Non-null value 'projectId' was null at ${reader.path}")
                    }
                }
                10 -> style = nullableStyleAdapter.fromJson(reader)
                11 -> timeBound = nullableBooleanAdapter.fromJson(reader)
                12 -> timeRange = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Keys outside the option list, such as a "priority" field, are skipped along
                    // with their values, so they neither cause a failure nor reach the result.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Absent required keys fail here, after the whole object has been consumed, and the
        // arguments are checked in order. For example, a payload missing both notificationId and
        // projectId throws only the notificationId message.
        return GrxPayLoadResponse(
            actions = actions,
            channelId = channelId,
            channelName = channelName,
            contentMessage = contentMessage,
            contentTitle = contentTitle ?:
            throw JsonDataException("Required property 'contentTitle' missing at ${reader.path}"),
            customParams = customParams,
            deeplink = deeplink,
            notificationId = notificationId ?: throw JsonDataException("Required property 'notificationId' missing at ${reader.path}"),
            notificationIdInt = notificationIdInt
                ?: throw JsonDataException("Required property 'notificationIdInt' missing at ${reader.path}"),
            projectId = projectId ?: throw JsonDataException("Required property 'projectId' missing at ${reader.path}"),
            style = style,
            timeBound = timeBound,
            timeRange = timeRange
        )
    }

    /**
     * A null input is refused rather than written as JSON null, and each property is written with
     * the same key and adapter that fromJson uses to read it.
     */
    override fun toJson(writer: JsonWriter, value: GrxPayLoadResponse?) {
        if (value == null) {
            throw NullPointerException("value was null")
        }
        writer.beginObject()
        // Nullable properties are passed to the writer even when they are null; whether the key
        // then appears depends on the writer's serializeNulls setting.
        writer.name("actions")
        nullableListOfActionAdapter.toJson(writer, value.actions)
        writer.name("channelId")
        nullableStringAdapter.toJson(writer, value.channelId)
        writer.name("channelName")
        nullableStringAdapter.toJson(writer, value.channelName)
        writer.name("contentMessage")
        nullableStringAdapter.toJson(writer, value.contentMessage)
        writer.name("contentTitle")
        stringAdapter.toJson(writer, value.contentTitle)
        writer.name("customParams")
        nullableStringAdapter.toJson(writer, value.customParams)
        writer.name("deeplink")
        nullableStringAdapter.toJson(writer, value.deeplink)
        writer.name("notificationId")
        stringAdapter.toJson(writer, value.notificationId)
        writer.name("notificationIdInt")
        intAdapter.toJson(writer, value.notificationIdInt)
        writer.name("projectId")
        stringAdapter.toJson(writer, value.projectId)
        writer.name("style")
        nullableStyleAdapter.toJson(writer, value.style)
        writer.name("timeBound")
        nullableBooleanAdapter.toJson(writer, value.timeBound)
        writer.name("timeRange")
        nullableStringAdapter.toJson(writer, value.timeRange)
        writer.endObject()
    }

}
