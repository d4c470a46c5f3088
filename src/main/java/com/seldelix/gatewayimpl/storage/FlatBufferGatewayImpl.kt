/*
 * Serializes event models reflectively with Gson into UTF-8 JSON bytes.
 */
package com.seldelix.gatewayimpl.storage

import app.gateway.EventSerializer
import app.sdk.common.tracker.SeldeLixEventDetailModel
import com.google.gson.Gson

/**
 * Stores each event model as its JSON bytes, the form that EventModel reads back.
 */
class FlatBufferGatewayImpl : EventSerializer {

    /**
     * One Gson instance is reused for every event.
     */
    private val gson = Gson()

    override fun serialize(model: SeldeLixEventDetailModel): ByteArray = gson.toJson(model).toByteArray(Charsets.UTF_8)
}
