/*
 * Wraps the project id, event and kind into a SeldeLixProjectEvent and passes it through
 * processEvent to the base class's processEventModel, which builds and queues it later on the
 * scheduler.
 */
package app.interactor

import app.sdk.common.constants.SeldeLixEventType
import app.sdk.common.tracker.SeldeLixProjectEvent
import com.seldelix.entity.tracker.SeldeLixBaseEvent
import io.reactivex.Scheduler

/**
 * Queues a tracked event for a project.
 */
class AddEventInteractor(
    scheduler: Scheduler,
    settingsValidationInteractor: SettingsValidationInteractor,
    eventInQueueInteractor: EventQueueInteractor,
    eventCommonDataInteractor: EventBuilder
) : BaseEventProcessor(scheduler, settingsValidationInteractor, eventInQueueInteractor, eventCommonDataInteractor) {

    fun addEvent(projectId: String, event: SeldeLixBaseEvent, eventType: SeldeLixEventType) {
        processEvent(SeldeLixProjectEvent(projectId, event, eventType))
    }

    /**
     * Adds no extra step, so events from dedupeEvent take the same path.
     */
    override fun processEvent(seldeLixProjectEvent: SeldeLixProjectEvent) {
        processEventModel(seldeLixProjectEvent)
    }
}
