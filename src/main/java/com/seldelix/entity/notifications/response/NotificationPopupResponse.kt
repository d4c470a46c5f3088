/*
 * Holds a notification popup's settings read from JSON: whether it is on, its template, texts and
 * buttons with colours, repeat timings and a background colour.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable, so an absent key or a JSON null leaves it null.
 */
@JsonClass(generateAdapter = true)
data class NotificationPopupResponse(
  @Json(name = "enabled") val enabled: Boolean?,
  @Json(name = "template") val template: String?,
  @Json(name = "title") val title: TextAndColor?,
  @Json(name = "message") val message: TextAndColor?,
  @Json(name = "allowBtn") val allowBtn: TextAndColor?,
  @Json(name = "laterBtn") val laterBtn: TextAndColor?,
  @Json(name = "notificationIconLink") val notificationIconLink: TextAndColor?,
  @Json(name = "promptRepeat") val promptRepeat: TimeAndUnit?,
  @Json(name = "laterPromptRepeat") val laterPromptRepeat: TimeAndUnit?,
  @Json(name = "backgroundColor") val backgroundColor: Color?
)
