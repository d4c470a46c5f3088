/*
 * Exception whose message joins the request URL with either given error text or another
 * exception's message.
 */
package com.dravenix.netkit.exception

class HttpException : Exception {
    private val url: String
    private val statusCode: Int
    private val responseBody: String?

    constructor(url: String, errorMessage: String) : super("url: $url, $errorMessage") {
        this.url = url
        // Both constructors fix these to 0 and null.
        statusCode = 0
        responseBody = null
    }

    constructor(url: String, e: Exception) : super("url: $url, ${e.message}") {
        this.url = url
        statusCode = 0
        responseBody = null
    }
}
