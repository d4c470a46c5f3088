/*
 * Sends batches of queued event bytes to the server and reports each outcome as a NetworkResponse
 * carrying a success flag and the batch size. sendEvents pushes a batch into dataSubject. Its
 * observer, set up in init, converts the batch to JSON on the network scheduler and hands it to a
 * transport chosen by API level. All outcomes go out on one shared PublishSubject, so a subscriber
 * sees the responses for every batch sent while it is subscribed, not only its own.
 */
package com.seldelix.gatewayimpl

import android.os.Build
import android.text.TextUtils
import com.google.gson.Gson
import com.seldelix.gatewayimpl.model.EventModel
import com.seldelix.gatewayimpl.network.LegacyNetworkTransport
import com.seldelix.gatewayimpl.network.ModernNetworkTransport
import com.seldelix.gatewayimpl.network.NetworkTransport
import io.reactivex.Scheduler
import io.reactivex.subjects.PublishSubject
import com.seldelix.entity.sdk.NetworkResponse
import app.gateway.EventNetworkGateway
import app.gateway.SessionIdGateway
import app.log.Logger
import app.rx.BaseObserver
import java.net.UnknownHostException

class NetworkGateway(
    resourceGateway: SessionIdGateway,
    private val networkScheduler: Scheduler
) : EventNetworkGateway {

    private val responseSubject = PublishSubject.create<NetworkResponse>()
    private val dataSubject = PublishSubject.create<ArrayList<ByteArray>>()
    /**
     * Read once at construction and sent with every request.
     */
    private val appKey: String = resourceGateway.sessionKey
    private val networkTransport: NetworkTransport = getTransportLayer()
    private fun getTransportLayer(): NetworkTransport =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ModernNetworkTransport()
        else
            LegacyNetworkTransport()

    /**
     * The observer must exist before any sendEvents call, because a PublishSubject drops items
     * that arrive with no subscriber.
     */
    init {
        subscribeToDataQueue()
    }

    private fun publishResponse(success: Boolean, size: Int) {
        Logger.debug("SeldeLixEvent","networkLayer: response success:$success size: $size")
        responseSubject.onNext(NetworkResponse.createResponse(success, size))
    }

    private fun submitRequest(dataList: ArrayList<ByteArray>,
                              payload: String) {
        Logger.debug("SeldeLixEvent","networkLayer: submitted Request: $payload and Size: ${dataList.size}")
        try {
            // The transport's boolean result becomes the success flag. Any exception, including an
            // unknown host, reports the whole batch as failed.
            publishResponse(networkTransport.send(appKey, payload), dataList.size)
        } catch (unknownHostException: UnknownHostException) {
            unknownHostException.printStackTrace()
            responseSubject.onNext(NetworkResponse.createResponse(false, dataList.size))
        } catch (exception: Exception) {
            exception.printStackTrace()
            Logger.debug("SeldeLixEvent","networkLayer: response failure:${dataList.size}")
            responseSubject.onNext(NetworkResponse.createResponse(false, dataList.size))
        }
    }

    private fun subscribeToDataQueue() {
        dataSubject.observeOn(networkScheduler).subscribe(object : BaseObserver<ArrayList<ByteArray>>(){
            override fun onNext(dataList: ArrayList<ByteArray>) {
               val payload = toEventJson(dataList)
                // An empty payload, from an empty or unconvertible batch, is reported as a failure
                // without contacting the server.
                if (!TextUtils.isEmpty(payload)) submitRequest(dataList, payload)
                else responseSubject.onNext(NetworkResponse.createResponse(false, dataList.size))

            }
        })
    }

    /**
     * Returns an empty string unless the bytes convert to an EventModel with at least one event;
     * in that case its event list is serialized as JSON with Gson.
     */
    private fun toEventJson(dataList: ArrayList<ByteArray>): String {
        var json = ""
        EventModel.transformByteArrayToEventModel(dataList)?.let {
            if (it.dataList.size > 0) {
                json = Gson().toJson(it.dataList)
                if (TextUtils.isEmpty(json))
                    json = ""
            }
        }
        return json
    }

    override fun sendEvents(dataList: ArrayList<ByteArray>): PublishSubject<NetworkResponse> {
        dataSubject.onNext(dataList)
        return responseSubject
    }
}
