/*
 * The event takes its name from the profile, carries only non-null custom properties and goes to
 * AddEventInteractor with the kind given by the caller.
 */
package app.sdk.interactor.profile

import app.interactor.AddEventInteractor
import app.sdk.common.constants.SeldeLixEventType
import app.sdk.common.tracker.SeldeLixEvent
import com.seldelix.entity.tracker.SeldeLixUserProfile

/**
 * Queues a profile update as a profile event carrying the profile's set values.
 */
class QueueProfileInteractor(private val addEventInteractor: AddEventInteractor) {

    fun queueProfile(projectId: String, profile: SeldeLixUserProfile, eventType: SeldeLixEventType) {
        val builder = SeldeLixEvent.builder().setEventName(profile.eventName)
        // Null values are skipped because putProperty takes only non-null values.
        profile.customPropertiesMap.forEach { (key, value) -> if (value != null) builder.putProperty(key, value) }
        addEventInteractor.addEvent(projectId, builder.build(), eventType)
    }
}
