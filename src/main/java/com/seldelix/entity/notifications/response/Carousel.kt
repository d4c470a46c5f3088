/*
 * One carousel slide of a notification: optional title, media type, text, image and deeplink, plus
 * a required list of the slide's own action buttons.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json

data class Carousel(
        @Json(name = "title")
        val title: String?,
        @Json(name = "media_type")
        val media_type: String?,
        @Json(name = "content")
        val content: String?,
        @Json(name = "image")
        val image: String?,
        @Json(name = "deeplink")
        val deeplink: String?,
        @Json(name = "action_buttons")
        val action_buttons: List<ActionButtons>
)
