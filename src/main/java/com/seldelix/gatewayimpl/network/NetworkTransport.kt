/*
 * Upload contract: the app key and an already serialized payload go in, and acceptance comes out
 * as a Boolean.
 */
package com.seldelix.gatewayimpl.network

/**
 * Posts one batch of events; true when the endpoint took it.
 */
interface NetworkTransport {

    fun send(appKey: String, payload: String): Boolean
}
