/*
 * start subscribes flush to the counter subject and schedules one flush. flush reads the queue and
 * returns when it is empty. Otherwise it either notes a pending ask, when a send is out, or sets
 * sending and hands the batch to the gateway on the network scheduler. onResponse runs back on the
 * scheduler: it clears sending, drops the reported count from the queue on success, and runs flush
 * again when an ask came in meanwhile.
 */
package app.sdk.interactor

import app.gateway.EventNetworkGateway
import app.interactor.EventQueueInteractor
import com.seldelix.entity.sdk.NetworkResponse
import io.reactivex.Scheduler
import session.tracking.CounterSubject

/**
 * Sends the queued events as one batch when the queue asks for it (every tenth event) and once at
 * start, so that what a failed send left in the queue goes out again. Sent events leave the queue
 * only on success. An ask that comes while a batch is out is answered when that batch's response
 * is in.
 */
class NetworkInteractor(
    private val scheduler: Scheduler,
    private val networkScheduler: Scheduler,
    private val eventQueueInteractor: EventQueueInteractor,
    private val eventNetworkCommunicator: CounterSubject,
    private val eventNetworkGateway: EventNetworkGateway
) {

    private var started = false
    private var sending = false
    private var asked = false

    @Synchronized
    fun start() {
        if (started) return
        started = true
        eventNetworkCommunicator.counterSubject.observeOn(scheduler).subscribe { flush() }
        scheduler.scheduleDirect { flush() }
    }

    private fun flush() {
        val events = eventQueueInteractor.getQueuedEvents()
        // An ask with an empty queue is dropped before the sending check, so it is not remembered.
        if (events.isEmpty()) return
        if (sending) {
            asked = true
            return
        }
        sending = true
        // handed to the gateway on its own thread, so that its answer comes after the subscription
        networkScheduler.scheduleDirect {
            eventNetworkGateway.sendEvents(events).take(1).observeOn(scheduler).subscribe { onResponse(it) }
        }
    }

    private fun onResponse(response: NetworkResponse) {
        sending = false
        if (response.success) {
            eventQueueInteractor.removeEvents(response.count)
        }
        if (asked) {
            asked = false
            flush()
        }
    }
}
