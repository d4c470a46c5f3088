/*
 * Handles the share button of a notification. It reads the PushShareData extra "data", cancels
 * that notification by its id, and opens the system chooser for a plain-text share. Callers enter
 * through the static handleIntent, which builds a fresh instance each time.
 */
package com.seldelix.library.notifications.action

import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.ixvevel.np.shared.R
import com.seldelix.library.notifications.share.PushShareData

class ShareActionHandler {
    private fun cancelNotification(context: Context, id: Int) {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancel(id)
    }

    private fun handleShareIntent(context: Context, intent: Intent) {
        // Intents with any other action are ignored.
        when (intent.action) {
            "com.seldelix.library.NOTIFICATION_ACTION_SHARE" -> {
                val shareData = intent.getParcelableExtra<PushShareData>("data")
                startShare(context, shareData);
            }
        }
    }

    private fun startShare(context: Context, shareData: PushShareData?) {
        // A missing extra means nothing is cancelled or shared.
        if (shareData != null) {
            cancelNotification(context, shareData.notificationId)

            val shareIntent = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "${shareData.shareMessage} with Url ${shareData.shareUrl}")
            val chooserIntent = Intent
                .createChooser(shareIntent, context.getString(R.string.text_share))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooserIntent)
        }
    }

    companion object {
        @JvmStatic
        fun handleIntent(context: Context, intent: Intent) {
            ShareActionHandler().handleShareIntent(context, intent)
        }
    }
}
