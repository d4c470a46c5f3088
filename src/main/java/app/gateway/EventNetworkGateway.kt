package app.gateway

import com.seldelix.entity.sdk.NetworkResponse
import io.reactivex.subjects.PublishSubject as b_2

interface EventNetworkGateway {

    /**
     * Takes the queued serialized events as one batch.
     */
    fun sendEvents(protoEvents: ArrayList<ByteArray>): b_2<NetworkResponse>
}
