/*
 * Holds three optional strings read from the JSON keys text, value and bgCode, each possibly null.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TextAndColor(
    @Json(name = "text")
    val text: String?,
    @Json(name = "value")
    val value: String?,
    @Json(name = "bgCode")
    val bgCode: String?
)
