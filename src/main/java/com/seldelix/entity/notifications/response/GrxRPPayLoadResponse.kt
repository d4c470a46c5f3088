/*
 * Top-level notification payload: optional text, media, ids and view hints, plus two required
 * lists, action buttons and carousel slides, where each slide carries its own buttons through
 * Carousel. Every scalar field may be null, but both list types are non-null.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class GrxRPPayLoadResponse(
    @Json(name = "title") public val title: String?,
    @Json(name = "summary") public val summary: String?,
    @Json(name = "deeplink") public val deeplink: String?,
    @Json(name = "image") public val image: String?,
    @Json(name = "notificationid") public val notificationid: String?,
    @Json(name = "audio") public val audio: String?,
    @Json(name = "video") public val video: String?,
    @Json(name = "notificationType") public val notificationType: String?,
    @Json(name = "notificationView") public val notificationView: String?,
    @Json(name = "action_buttons") public val action_buttons: List<ActionButtons>,
    @Json(name = "carousel") public val carousel: List<Carousel>
)
