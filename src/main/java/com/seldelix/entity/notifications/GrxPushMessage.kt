/*
 * Carries one push notification's text, ids, channel, icons, actions and optional style as an
 * immutable Serializable value.
 */
package com.seldelix.entity.notifications

import java.io.Serializable

/**
 * Serializing an instance succeeds only when the objects held in actions, style and customParams
 * are serializable at runtime.
 */
data class GrxPushMessage(
    val contentTitle: String?,
    val contentText: String?,
    val notificationId: String,
    val notificationIdInt: Int,
    val notificationbindingid:Int?,
    val channelId: String,
    val channelName: String?,
    val isstickynotification: String?,
    val closebutton: String?,
    val smallIconId: Int,
    val smallIconColor: Int?,
    val largeIconId: Int?,
    val deepLink: String?,
    val projectId: String,
    val notificationType: String?,
    val actions: List<GrxPushAction>,
    val style: GrxPushStyle?,
    val isTimeBound: Boolean,
    val customParams : Map<String, Any>?,
    val trayPriority: String?,
    val stateParams: String?,
    val workflowId: String?,
    val sentAt: String?
) : Serializable
