/*
 * Holds one notification-centre entry: an optional payload string and an optional cdate number.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationCentreResponse(@Json(name = "payload") val payload: String?,
                                      @Json(name = "cdate") val cdate: Long?)
