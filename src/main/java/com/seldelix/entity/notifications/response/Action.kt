/*
 * Holds an action's required type and its optional share URL and share message, each bound to the
 * JSON key of the same name.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Action(
    @Json(name = "type") val type: String,
    @Json(name = "shareUrl") val shareUrl: String?,
    @Json(name = "shareMessage") val shareMessage: String?
)
