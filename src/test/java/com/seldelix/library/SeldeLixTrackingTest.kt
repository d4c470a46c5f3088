/*
 * Tracks events through SeldeLix under a new project id in each test and reads the batches the SDK
 * posts to /seldelix/events on a local server on port 8089. The before hook clears the SDK's
 * static component field by reflection, so initialise builds its graph again on the current
 * Robolectric application. nextBatch polls the server's record of POSTs, keeps only bodies that
 * name this test's project, and hands them out one at a time through seen. Each batch is a JSON
 * array of event objects. The tests check order, common fields, profile and dedupe events,
 * delivery tracking, EU filtering and resending after a failed post.
 */
package com.seldelix.library

import app.sdk.common.tracker.SeldeLixDedupe
import app.sdk.common.tracker.SeldeLixEvent
import com.google.gson.JsonParser
import com.seldelix.library.notifications.share.GrxPushConfigOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import android.content.Context
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.ixvevel.np.shared.R
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import localserver.LocalFeedServer
import java.nio.file.Files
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
        // Tracks count events named view whose property n runs from from up to from+count-1. For
        // example, track(10, from = 10) sends n = 10 through 19.
        val tracker = SeldeLix.getTracker(project)
        for (i in from until from + count) {
            tracker.trackEvent(SeldeLixEvent.builder().setEventName("view").putProperty("n", i).build())
        }
    }

    /**
     * The nanoTime-based id differs in each test, which keeps this test's events apart from those
     * that earlier SDK instances still post.
     */
    private val project = "p" + System.nanoTime()
    private var server: LocalFeedServer? = null

    /** The events endpoint of R.string.seldelix_event_url, on this machine. */
    private fun startServer() {
        server = LocalFeedServer(Files.createTempDirectory("events").toFile(), 8089).start()
    }
    /**
     * Index of the next unread matching batch. Each successful nextBatch call moves it on by one,
     * so batches come back in posting order and none is returned twice.
     */
    private var seen = 0

    /** Waits for the next batch the SDK posts to its events endpoint (R.string.seldelix_event_url). */
    private fun nextBatch(): String {
        // a slow machine may take long to retry a failed batch
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) {
            // earlier tests' SDK instances may still post; only this test's project counts
            val posted = server!!.posted.filter { it.path == "/seldelix/events" && it.bodyText().contains("\"$project\"") }
            // The filtered list is rebuilt from the whole log on every loop, so seen indexes into
            // all matching batches posted so far.
            if (posted.size > seen) return posted[seen++].bodyText()
            Thread.sleep(50)
        }
        throw AssertionError("nothing posted")
    }

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * Parses a batch body, which must be a JSON array, into its event objects.
     */
    private fun names(body: String) = JsonParser.parseString(body).asJsonArray.map { it.asJsonObject }

    @Test
    fun eventsAreBatchedAndPostedWithCommonFields() {
        // startServer returns Unit, so run only scopes the block. The server is already listening
        // before any event is tracked.
        startServer().run {
            track(10)
            val events = names(nextBatch())
            // the install event of the first start goes with the tracked events, kept in order
            assertEquals(1, events.count { it["eventName"].asString == "grx_app_install" })
            val views = events.filter { it["eventName"].asString == "view" }
            assertEquals((0 until 10).toList(), views.map { it["properties"].asJsonObject["n"].asInt })
            val first = views.first()
            assertEquals(project, first["projectId"].asString)
            assertTrue(first["userId"].asString.isNotEmpty())
            assertTrue(first["sessionId"].asString.isNotEmpty())
            // Every view carries the same session id.
            assertEquals(1, views.map { it["sessionId"].asString }.toSet().size)
        }
    }

    @Test
    fun newPushTokenIsSentAsProfileOfEachPushProject() {
        SeldeLix.registerProjectWithConfig(project, GrxPushConfigOptions(0, null, null, null, false))
        startServer().run {
            // The token is registered before the views are tracked, so its profile event can ride
            // in the same batch and carries the token as fcmId.
            SeldeLix.registerPushToken("token-1")
            track(9)
            val profile = names(nextBatch()).single { it["eventName"].asString == "grx_profile" }
            assertEquals("token-1", profile["properties"].asJsonObject["fcmId"].asString)
            assertEquals(project, profile["projectId"].asString)
        }
    }

    @Test
    fun postedPushIsTrackedAsDelivered() {
        SeldeLix.registerProjectWithConfig(project, GrxPushConfigOptions(R.drawable.grx_push_button_share, null, null, null, false))
        startServer().run {
            SeldeLix.handleRemoteMessage(RemoteMessage.Builder("sender@fcm").addData("message",
                """{"contentTitle":"T","notificationId":"n5","notificationIdInt":5,"projectId":"$project"}""").build())
            // Idling the main looper runs any work that handleRemoteMessage posted there before
            // the views are tracked.
            shadowOf(Looper.getMainLooper()).idle()
            track(9)
            val delivered = names(nextBatch()).single { it["eventName"].asString == "NOTI_DELIVERED" }
            assertEquals("n5", delivered["properties"].asJsonObject["grx_notificationId"].asString)
        }
    }

    @Test
    fun dedupeCarriesOnlyTheTokenAndEuUsersLoseRestrictedProperties() {
        // commit writes synchronously, so the EU flag is stored before initialise-time state is
        // used by the tracker.
        RuntimeEnvironment.getApplication().getSharedPreferences("seldelix_prefs", Context.MODE_PRIVATE).edit().putBoolean("euUser", true).commit()
        startServer().run {
            SeldeLix.getTracker(project).dedupeUser(SeldeLixDedupe("token-2"))
            track(9)
            val events = names(nextBatch())
            val dedupe = events.single { it["eventName"].asString == "grx_dedupe" }
            // The dedupe event holds fcmId and nothing else; no common device property is added to
            // it.
            assertEquals(setOf("fcmId"), dedupe["properties"].asJsonObject.keySet())
            val view = events.first { it["eventName"].asString == "view" }["properties"].asJsonObject
            assertTrue(view["isEUUser"].asBoolean)
            assertTrue(view.has("osVersion"))
            // For an EU user osVersion stays, but these three properties are left out.
            assertTrue(listOf("androidId", "timezone", "localeLang").none { view.has(it) })
        }
    }

    @Test
    fun batchThatFailedIsSentAgainWithTheNextOne() {
        // the endpoint is down when the first ten events go out
        track(10)
        // The first ten events go out while nothing listens on the port. The pause gives that
        // attempt time to fail before the server starts.
        Thread.sleep(1000)
        startServer()
        track(10, from = 10)
        // on a slow machine the first send may still be out when the server starts: then the
        // views come in two batches, but none is lost and none is sent twice
        val views = ArrayList<Int>()
        // Collects views from as many batches as it takes, in case the resend and the new events
        // arrive apart.
        while (views.size < 20) {
            views += names(nextBatch()).filter { it["eventName"].asString == "view" }.map { it["properties"].asJsonObject["n"].asInt }
        }
        // Comparing with the exact list 0 to 19 checks order, and also that no view is lost or
        // repeated.
        assertEquals((0 until 20).toList(), views)
    }
}
