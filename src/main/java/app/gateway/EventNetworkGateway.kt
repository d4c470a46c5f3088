/*
 * Sends serialized events and returns a PublishSubject carrying NetworkResponse values.
 */
package app.gateway

import com.seldelix.entity.sdk.NetworkResponse
import io.reactivex.subjects.PublishSubject

interface EventNetworkGateway {

    fun sendEvents(protoEvents: ArrayList<ByteArray>): PublishSubject<NetworkResponse>
}
