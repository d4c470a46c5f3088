/*
 * Contract for turning a push message into a NotificationResult, which DefaultNotificationProvider
 * implements.
 */
package com.seldelix.library.notifications

import app.push.PushMessage
import com.seldelix.gatewayimpl.push.model.NotificationResult

interface NotificationProvider {
    fun createNotification(grxPushMessage: PushMessage): NotificationResult
}
