/*
 * Passes its scheduler and interactors straight to BaseEventProcessor and handles each project
 * event by giving it unchanged to the inherited processEventModel, so all processing behaviour
 * comes from the base class.
 */
package event.processing

import app.sdk.common.tracker.SeldeLixProjectEvent
import app.interactor.BaseEventProcessor
import app.interactor.EventBuilder
import app.interactor.EventQueueInteractor
import app.interactor.SettingsValidationInteractor
import io.reactivex.Scheduler

class ProjectEventDispatcher(
    private val scheduler: Scheduler,
    settingsValidationInteractor: SettingsValidationInteractor,
    eventInQueueInteractor: EventQueueInteractor,
    eventCommonDataInteractor: EventBuilder
) :
    BaseEventProcessor(
        scheduler,
        settingsValidationInteractor,
        eventInQueueInteractor,
        eventCommonDataInteractor
    ) {

    override fun processEvent(seldeLixProjectEvent: SeldeLixProjectEvent) {
        processEventModel(seldeLixProjectEvent)
    }
}
