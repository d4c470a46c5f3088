/*
 * Turns an incoming project event into a profile event, filters it for EU users, and hands it to
 * syncProfileEvent or queueProfileEvent. processEvent first calls the profile interactor. Only a
 * successful response goes on, and its data is taken with !!. dispatchEvent then picks the route
 * from the base event's isSyncRequired flag.
 */
package app.event.profile

import com.seldelix.entity.tracker.SeldeLixProjectEvent
import app.gateway.PreferenceGateway
import app.interactor.BaseEventProcessor
import app.interactor.EventBuilder
import app.interactor.EventQueueInteractor
import app.interactor.SettingsValidationInteractor
import gdpr.filter.ProjectEventFilter
import io.reactivex.Scheduler

/**
 * The scheduler is kept here and also passed to BaseEventProcessor. The settings, queue and
 * builder interactors are only passed to the base class.
 */
class ProfileEventProcessor(private val scheduler: Scheduler,
                            settingsValidationInteractor: SettingsValidationInteractor,
                            eventInQueueInteractor: EventQueueInteractor,
                            private val profileCreationAndEventInteractor: ProfileCreationAndEventInteractor,
                            private val preferenceGateway: PreferenceGateway,
                            private val gdprProfileDataFilterInteractor: ProjectEventFilter,
                            eventCommonDataInteractor: EventBuilder)
    : BaseEventProcessor(scheduler, settingsValidationInteractor, eventInQueueInteractor, eventCommonDataInteractor) {

    private fun dispatchEvent(seldeLixProjectEvent: SeldeLixProjectEvent) {
        val eventBase = seldeLixProjectEvent.seldeLixBaseEvent
        if (eventBase.isSyncRequired()) {
            syncProfileEvent(seldeLixProjectEvent)
        } else {
            queueProfileEvent(seldeLixProjectEvent)
        }
    }

    override fun processEvent(seldeLixProjectEvent: SeldeLixProjectEvent) {
        val profileEventResponse = profileCreationAndEventInteractor.createProfileAndEvent(seldeLixProjectEvent)
        // A failed response ends processing here: nothing is dispatched.
        if (profileEventResponse.isSuccessful()) {
            // isEuUser is read for each event rather than once at construction.
            val event = if (preferenceGateway.isEuUser) {
                gdprProfileDataFilterInteractor.filterProjectEvent(profileEventResponse.data!!)
            } else {
                profileEventResponse.data!!
            }
            dispatchEvent(event)
        }
    }
}
