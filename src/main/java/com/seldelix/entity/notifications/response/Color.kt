/*
 * Wraps a single optional string read from the JSON key value.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class Color(
    @Json(name = "value") public val `value`: String?
)
