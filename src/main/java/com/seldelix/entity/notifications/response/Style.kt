/*
 * Holds a style with a required type, an optional picture URL and summary text, which is read from
 * the JSON key "summary".
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Style(
    @Json(name = "bigPictureUrl") val bigPictureUrl: String?,
    @Json(name = "type") val type: String,
    @Json(name = "summary") val summaryText: String?
)
