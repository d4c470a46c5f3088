/*
 * Fetches the device advertising ID and publishes each result, success or failure, as a
 * ResponseModel on a BehaviorSubject. Each subscription to advertisingId starts a new lookup on
 * the background scheduler. Because the subject replays its latest value, a later subscriber may
 * first see the previous result and then the fresh one.
 */
package com.seldelix.gatewayimpl

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import com.seldelix.entity.sdk.ResponseModel

class AdvertisingIdGateway(
    private val context: Context,
    private val backgroundThreadScheduler: Scheduler
) : app.gateway.AdvertisingIdGateway {

    private val advertisingIdObservable: BehaviorSubject<ResponseModel<String>> =
        BehaviorSubject.create<ResponseModel<String>>()

    private fun requestAdvertisingId() {
        // An exception from the lookup becomes an error response instead of ending the subject, so
        // the stream stays open for later subscriptions.
        try {
            val advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext).id
            emitAdvertisingId(advertisingId)
        } catch (e: Exception) {
            emitError(e)
        }
    }

    private fun emitError(e: Exception) {
        advertisingIdObservable.onNext(ResponseModel.createResponse(false, null, e))
    }

    private fun emitAdvertisingId(advertisingId: String) {
        advertisingIdObservable.onNext(ResponseModel.createResponse(true, advertisingId, null))
    }

    override val advertisingId: Observable<ResponseModel<String>> get() {
        return advertisingIdObservable.doOnSubscribe {
            requestAdvertisingId()
        }.subscribeOn(backgroundThreadScheduler)
    }
}
