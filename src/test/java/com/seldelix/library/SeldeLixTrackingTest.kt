package com.seldelix.library

import app.sdk.common.tracker.SeldeLixDedupe
import app.sdk.common.tracker.WidgetItem
import com.google.gson.JsonParser
import com.seldelix.library.notifications.share.GrxPushConfigOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.ixvevel.np.shared.R
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testsupport.LocalEndpoint
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SeldeLixTrackingTest {

    @Before
    fun start() {
        // SeldeLix keeps its graph for the process; each test starts it again on its application.
        SeldeLix::class.java.getDeclaredField("component").apply { isAccessible = true }.set(SeldeLix, null)
        SeldeLix.initialise(RuntimeEnvironment.getApplication())
    }

    private fun track(count: Int, from: Int = 0) {
        val tracker = SeldeLix.getTracker("p1")
        for (i in from until from + count) {
            tracker.trackEvent(WidgetItem.builder().setEventName("view").putProperty("n", i).build())
        }
    }

    private fun names(body: String) = JsonParser.parseString(body).asJsonArray.map { it.asJsonObject }

    @Test
    fun eventsAreBatchedAndPostedWithCommonFields() {
        LocalEndpoint("/seldelix/events").use { endpoint ->
            track(10)
            val events = names(endpoint.next().body)
            // the install event of the first start goes with the tracked events, kept in order
            assertEquals(1, events.count { it["eventName"].asString == "grx_app_install" })
            val views = events.filter { it["eventName"].asString == "view" }
            assertEquals((0 until 10).toList(), views.map { it["properties"].asJsonObject["n"].asInt })
            val first = views.first()
            assertEquals("p1", first["projectId"].asString)
            assertTrue(first["userId"].asString.isNotEmpty())
            assertTrue(first["sessionId"].asString.isNotEmpty())
            assertEquals(1, views.map { it["sessionId"].asString }.toSet().size)
        }
    }

    @Test
    fun newPushTokenIsSentAsProfileOfEachPushProject() {
        SeldeLix.registerProjectWithConfig("p1", GrxPushConfigOptions(0, null, null, null, false))
        LocalEndpoint("/seldelix/events").use { endpoint ->
            SeldeLix.registerPushToken("token-1")
            track(9)
            val profile = names(endpoint.next().body).single { it["eventName"].asString == "grx_profile" }
            assertEquals("token-1", profile["properties"].asJsonObject["fcmId"].asString)
            assertEquals("p1", profile["projectId"].asString)
        }
    }

    @Test
    fun postedPushIsTrackedAsDelivered() {
        SeldeLix.registerProjectWithConfig("p1", GrxPushConfigOptions(R.drawable.grx_push_button_share, null, null, null, false))
        LocalEndpoint("/seldelix/events").use { endpoint ->
            SeldeLix.handleRemoteMessage(RemoteMessage.Builder("sender@fcm").addData("message",
                """{"contentTitle":"T","notificationId":"n5","notificationIdInt":5,"projectId":"p1"}""").build())
            shadowOf(Looper.getMainLooper()).idle()
            track(9)
            val delivered = names(endpoint.next().body).single { it["eventName"].asString == "NOTI_DELIVERED" }
            assertEquals("n5", delivered["properties"].asJsonObject["grx_notificationId"].asString)
        }
    }

    @Test
    fun dedupeCarriesOnlyTheTokenAndEuUsersLoseRestrictedProperties() {
        RuntimeEnvironment.getApplication().getSharedPreferences("seldelix_prefs", 0).edit().putBoolean("euUser", true).commit()
        LocalEndpoint("/seldelix/events").use { endpoint ->
            SeldeLix.getTracker("p1").dedupeUser(SeldeLixDedupe("token-2"))
            track(9)
            val events = names(endpoint.next().body)
            val dedupe = events.single { it["eventName"].asString == "grx_dedupe" }
            assertEquals(setOf("fcmId"), dedupe["properties"].asJsonObject.keySet())
            val view = events.first { it["eventName"].asString == "view" }["properties"].asJsonObject
            assertTrue(view["isEUUser"].asBoolean)
            assertTrue(view.has("osVersion"))
            assertTrue(listOf("androidId", "timezone", "localeLang").none { view.has(it) })
        }
    }

    @Test
    fun failedBatchStaysQueuedAndIsSentAgain() {
        LocalEndpoint("/seldelix/events", 500).use { endpoint ->
            track(10)
            val failed = names(endpoint.next().body)
            track(10, from = 10)
            val resent = names(endpoint.next().body)
            assertEquals(failed.size + 10, resent.size)
            assertEquals(failed.map { it["uniqueId"].asString }, resent.take(failed.size).map { it["uniqueId"].asString })
        }
    }
}
