package app.gateway

import app.sdk.common.model.NetworkResponse
import h.a.l.b_2

interface EventNetworkGateway {

    /**
     * Takes the queued serialized events as one batch.
     */
    fun sendEvents(protoEvents: ArrayList<ByteArray>): b_2<NetworkResponse>
}
