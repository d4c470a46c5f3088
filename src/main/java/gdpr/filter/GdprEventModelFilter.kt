/*
 * Builds a new event detail model, copying the event id, name, type, time, session, user, project,
 * SDK and platform fields unchanged. It runs the properties through EventPropertiesFilter, so
 * restricted device and location keys are removed. Its behaviour matches GdprEventFilter, and
 * filterEvent is its only public method.
 */
package gdpr.filter

import app.sdk.common.tracker.SeldeLixEventDetailModel

class GdprEventModelFilter(private val gdprEventPropertiesFilterInteractor: EventPropertiesFilter) {

    private fun addFilteredProperties(builder: SeldeLixEventDetailModel.Builder, event: SeldeLixEventDetailModel) {

        // When the source has no properties map, null is passed to the builder instead of an empty
        // map.
        val filteredProperties = event.properties?.let {  gdprEventPropertiesFilterInteractor.removeRestrictedProperties(it) }

        builder.setProperties(filteredProperties)
    }

    private fun applyGdprFilter(event: SeldeLixEventDetailModel): SeldeLixEventDetailModel {
        // Fields not set in this chain are not copied into the result.
        val builder = SeldeLixEventDetailModel.builder()
            .setEventId(event.eventId)
            .setEventName(event.eventName)
            .setEventType(event.eventType)
            .setCurrentTime(event.currentTime)
            .setSessionId(event.sessionId)
            .setUniqueId(event.uniqueId)
            .setProjectId(event.projectId)
            .setUserId(event.userId)
            .setSdkVersion(event.sdkVersion)
            .setSdkVersionCode(event.sdkVersionCode)
            .setPlatform(event.platform)
            .setSessionIgnored(event.sessionIgnored)

        addFilteredProperties(builder, event)

        return builder.build()
    }

    fun filterEvent(seldeLixEventModel: SeldeLixEventDetailModel): SeldeLixEventDetailModel {
        return applyGdprFilter(seldeLixEventModel)
    }
}
