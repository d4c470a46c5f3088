/*
 * One call makes one blocking POST with 15-second connect and read timeouts, and reports success
 * for any 2xx status.
 */
package com.seldelix.gatewayimpl.network

import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts the batch as JSON to the events endpoint, with the app key in a header. The endpoint is
 * the app's seldelix_event_url setting (set by ResourceGatewayImpl).
 */
open class ModernNetworkTransport : NetworkTransport {

    override fun send(appKey: String, payload: String): Boolean {
        // The connection is opened before the try, so an empty or malformed eventUrl throws to the
        // caller without reaching disconnect.
        val connection = URL(eventUrl).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("x-app-key", appKey)
            connection.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
            // Reading the code waits for the response. 3xx, 4xx and 5xx all count as failure, and
            // I/O errors propagate after finally disconnects.
            return connection.responseCode in 200..299
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        @JvmStatic
        var eventUrl: String = ""
    }
}
