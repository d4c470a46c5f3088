/*
 * Serializes event models and appends them to the queue gateway, and also exposes the queue's
 * contents, size and bulk removal. After each save, a new queue size that is a multiple of ten is
 * published on the counter subject.
 */
package app.interactor

import app.sdk.common.tracker.SeldeLixEventDetailModel
import app.gateway.EventQueueGateway
import app.gateway.EventSerializer
import app.log.Logger
import session.tracking.CounterSubject

class EventQueueInteractor(
  private val eventInQueueGateway: EventQueueGateway,
  private val eventNetworkCommunicator: CounterSubject,
  private val byteArrayGateway: EventSerializer
) {

  // the network communicator is notified on every tenth queued event
  private fun shouldFlush(): Boolean {
    // The size is checked after the add, so with 9 queued the next save notifies at 10; if
    // removals leave 3, the next notice comes after 7 more saves.
    return getQueueSize() % 10 == 0
  }

  fun getQueuedEvents(): ArrayList<ByteArray> {
    return eventInQueueGateway.events
  }

  fun getQueueSize(): Int {
    return eventInQueueGateway.count()
  }

  fun removeEvents(
    eventCount: Int
  ) {
    eventInQueueGateway.removeEvents(eventCount)
  }

  fun saveEvent(
    seldeLixEventDetailModel: SeldeLixEventDetailModel
  ) {
    Logger.debug(
        "SeldeLixEvent",
        "EventInQueueInteractor: saveEvent " + seldeLixEventDetailModel.toString()
    )
    val eventBytes: ByteArray = byteArrayGateway.serialize(
        seldeLixEventDetailModel
    )
    eventInQueueGateway.addEvent(eventBytes)
    if (shouldFlush()) {
      eventNetworkCommunicator.counterSubject.onNext(eventInQueueGateway.count())
    }
  }
}
