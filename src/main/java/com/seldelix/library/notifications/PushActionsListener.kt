/*
 * Callbacks for a push message being delivered, clicked and dismissed.
 */
package com.seldelix.library.notifications

import app.push.PushMessage

interface PushActionsListener {
    fun onPushDelivered(grxPushMessage: PushMessage)
    fun onPushClicked(grxPushMessage: PushMessage)
    fun onPushDismissed(grxPushMessage: PushMessage)
}
