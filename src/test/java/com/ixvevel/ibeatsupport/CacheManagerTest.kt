/*
 * Checks that CacheManager sends page views to Config.trackerUrl as query parameters, and that it
 * queues page views submitted while offline and sends them later. Each test gets a fresh manager
 * built on this application, a tracker URL on the LocalEndpoint path /ibeat, and a callback that
 * turns any reported failure into an AssertionError. setOnline controls connectivity through the
 * Robolectric shadow of ConnectivityManager, and params decodes each received query so the fields
 * can be checked by name.
 */
package com.ixvevel.ibeatsupport

import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.ixvevel.ibeatsupport.cache2.ApiStatus
import com.ixvevel.ibeatsupport.cache2.CacheCallback
import com.ixvevel.ibeatsupport.cache2.CacheManager
import com.ixvevel.ibeatsupport.cache2.RequestData
import com.ixvevel.ibeatsupport.model.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import testsupport.LocalEndpoint
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class CacheManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val callback = object : CacheCallback {
        override fun onSuccess() {}
        override fun onFailure(error: ApiStatus) = throw AssertionError(error.message)
    }

    @Before
    fun start() {
        Config.trackerUrl = "http://127.0.0.1:8089/ibeat/pageTrendlogApp.html?"
        // the manager and its database helper are made once per process; each test gets them on its own application
        com.ixvevel.np.shared.AppTests.forgetInstance(CacheManager::class.java)
        com.ixvevel.np.shared.AppTests.forgetInstance(com.ixvevel.ibeatsupport.cache.UrlCacheHelper::class.java)
        // The last argument is the default k value, used when a page view has an empty url.
        CacheManager.initialize(context, 60000L, 1, callback, "story-key")
    }

    private fun pageView(url: String) = RequestData().apply {
        setUrl(url)
        setDeviceId("device-1")
        setContentType("news")
    }

    /**
     * Splits on "&" and then on the first "=" only, so "k=article-9&at=device-1" gives k to
     * article-9 and at to device-1, and any later "=" stays in the value.
     */
    private fun params(query: String?) = query!!.split("&").associate {
        val (k, v) = it.split("=", limit = 2)
        k to URLDecoder.decode(v, "UTF-8")
    }

    private fun setOnline(online: Boolean) {
        val manager = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        // Online means a connected Wi-Fi network; offline means no active network at all.
        manager.setActiveNetworkInfo(if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
    }

    @Test
    fun pageViewIsSentWithItsFieldsAndDefaultKey() {
        LocalEndpoint("/ibeat").use { endpoint ->
            CacheManager.getInstance().submitRequest(pageView("article-9"))
            CacheManager.getInstance().submitRequest(pageView(""))
            // The fields map as url to k, device id to at and content type to auth.
            val first = params(endpoint.next().query)
            assertEquals("article-9", first["k"])
            assertEquals("device-1", first["at"])
            assertEquals("news", first["auth"])
            // The second page view has an empty url, so k falls back to "story-key" from
            // initialize.
            assertEquals("story-key", params(endpoint.next().query)["k"])
        }
    }

    @Test
    fun offlinePageViewsAreKeptAndSentOnceOnline() {
        LocalEndpoint("/ibeat").use { endpoint ->
            setOnline(false)
            CacheManager.getInstance().submitRequest(pageView("offline-1"))
            CacheManager.getInstance().submitRequest(pageView("offline-2"))
            // Nothing reaches the endpoint while offline, even after two submits.
            assertTrue(endpoint.none())
            setOnline(true)
            CacheManager.getInstance().submitRequest(pageView("online-3"))
            // After going online, the next submit first sends the earlier offline page view and
            // then its own.
            assertEquals(listOf("offline-1", "online-3"), listOf(params(endpoint.next().query)["k"], params(endpoint.next().query)["k"]))
        }
    }

    @Test
    fun aFailedSendLeavesTheRestOfItsPassSentOnce() {
        LocalEndpoint("/ibeat").use { endpoint ->
            com.ixvevel.np.shared.AppTests.forgetInstance(CacheManager::class.java)
            CacheManager.initialize(context, 60000L, 2, callback, "story-key")
            setOnline(false)
            val tracker = Config.trackerUrl
            // offline-1 is queued while the tracker URL points outside /ibeat, so its later send
            // fails.
            Config.trackerUrl = "http://127.0.0.1:8089/gone?"
            CacheManager.getInstance().submitRequest(pageView("offline-1"))
            assertTrue(endpoint.none())
            // With the URL restored, offline-2 and offline-3 are queued against the working
            // tracker.
            Config.trackerUrl = tracker
            CacheManager.getInstance().submitRequest(pageView("offline-2"))
            CacheManager.getInstance().submitRequest(pageView("offline-3"))
            assertTrue(endpoint.none())
            setOnline(true)
            // one pass: offline-1 fails and goes back in the queue, offline-2 is sent and not sent again
            CacheManager.getInstance().submitRequest(pageView("online-4"))
            CacheManager.getInstance().submitRequest(pageView("online-5"))
            assertEquals(listOf("offline-2", "online-4", "online-5"), List(3) { params(endpoint.next().query)["k"] })
        }
    }
}
