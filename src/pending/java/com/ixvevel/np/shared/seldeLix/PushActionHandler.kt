package com.ixvevel.np.shared.seldeLix

import android.content.Context
import com.seldelix.library.notifications.g_2
import app.push.PushMessage
import com.ixvevel.np.shared.notification.NotificationHelper
import com.ixvevel.np.shared.utils.NavigationHelper

class PushActionHandler(private val context: Context) : g_2 {

    /**
     * Intentionally no action for this callback.
     */
    override fun a(grxPushMessage: PushMessage) {
    }

    /**
     * Opens the push's deep link using "plid" and "langCode" from the rebuilt payload.
     */
    override fun b(grxPushMessage: PushMessage) {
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

    override fun c(grxPushMessage: PushMessage) {
    }
}
