package com.seldelix.library

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * SeldeLix keeps its graph for the process; tests start it again on their own application.
 */
fun resetSeldeLix() {
    SeldeLix::class.java.getDeclaredField("component").apply { isAccessible = true }.set(SeldeLix, null)
}

/**
 * Events endpoint on this machine (the port of R.string.seldelix_event_url): keeps each posted
 * body and answers with the next status of the list (200 once the list is used up).
 */
class EventsEndpoint(vararg statuses: Int) : AutoCloseable {
    val bodies = LinkedBlockingQueue<String>()
    private val answers = ArrayDeque(statuses.toList())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8089), 0).apply {
        createContext("/seldelix/events") { exchange ->
            bodies.add(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            exchange.sendResponseHeaders(synchronized(answers) { answers.removeFirstOrNull() } ?: 200, -1)
            exchange.close()
        }
        start()
    }

    fun next(): String = bodies.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("nothing posted")

    override fun close() = server.stop(0)
}
