package testsupport

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The page-view endpoint on this machine (port 8089): keeps each request's query, which the local
 * feed server (stubs/localserver) does not do for GET requests, and answers with the next status
 * of the list (200 once the list is used up).
 */
class LocalEndpoint(path: String, vararg statuses: Int) : AutoCloseable {

    class Request(val query: String?, val body: String)

    private val requests = LinkedBlockingQueue<Request>()
    private val answers = ArrayDeque(statuses.toList())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8089), 0).apply {
        createContext(path) { exchange ->
            requests.add(Request(exchange.requestURI.rawQuery, exchange.requestBody.readBytes().toString(Charsets.UTF_8)))
            exchange.sendResponseHeaders(synchronized(answers) { answers.removeFirstOrNull() } ?: 200, -1)
            exchange.close()
        }
        start()
    }

    fun next(seconds: Long = 10): Request = requests.poll(seconds, TimeUnit.SECONDS) ?: throw AssertionError("nothing received")

    fun none(seconds: Long = 1): Boolean = requests.poll(seconds, TimeUnit.SECONDS) == null

    override fun close() = server.stop(0)
}
