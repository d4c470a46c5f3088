/*
 * Holds one rich push notification as an immutable value: its text, media URLs, icons, channel,
 * deep link, carousel items, buttons and custom parameters; as a data class, equality and copy
 * cover every constructor field.
 */
package com.seldelix.entity.notifications

import com.seldelix.entity.notifications.response.Action_Buttons
import com.seldelix.entity.notifications.response.RichCarousal
import java.io.Serializable

/**
 * Only notificationId, notificationIdInt, channelId, smallIconId, projectId, actions and
 * isTimeBound are non-null; every other field may be null.
 */
data class GrxRichPushMessage(
    val contentTitle: String?,
    val contentText: String?,
    val imageUrl: String?,
    val notificationId: String,
    val notificationIdInt: Int,
    val notificationbindingid: Int?,
    val channelId: String,
    val channelName: String?,
    val smallIconId: Int,
    val smallIconColor: Int?,
    val largeIconId: Int?,
    val deepLink: String?,
    val projectId: String,
    val notificationType: String?,
    val notificationView: String?,
    val audioUrl: String?,
    val videoUrl: String?,
    val carousals: List<RichCarousal>?,
    val action_buttons: List<Action_Buttons>?,
    val actions: List<GrxPushAction>,
    val style: GrxPushStyle?,
    val isTimeBound: Boolean,
    val customParams: Map<String, Any>?
) : Serializable
