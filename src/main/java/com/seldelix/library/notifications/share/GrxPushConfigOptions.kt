/*
 * Push settings for one project: icon resources, an optional custom notification provider and
 * actions listener, and the user's opt-out flag.
 */
package com.seldelix.library.notifications.share

import com.seldelix.library.notifications.NotificationProvider
import com.seldelix.library.notifications.PushActionsListener

data class GrxPushConfigOptions(
    val smallIconIdRes: Int,
    val largeIconIdRes: Int?,
    val notificationProvider: NotificationProvider?,
    val grxPushActionsListener: PushActionsListener?,
    val isUserOptOut: Boolean
)
