/*
 * Turns a delivered, opened or closed notification action into two side effects: a callback on the
 * app's optional actions listener, then an event sent to the tracker. Each track method runs
 * notifyListener, createNotificationEvent and trackEvent in that order. An open then launches the
 * app, unless the message carries a non-blank deep link. Launching tries an implicit proxy
 * activity intent first. If that throws, it falls back to the package's launcher activity in a
 * restarted task.
 */
package com.seldelix.library.notifications.action

import android.content.Context
import android.content.Intent
import com.seldelix.library.notifications.share.GrxPushConfigOptions
import app.push.PushMessage
import app.sdk.common.tracker.SeldeLixEvent
import app.log.Logger
import app.tracker.EventTracker
import com.seldelix.entity.campaign.CampaignEvents.NOTI_CLOSED
import com.seldelix.entity.campaign.CampaignEvents.NOTI_DELIVERED
import com.seldelix.entity.campaign.CampaignEvents.NOTI_OPENED

class PushActionHandler(private val tracker: EventTracker,
                        private val pushConfig: GrxPushConfigOptions?) {
    fun onPushAction(context: Context, grxPushMessage: PushMessage, action: String?) {
        Logger.verbose(TAG, "Processing push action :$action")
        // A null or unrecognised action matches no branch, so it is ignored apart from the verbose
        // log above.
        when (action) {
            "com.seldelix.library.NOTIFICATION_DELIVERED" -> trackDelivered(grxPushMessage)
            "com.seldelix.library.NOTIFICATION_OPENED" -> trackOpened(context, grxPushMessage)
            "com.seldelix.library.NOTIFICATION_CLOSED" -> trackClosed(grxPushMessage)
        }

    }

    private fun trackDelivered(pushMessage: PushMessage) {
        notifyListener(NOTI_DELIVERED, pushMessage)
        val event = createNotificationEvent(NOTI_DELIVERED, pushMessage.notificationId)
        trackEvent(event)
    }

    private fun trackClosed(pushMessage: PushMessage) {
        notifyListener(NOTI_CLOSED, pushMessage)
        val event = createNotificationEvent(NOTI_CLOSED, pushMessage.notificationId)
        trackEvent(event)
    }


    private fun trackOpened(context: Context, pushMessage: PushMessage) {
        notifyListener(NOTI_OPENED, pushMessage)
        val event = createNotificationEvent(NOTI_OPENED, pushMessage.notificationId)
        trackEvent(event)
        // The listener and the tracker both see the open before any activity is started.
        openPushTarget(context, pushMessage)

    }

    private fun notifyListener(action: String, pushMessage: PushMessage) {
        // If either the config or its listener is null, the callback is skipped, but the tracker
        // event is still sent by the caller.
        if (pushConfig != null) {
            val callback = pushConfig.grxPushActionsListener
            // The three track methods pass only these three constants, so the else branch is not
            // reached from them.
            when (action) {
                NOTI_OPENED -> callback?.onPushClicked(pushMessage)
                NOTI_CLOSED -> callback?.onPushDismissed(pushMessage)
                NOTI_DELIVERED -> callback?.onPushDelivered(pushMessage)
                else -> logDebug("")
            }
        }
    }

    private fun trackEvent(event: SeldeLixEvent) {
        logDebug("Tracking event: ${event.eventName} ")
        tracker.trackEvent(event)
    }

    private fun openPushTarget(context: Context, pushMessage: PushMessage) {
        val deeplink = pushMessage.deepLink
        // A null or blank deep link opens the app. A non-blank one launches nothing here, leaving
        // the open to the application.
        if (deeplink != null) {
            if (deeplink.isBlank()) {
                openApp(context)
            } else {
                logDebug("DeepLink exists. Application to handle push open event")
            }
        } else {
            openApp(context)
        }
    }

    private fun openApp(context: Context) {
        logDebug("Resolving activity for " + context.packageName)
        // startActivity throws when no activity matches the proxy action. Any exception leads to
        // the launcher fallback.
        try {
            startProxyActivity(context)
        } catch (e: Exception) {
            logDebug("Proxy activity not found for: " + context.packageName)
            logDebug("Checking launcher activity for: " + context.packageName)
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and the safe call also yields null if packageManager is null.
            val launchIntent = context.packageManager?.getLaunchIntentForPackage(context.packageName)
            if (launchIntent == null) {
                Logger.verbose(TAG, "Launcher activity not found for: " + context.packageName)
            }

            if (launchIntent != null) {
                startLauncherActivity(context, launchIntent)
            } else {
                Logger.verbose(TAG, "Launcher activity not found")
            }
        }
    }

    private fun startProxyActivity(context: Context) {
        Logger.verbose(TAG, "Starting proxy activity")
        context.startActivity(Intent("com.seldelix.library.NOTIFICATION_ACTIVITY"))
    }

    private fun startLauncherActivity(context: Context, launchIntent: Intent) {
        Logger.verbose(TAG, "Starting launcher activity")
        // makeRestartActivityTask keeps only the launcher component and adds NEW_TASK and
        // CLEAR_TASK, so the app's task restarts at its main activity.
        val finalIntent = Intent.makeRestartActivityTask(launchIntent.component)
        context.startActivity(finalIntent)
    }

    private fun logDebug(message: String) {
        Logger.verbose(TAG, message)
    }

    /**
     * The event name is the campaign constant, and the notification id is stored under the key
     * grx_notificationId.
     */
    private fun createNotificationEvent(tag: String, notificationId: String): SeldeLixEvent {
        return SeldeLixEvent.builder().setEventName(tag).setNotificationEvent(true).putProperty(NOTIFICATION_ID, notificationId).build()
    }

    companion object {
        private const val TAG = "SeldeLixPush"
        private const val NOTIFICATION_ID = "grx_notificationId"
    }

}
