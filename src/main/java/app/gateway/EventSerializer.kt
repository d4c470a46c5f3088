/*
 * Turns one event detail model into the bytes EventQueueInteractor queues.
 */
package app.gateway

import app.sdk.common.tracker.SeldeLixEventDetailModel

interface EventSerializer {

    fun serialize(model: SeldeLixEventDetailModel): ByteArray
}
