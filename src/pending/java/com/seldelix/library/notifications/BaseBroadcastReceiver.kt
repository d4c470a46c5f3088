/*
 * Handles broadcasts for a rich push message. A "delete" or "open" event extra is reported to the
 * event tracker, and AUDIO messages are also passed to the audio handler. An open also dismisses
 * the notification, and the delivered action is tracked on its own. The class is open, so
 * subclasses can extend onReceive.
 */
package com.seldelix.library.notifications

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.Logger
import com.seldelix.entity.notifications.GrxRichPushMessage
import pushtracking.NotificationEventTracker

open class BaseBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        // Every branch below depends on the GrxRichPushMessage stored as the serializable extra
        // "message".
        val grxRichPushMessage = intent.getSerializableExtra("message") as GrxRichPushMessage
        Logger.debug(TAG, "Base BroadcastReceiver")
        Logger.debug(TAG, "grxRichPushMessage : $grxRichPushMessage")
        Logger.debug(TAG, "Bundle : ${intent.extras}")

        if (intent.hasExtra("event") && intent.getStringExtra("event") == "delete") {
            Logger.debug(TAG, "Base Notification removed: ")
            // The delete branch matches AUDIO case-insensitively, while the open branch below
            // needs the exact upper-case value.
            if (grxRichPushMessage.notificationType.equals("AUDIO", false)) AudioNotifications.handleAudio(grxRichPushMessage)
            NotificationEventTracker().trackDeleted(context, intent, grxRichPushMessage)
        }
        if (intent.hasExtra("event") && intent.getStringExtra("event") == "open") {
            if(grxRichPushMessage.notificationType == "AUDIO") AudioNotifications.handleAudio(grxRichPushMessage)
            NotificationEventTracker().trackOpened(context, intent, grxRichPushMessage)
            // Cancels the notification by the message's integer id, so an opened notification is
            // removed.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(grxRichPushMessage.notificationIdInt)
        }
        // This check is independent of the event checks above, so an intent with both an event
        // extra and the delivered action is tracked for both.
        if (intent.action != null) {
            if(intent.action == "com.seldelix.library.NOTIFICATION_DELIVERED"){
                NotificationEventTracker().trackDelivered(context, intent, grxRichPushMessage)
            }
        }
    }

    companion object {
        private const val TAG = "SeldeLixPush"
    }
}
