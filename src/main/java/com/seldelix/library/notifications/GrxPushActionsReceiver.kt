/*
 * Receives the broadcasts that push notification actions send. Every intent first goes to
 * ShareActionHandler, and then its "message" extra is parsed. Only when that parse yields a
 * PushMessage does the intent's action go to a new PushActionHandler, together with the project's
 * tracker and its config options.
 */
package com.seldelix.library.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.log.Logger
import app.push.PushMessage
import com.seldelix.library.SeldeLix
import com.seldelix.library.notifications.action.PushActionHandler
import com.seldelix.library.notifications.action.PushMessageParser
import com.seldelix.library.notifications.share.GrxPushConfigOptions
import app.tracker.EventTracker
import com.seldelix.library.notifications.action.ShareActionHandler

class GrxPushActionsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.verbose("SeldeLixPush", "Push action Received")
        // A call with a null context or a null intent is dropped without further work.
        if (context != null && intent != null) {
            handlePushIntent(context, intent)
        }
    }

    private fun resolveConfigOptions(grxPushMessage: PushMessage): GrxPushConfigOptions? {
        return SeldeLix.grxPushProcessor.getConfigOptions(grxPushMessage.projectId)
    }

    private fun handlePushIntent(context: Context, intent: Intent) {
        Logger.verbose("SeldeLixPush", "Handling Push intent")
        ShareActionHandler.handleIntent(context, intent)
        val pushMessageString = intent.getStringExtra("message")
        // A parse result that is not a PushMessage matches no branch, so the broadcast ends here
        // after the share handling above.
        when (val grxPushMessage = PushMessageParser().parse(pushMessageString)) {
            is PushMessage -> {
                handleAction(context, intent, grxPushMessage)
            }
        }
    }

    private fun getGateway(projectId: String): EventTracker {
        return SeldeLix.getTracker(projectId)
    }

    private fun handleAction(context: Context, intent: Intent, grxPushMessage: PushMessage) {
        val action = intent.action
        // A new handler is made for each broadcast, and the config options it gets may be null.
        PushActionHandler(getGateway(grxPushMessage.projectId), resolveConfigOptions(grxPushMessage))
                .onPushAction(context, grxPushMessage, action)
    }
}
