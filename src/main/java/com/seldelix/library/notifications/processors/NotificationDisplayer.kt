/*
 * Shows a transformed push message as a system notification. processPush first ensures a channel
 * exists on Android O and later, because a notification posted to a missing channel is not shown.
 * It then asks a provider to build the notification, preferring the one in the config over the
 * injected default. It attaches content and delete PendingIntents, broadcasts a delivery intent
 * and posts the notification under notificationIdInt.
 */
package com.seldelix.library.notifications.processors

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.seldelix.gatewayimpl.push.model.ResultCode
import com.seldelix.library.notifications.NotificationProvider
import com.seldelix.library.notifications.action.PushIntentFactory
import com.seldelix.library.notifications.share.GrxPushConfigOptions
import app.push.PushMessage
import app.log.Logger
import kotlin.random.Random

class NotificationDisplayer constructor(private val notificationProvider: NotificationProvider,
                                        private val grxPushConfigOptions: GrxPushConfigOptions,
                                        private val appContext: Context) {
    private val notificationManager: NotificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as
                NotificationManager

    fun processPush(pushMessage: PushMessage) {
        ensureChannel(pushMessage)
        showNotification(pushMessage)
    }

    private fun ensureChannel(pushMessage: PushMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A blank channel id, or the library's own id, falls back to the shared default
            // channel.
            if (pushMessage.channelId.isBlank() || pushMessage.channelId == "com.seldelix.library.notifications") {
                createDefaultChannel()
            } else {
                // A null or blank channelName falls back to the id. For example, channelId "news"
                // with a channelName of "  " gives the name "news".
                val channelName = pushMessage.channelName?.ifBlank { pushMessage.channelId } ?: pushMessage.channelId
                // Creating a channel whose id already exists does not add a second one; the system
                // only updates its name.
                notificationManager.createNotificationChannel(
                        NotificationChannel(pushMessage.channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
        }
    }

    private fun createDefaultChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    NotificationChannel(
                            "com.seldelix.library.notifications",
                            "seldelixNotifications",
                            NotificationManager.IMPORTANCE_DEFAULT
                    )
            )
        }
    }

    private fun showNotification(pushMessage: PushMessage) {
        val notificationResult = resolveNotificationProvider().createNotification(pushMessage)
        // Any result code other than RESULT_OK posts nothing and sends no delivery broadcast.
        if (notificationResult.resultCode == ResultCode.RESULT_OK) {
            applyNotificationBuilder(pushMessage, notificationResult.builder)
            // The delivery broadcast goes out before notify, so listeners hear of delivery just
            // before the notification appears.
            broadcastDelivery(pushMessage)
            // Posting again with the same notificationIdInt replaces the notification already
            // shown under that id.
            notificationManager.notify(pushMessage.notificationIdInt, notificationResult.builder.build())
        } else {
            Logger.debug("SeldeLixPush", "notification cancelled")
        }
    }


    private fun applyNotificationBuilder(pushMessage: PushMessage, notificationBuilder: NotificationCompat.Builder) {
        notificationBuilder.setContentIntent(createContentIntent(pushMessage))
        notificationBuilder.setDeleteIntent(createActionIntent(pushMessage))
    }

    private fun createContentIntent(pushMessage: PushMessage): PendingIntent {
        // The notification id is the request code, so each notification keeps its own content
        // intent, and FLAG_UPDATE_CURRENT refreshes the extras of a reused one.
        return PendingIntent.getActivity(
                appContext,
                pushMessage.notificationIdInt,
                PushIntentFactory.contentIntent(appContext, pushMessage),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun createActionIntent(pushMessage: PushMessage): PendingIntent {
        // The request code is random in 0 to 9999 rather than the notification id. Two
        // PendingIntents are shared only when both the code and the intent match, and then
        // FLAG_UPDATE_CURRENT replaces the earlier extras.
        val requestCode = Random.nextInt(10_000)
        return PendingIntent.getBroadcast(
                appContext,
                requestCode,
                PushIntentFactory.actionIntent(appContext, pushMessage),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun resolveNotificationProvider(): NotificationProvider {
        // A provider set in the config takes precedence over the injected one.
        return grxPushConfigOptions.notificationProvider ?: notificationProvider
    }

    private fun broadcastDelivery(pushMessage: PushMessage) {
        appContext.sendBroadcast(PushIntentFactory.deliveryIntent(appContext, pushMessage))
    }


}
