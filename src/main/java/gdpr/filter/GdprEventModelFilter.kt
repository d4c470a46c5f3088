package gdpr.filter

import app.sdk.common.tracker.SeldeLixEventDetailModel as GrowthRxEventModel

/**
 * Performs the same steps as GdprEventFilter; if either class changes, the other must change the
 * same way to keep their output identical.
 */
class GdprEventModelFilter(private val gdprEventPropertiesFilterInteractor: EventPropertiesFilter) {

    private fun addFilteredProperties(builder: GrowthRxEventModel.Builder, event: GrowthRxEventModel) {

        // Null properties stay null rather than becoming an empty map.
        val filteredProperties = event.properties?.let {  gdprEventPropertiesFilterInteractor.removeRestrictedProperties(it) }

        builder.setProperties(filteredProperties)
    }

    private fun applyGdprFilter(event: GrowthRxEventModel): GrowthRxEventModel {
        // Any model field not copied here is dropped from the result.
        val builder = GrowthRxEventModel.builder()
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

    fun filterEvent(seldeLixEventModel: GrowthRxEventModel): GrowthRxEventModel {
        return applyGdprFilter(seldeLixEventModel)
    }
}
