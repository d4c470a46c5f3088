/*
 * Holds a rich notification payload as an immutable value. Moshi maps it from JSON, binding each
 * property to the key in its @Json annotation. Because it implements Serializable, any non-null
 * Style, Action_Buttons and RichCarousal values inside must also be serializable when an instance
 * is serialized.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * notificationId, notificationIdInt and projectId are the only non-nullable properties, so JSON
 * that omits them or sets them to null is rejected; the JSON key "carousel" fills richCarousals.
 */
@JsonClass(generateAdapter = true)
data class GrxRichPayLoadResponse(

    @Json(name = "title")
    val title: String?,
    @Json(name = "summary")
    val summary: String?,
    @Json(name = "deeplink")
    val deeplink: String?,
    @Json(name = "image")
    val image: String?,
    @Json(name = "notificationId")
    val notificationId: String,
    @Json(name = "notificationIdInt")
    val notificationIdInt: Int,
    @Json(name = "notificationbindingid")
    val notificationbindingid: Int?,
    @Json(name = "audioUrl")
    val audioUrl: String?,
    @Json(name = "videoUrl")
    val videoUrl: String?,
    @Json(name = "notificationType")
    val notificationType: String?,
    @Json(name = "notificationView")
    val notificationView: String?,
    @Json(name = "projectId")
    val projectId: String,
    @Json(name = "action_buttons")
    val action_buttons: List<Action_Buttons>?,
    @Json(name = "channelId")
    val channelId: String?,
    @Json(name = "channelName")
    val channelName: String?,
    @Json(name = "customParams")
    val customParams: String?,
    @Json(name = "timeBound")
    val timeBound: Boolean?,
    @Json(name = "style")
    val style: Style?,
    @Json(name = "carousel")
    val richCarousals: List<RichCarousal>?
) : Serializable
