/*
 * Sends data messages through SeldeLix.handleRemoteMessage and inspects what the shadow
 * NotificationManager was asked to post. Every payload is JSON under the message key.
 * notificationIdInt becomes the notification id, and projectId must match a project registered
 * with GrxPushConfigOptions. The cases are a posted notification with its tap and share action,
 * the channel and action-slot handling, and three pushes that post nothing.
 */
package com.seldelix.library

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.firebase.messaging.RemoteMessage
import com.ixvevel.np.shared.R
import com.seldelix.library.notifications.share.GrxPushConfigOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SeldeLixPushTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    private fun push(json: String) {
        SeldeLix.handleRemoteMessage(RemoteMessage.Builder("sender@fcm").addData("message", json).build())
    }

    /**
     * extra is spliced in right after the deeplink field, before the closing brace, so it must
     * begin with a comma.
     */
    private fun payload(project: String, id: Int, extra: String = "") =
        """{"contentTitle":"Title $id","contentMessage":"Body $id","notificationId":"n$id",
           "notificationIdInt":$id,"projectId":"$project","deeplink":"news://article/$id"$extra}"""

    private fun manager() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun start() {
        // Initialised before each test so that registering projects and handling messages have the
        // application to work with.
        SeldeLix.initialise(context)
    }

    @Test
    fun dataMessagePostsNotificationForRegisteredProject() {
        // The last argument is false here. The third test registers a project with true and
        // expects that push to be dropped as an opted-out user.
        SeldeLix.registerProjectWithConfig("p1", GrxPushConfigOptions(R.drawable.grx_push_button_share, null, null, null, false))

        push(payload("p1", 7, ""","actions":[{"type":"share","shareUrl":"http://x/7","shareMessage":"see"}]"""))

        val notification = manager().getNotification(7)
        assertEquals("Title 7", notification.extras.getString("android.title"))
        assertEquals(1, notification.actions.size)
        // a tap opens the push's deep link in the app
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals("news://article/7", tap.dataString)
        assertEquals(context.packageName, tap.`package`)

        // the share button closes the notification and opens the share sheet with the push's text
        context.sendBroadcast(shadowOf(notification.actions[0].actionIntent).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the shareMessage, then the words with Url, then the shareUrl.
        assertEquals("see with Url http://x/7", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(null, manager().getNotification(7))
    }

    @Test
    fun pushGetsItsOwnChannelAndAtMostThreeActionSlots() {
        SeldeLix.registerProjectWithConfig("p1", GrxPushConfigOptions(R.drawable.grx_push_button_share, null, null, null, false))
        val share = """{"type":"share","shareUrl":"http://x","shareMessage":"m"}"""
        push(payload("p1", 8, ""","channelId":"breaking","channelName":"Breaking",
            "actions":[{"type":"none"},$share,$share,$share]"""))
        push(payload("p1", 9))

        // the first three actions take the slots; a "none" action takes one without a button
        assertEquals(2, manager().getNotification(8).actions.size)
        // The channel is created from the payload's channelId and channelName.
        assertEquals("Breaking", (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel("breaking").name)
        // a push without a channel goes to the SDK's default channel
        assertEquals("com.seldelix.library.notifications", manager().getNotification(9).channelId)
    }

    @Test
    fun unknownProjectOptedOutUserAndBadPayloadPostNothing() {
        SeldeLix.registerProjectWithConfig("out", GrxPushConfigOptions(R.drawable.grx_push_button_share, null, null, null, true))

        push(payload("unregistered", 1))
        push(payload("out", 2))
        // This payload has no projectId and no notificationIdInt.
        push("""{"contentTitle":"no ids"}""")

        // Three pushes and no notification: each was dropped for its own reason.
        assertEquals(0, manager().size())
    }
}
