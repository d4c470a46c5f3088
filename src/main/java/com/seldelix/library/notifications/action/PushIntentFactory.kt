/*
 * Builds the Intents that a posted push needs. Every push intent carries the whole PushMessage
 * serialized by Gson under the message extra, which PushMessageParser reads back, while the share
 * intent carries PushShareData under data. The dismiss, delivery and share intents name
 * GrxPushActionsReceiver explicitly, so they reach it without matching any intent filter.
 */
package com.seldelix.library.notifications.action

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.push.PushMessage
import com.google.gson.Gson
import com.seldelix.library.notifications.GrxPushActionsReceiver
import com.seldelix.library.notifications.share.PushShareData

/**
 * Intents of a posted push: opening it (its deep link, else the app), dismissing it, its delivery
 * and its share button. The message travels as JSON in the "message" extra.
 */
object PushIntentFactory {

    const val ACTION_OPENED = "com.seldelix.library.NOTIFICATION_OPENED"
    const val ACTION_CLOSED = "com.seldelix.library.NOTIFICATION_CLOSED"
    const val ACTION_DELIVERED = "com.seldelix.library.NOTIFICATION_DELIVERED"
    const val ACTION_SHARE = "com.seldelix.library.NOTIFICATION_ACTION_SHARE"

    @JvmStatic
    fun contentIntent(context: Context, pushMessage: PushMessage): Intent {
        val deepLink = pushMessage.deepLink
        val intent = if (deepLink.isNullOrBlank()) {
            // With no deep link this is the app's launcher intent, or an empty Intent when the
            // package has no launcher activity.
            context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent()
        } else {
            // Limiting the view intent to this package keeps the link from resolving to another
            // app.
            Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setPackage(context.packageName)
        }
        // NEW_TASK lets the intent start an activity from a context that is not an activity.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("message", Gson().toJson(pushMessage))
    }

    @JvmStatic
    fun actionIntent(context: Context, pushMessage: PushMessage): Intent = receiverIntent(context, ACTION_CLOSED, pushMessage)

    @JvmStatic
    fun deliveryIntent(context: Context, pushMessage: PushMessage): Intent = receiverIntent(context, ACTION_DELIVERED, pushMessage)

    @JvmStatic
    fun create(context: Context, shareData: PushShareData): Intent =
        Intent(ACTION_SHARE).setClass(context, GrxPushActionsReceiver::class.java).putExtra("data", shareData)

    private fun receiverIntent(context: Context, action: String, pushMessage: PushMessage): Intent =
        Intent(action).setClass(context, GrxPushActionsReceiver::class.java).putExtra("message", Gson().toJson(pushMessage))
}
