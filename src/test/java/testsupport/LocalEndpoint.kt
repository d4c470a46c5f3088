/*
 * Runs an HttpServer on a fixed local port that records every request to one path into a queue,
 * with its raw query and body. The test reads that queue with next, poll or none. When a folder is
 * given, every other path serves the file of that name as JSON, or 404 when no such file exists.
 * close stops the server at once, and AutoCloseable lets a test hold it in a use or
 * try-with-resources block.
 */
package testsupport

import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The page-view endpoint on this machine (port 8089): keeps each request's query, which the local
 * feed server (stubs/localserver) does not do for GET requests, and answers 200.
 */
class LocalEndpoint @JvmOverloads constructor(path: String, files: java.io.File? = null) : AutoCloseable {

    /**
     * The query is the raw, still-encoded text, or null when the URL has none.
     */
    class Request(val query: String?, val body: String)

    /**
     * Filled on the server's thread and drained on the test's thread.
     */
    private val requests = LinkedBlockingQueue<Request>()
    /**
     * The port is fixed, so only one server can be bound to it at a time.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8089), 0).apply {
        createContext(path) { exchange ->
            requests.add(Request(exchange.requestURI.rawQuery, exchange.requestBody.readBytes().toString(Charsets.UTF_8)))
            // Answers 200 with -1 as the length, meaning no response body.
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1)
            exchange.close()
        }
        // the other paths serve the files of a feed folder, for a test that starts the app
        if (files != null) createContext("/") { exchange ->
            val file = java.io.File(files, exchange.requestURI.path)
            val body = if (file.isFile) file.readBytes() else null
            exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(if (body != null) HttpURLConnection.HTTP_OK else HttpURLConnection.HTTP_NOT_FOUND, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }

    /**
     * Waits up to the given number of seconds for the next request, then throws an AssertionError
     * if none came.
     */
    fun next(seconds: Long = 10): Request = requests.poll(seconds, TimeUnit.SECONDS) ?: throw AssertionError("nothing received")

    /** The next request received, or null, without waiting. */
    fun poll(): Request? = requests.poll()

    /**
     * Returns true when nothing arrives within the wait. A request that does arrive is taken off
     * the queue.
     */
    fun none(seconds: Long = 1): Boolean = requests.poll(seconds, TimeUnit.SECONDS) == null

    override fun close() = server.stop(0)
}
