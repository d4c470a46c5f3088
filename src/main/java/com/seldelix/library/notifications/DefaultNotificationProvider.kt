/*
 * Builds a notification for a push message but does not post it. It sets the channel, small icon,
 * optional large icon, title and subtext, then lets the style extender and the action button
 * extender add to the same builder. The builder goes back inside a result, and the caller builds
 * and shows it.
 */
package com.seldelix.library.notifications

import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import app.push.PushMessage
import com.seldelix.gatewayimpl.push.model.NotificationResult
import com.seldelix.gatewayimpl.push.model.ResultCode

class DefaultNotificationProvider(
    private val context: Context,
    private val notificationStyleExtender: NotificationStyleExtender,
    private val notificationActionButtonExtender: NotificationActionButtonExtender
) : NotificationProvider {

    override fun createNotification(grxPushMessage: PushMessage): NotificationResult {
        val builder = NotificationCompat.Builder(context, grxPushMessage.channelId)
        builder.setSmallIcon(grxPushMessage.smallIconId)
        applyLargeIcon(builder, grxPushMessage.largeIconId)
        builder.setContentTitle(grxPushMessage.contentTitle)
        applySubText(builder, grxPushMessage.contentText)
        notificationStyleExtender.applyStyle(builder, grxPushMessage)
        notificationActionButtonExtender.addActions(builder, grxPushMessage)
        builder.setAutoCancel(true)
        // PRIORITY_LOW only counts before Android 8. From Android 8 on, the channel's importance
        // decides instead.
        builder.priority = NotificationCompat.PRIORITY_LOW
        // This is the only return, so a call that completes always reports RESULT_OK.
        return NotificationResult(ResultCode.RESULT_OK, builder)
    }

    private fun applySubText(
        builder: NotificationCompat.Builder,
        subText: String?
    ) {
        // The message's contentText goes to the subtext line, and only when it holds non-blank
        // text.
        if (null != subText && !subText.isNullOrBlank()) {
            builder.setSubText(subText)
        }
    }

    private fun applyLargeIcon(
        builder: NotificationCompat.Builder,
        largeIconId: Int?
    ) {
        // A null or 0 id means no large icon, so no resource decode is tried.
        if (null != largeIconId && 0 != largeIconId) {
            builder.setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources, largeIconId
                )
            )
        }
    }
}
