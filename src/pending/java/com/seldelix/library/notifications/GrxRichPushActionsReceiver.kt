/*
 * Receives rich push action broadcasts. The "message" string extra is parsed into a
 * GrxRichPushMessage, and once the tracker for the message's project is ready, the project is
 * marked delivered and the action is handed to RichPushActionHandler with the original intent. A
 * null context or intent, or a payload that does not parse to a GrxRichPushMessage, ends handling
 * without any effect.
 */
package com.seldelix.library.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import richpush.RichPushActionHandler
import richpush.RichPushParser
import logging.Logger
import com.seldelix.entity.notifications.GrxRichPushMessage
import registry.GrowthRxRegistry
import trackers.GrowthRxTracker
import callbacks.TrackerCallback
import results.RichPushResult

class GrxRichPushActionsReceiver : BroadcastReceiver() {
    /**
     * Marks the project as delivered in the push manager; the return value is always null and the
     * caller ignores it.
     */
    private fun trackDelivery(grxRichPushMessage: GrxRichPushMessage): RichPushResult? {
        GrowthRxRegistry.pushManager().markDelivered(grxRichPushMessage.projectId)
        return null
    }

    private fun handleAction(
        context: Context,
        richPushMessage: GrxRichPushMessage,
        intent: Intent
    ) {
        // Delivery marking and action handling both run inside the tracker callback, so neither
        // happens unless a tracker for the project is supplied.
        GrowthRxRegistry.withTrackerOnly(
            richPushMessage.projectId,
            object : TrackerCallback {
                override fun onTrackerReady(tracker: GrowthRxTracker) {
                    trackDelivery(richPushMessage)
                    val actionHandler = RichPushActionHandler(
                        tracker, null
                    )
                    actionHandler.handle(
                        context,
                        richPushMessage,
                        intent
                    )
                }
            }
        )
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.info("SeldeLixPush", "Rich Push action Received")
        if (context == null || intent == null) {
            return
        }
        handlePushIntent(context, intent)
    }

    private fun handlePushIntent(context: Context, intent: Intent) {
        Logger.info("SeldeLixPush", "Handling Push intent")
        val payload = intent.getStringExtra(
            "message"
        )
        val richPushParser = RichPushParser()
        // Unlike BaseBroadcastReceiver, this receiver gets the message as a string payload to
        // parse, not as a serialized object.
        val richMessage = richPushParser.parse(payload)
        if (richMessage == null || richMessage !is GrxRichPushMessage) {
            return
        }
        handleAction(context, richMessage, intent)
    }
}
