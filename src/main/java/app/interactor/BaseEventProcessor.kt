/*
 * Entry points wrap their arguments into a SeldeLixProjectEvent and call the subclass's
 * processEvent, which in AddEventInteractor calls processEventModel. That method returns at once
 * and runs the settings check, model building and saving as one task on the scheduler.
 */
package app.interactor

import app.sdk.common.constants.SeldeLixEventType
import app.sdk.common.tracker.SeldeLixProjectEvent
import com.seldelix.entity.tracker.SeldeLixBaseEvent
import io.reactivex.Scheduler

/**
 * Builds the detail model of each project event on the scheduler and queues it, while settings
 * are valid.
 */
abstract class BaseEventProcessor(
    private val scheduler: Scheduler,
    private val settingsValidationInteractor: SettingsValidationInteractor,
    private val eventInQueueInteractor: EventQueueInteractor,
    private val eventCommonDataInteractor: EventBuilder
) {

    abstract fun processEvent(seldeLixProjectEvent: SeldeLixProjectEvent)

    fun dedupeEvent(projectId: String, event: SeldeLixBaseEvent, eventType: SeldeLixEventType) {
        processEvent(SeldeLixProjectEvent(projectId, event, eventType))
    }

    protected fun processEventModel(seldeLixProjectEvent: SeldeLixProjectEvent) {
        scheduler.scheduleDirect {
            // The check runs when the task runs, not when the event was passed in, so an opt-out
            // in between drops the event.
            if (settingsValidationInteractor.isValid()) {
                // Only DEDUPE gets the dedupe model; EVENT and PROFILE get the event model.
                val model = if (seldeLixProjectEvent.eventType == SeldeLixEventType.DEDUPE)
                    eventCommonDataInteractor.createDedupeModel(seldeLixProjectEvent)
                else eventCommonDataInteractor.createEventModel(seldeLixProjectEvent)
                eventInQueueInteractor.saveEvent(model)
            }
        }
    }
}
