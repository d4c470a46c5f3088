/*
 * Each call returns a new random version 4 UUID string, and each read of currentTime returns a
 * fresh millisecond clock value.
 */
package com.seldelix.gatewayimpl

import app.gateway.UniqueIdGateway
import java.util.UUID

/**
 * Random UUIDs and the wall clock.
 */
class RandomUniqueIdGatewayImpl : UniqueIdGateway {

    override fun generateUniqueID(): String = UUID.randomUUID().toString()

    override val currentTime: Long get() = System.currentTimeMillis()
}
