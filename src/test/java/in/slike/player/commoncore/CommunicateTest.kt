/*
 * Checks Communicate's journey reporting against a local HTTP server that records the query string
 * of every request it receives. Each test starts from the same key set-up: one key journey, then
 * two media journeys. The codes sent therefore belong to the second media journey. The tests then
 * call the send methods and compare the recorded queries, or the returned text when a send is
 * refused.
 */
package `in`.slike.player.commoncore

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** Journey codes of the player: sent to the journey server in rising order only, an ad end after completion dropped. */
class CommunicateTest {
    /**
     * The server's handler thread fills this list while the test thread reads it, which is why it
     * is copy-on-write. A request with no query is stored as an empty string.
     */
    private val hits = CopyOnWriteArrayList<String>()
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            hits.add(exchange.requestURI.query ?: "")
            val body = "ok".toByteArray()
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.size.toLong())
            exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}/journey"
        Communicate.setUpKeys(base, "100", "key", true)
        // The first media set-up keeps the key set-up's lts; each later one starts a new media journey.
        Communicate.setUpKeys("150", "media0", true)
        Communicate.setUpKeys("200", "media1", true)
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    @Test
    fun mediaCodesGoOutInRisingOrder() = runBlocking {
        Communicate.sendMediaStatus(J.MEDIA_CONFIG_REQ, "dv=1")
        Communicate.sendMediaStatus(J.MEDIA_START, "")
        val refused = Communicate.sendMediaStatus(J.MEDIA_LOADED, "")

        assertEquals(2, hits.size)
        // The config request carries the lts and key of the last media set-up, and its extra text
        // is appended as the final parameter after an ampersand.
        assertTrue(hits[0], hits[0].contains("lts=200") && hits[0].contains("vj=500") && hits[0].contains("k=media1") && hits[0].endsWith("&dv=1"))
        assertTrue(hits[1], hits[1].contains("vj=1400"))
        // The loaded code comes after the start code and does not rise above it. Nothing is sent,
        // and the call returns a refusal message instead.
        assertTrue(refused.startsWith("You have blocked"))
    }

    @Test
    fun adEndAfterCompletionIsNotSent() = runBlocking {
        Communicate.sendAdStatus(J.AD_START)
        Communicate.sendAdStatus(J.AD_COMPLETE)
        Communicate.sendAdStatus(J.AD_END)

        // Only the aj parameter of each hit is compared. Start and completion are sent, while the
        // end after completion adds no hit.
        assertEquals(listOf("aj=1400", "aj=1900"), hits.map { q -> q.split("&").first { it.startsWith("aj=") } })
    }

    @Test
    fun mediaErrorReplacesTheLastTwoDigits() = runBlocking {
        Communicate.sendMediaStatus(J.MEDIA_START, "")
        Communicate.sendMediaError(404, ERROR.HTTP)

        // The error report keeps the leading digits of the start code 1400 and replaces the last
        // two, which gives vj=1454 here.
        assertTrue(hits.last(), hits.last().contains("vj=1454"))
    }
}
