/*
 * Adds up to three action buttons to a notification builder from a push message's actions. Each
 * SHARE action becomes a button whose broadcast PendingIntent carries the share URL, share message
 * and notification id. NONE actions only log.
 */
package com.seldelix.library.notifications

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import app.log.Logger
import app.push.PushAction
import app.push.PushActionType
import app.push.PushMessage
import com.ixvevel.np.shared.R
import com.seldelix.library.notifications.action.PushIntentFactory
import com.seldelix.library.notifications.share.PushShareData
import app.core.gateway.ResourceGateway
import kotlin.random.Random

class NotificationActionButtonExtender(
        private val context: Context,
        private val resourceGateway: ResourceGateway
) {
    fun addActions(
        builder: NotificationCompat.Builder,
        grxPushMessage: PushMessage
    ) {
        when (grxPushMessage.actions.isEmpty()) {
            false -> {
                // Only the first three actions are looked at, which is the number of buttons
                // Android shows. A NONE action still uses up one of these slots, so the list
                // [NONE, SHARE, SHARE, SHARE] gives two share buttons and the last SHARE is
                // dropped.
                grxPushMessage.actions
                    .take(3)
                    .forEach { action -> addActionButton(builder, action, grxPushMessage) }
            }
            true -> Logger.verbose("SeldeLix", "Push action buttons empty ")
        }
    }

    private fun addActionButton(
        builder: NotificationCompat.Builder,
        action: PushAction,
        grxPushMessage: PushMessage
    ) {
        when (action.type) {
            PushActionType.NONE -> Logger.verbose(
                "SeldeLix",
                "Push action button type None"
            )
            PushActionType.SHARE -> addShareButton(builder, buildShareData(action, grxPushMessage))
        }
    }

    private fun addShareButton(
        builder: NotificationCompat.Builder,
        shareData: PushShareData
    ) {
        builder.addAction(
            NotificationCompat.Action.Builder(
                R.drawable.grx_push_button_share,
                resourceGateway.getShareLabel(),
                createShareIntent(shareData)
            ).build()
        )
    }

    private fun createShareIntent(shareData: PushShareData): PendingIntent {
        // The request code is a random number from 0 to 9999, so share buttons usually get
        // distinct PendingIntents. If one does match, FLAG_UPDATE_CURRENT puts the new extras into
        // it.
        return PendingIntent.getBroadcast(
            context,
            Random.nextInt(10000),
            PushIntentFactory.create(context, shareData),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun buildShareData(action: PushAction, grxPushMessage: PushMessage): PushShareData {
        // A missing URL or message becomes an empty string, because PushShareData holds only
        // non-null values.
        return PushShareData(
            shareUrl = action.shareUrl ?: "",
            shareMessage = action.shareMessage ?: "",
            notificationId = grxPushMessage.notificationIdInt
        )
    }
}
