/*
 * Listens to push events from the push library, and only clicks lead to action. A click rebuilds
 * the push payload and opens the push's deep link with its title, the payload's plid and langCode,
 * and an empty final argument. Delivery and dismissal are ignored.
 */
package com.ixvevel.np.shared.seldeLix

import android.content.Context
import com.seldelix.library.notifications.PushActionsListener
import app.push.PushMessage
import com.ixvevel.np.shared.notification.NotificationHelper
import com.ixvevel.np.shared.utils.NavigationHelper

class PushActionHandler(private val context: Context) : PushActionsListener {

    override fun onPushDelivered(grxPushMessage: PushMessage) {
    }

    override fun onPushClicked(grxPushMessage: PushMessage) {
        val payload =
            NotificationHelper.buildPushPayload(context, grxPushMessage, grxPushMessage.notificationIdInt)

        NavigationHelper.openNotificationDeeplink(
            context, null,
            grxPushMessage.deepLink,
            grxPushMessage.contentTitle,
            payload.optString("plid"),
            payload.optInt("langCode"), ""
        )
    }

    override fun onPushDismissed(grxPushMessage: PushMessage) {
    }
}
