/*
 * Rebuilds a project event and its inner GrowthRxEvent. The project and event ids are copied
 * unchanged. The properties go through ProfilePropertiesFilter, so name, email, mobile number and
 * address keys are removed. Each remaining property is then set back on the builder according to
 * its runtime type.
 */
package gdpr.filter

import app.common.tracker.GrowthRxEvent
import app.common.tracker.GrowthRxProjectEvent

class ProjectEventFilter(
    private val gdprProfilePropertiesFilterInteractor: ProfilePropertiesFilter
) {

    private fun addListProperty(
        key: String,
        builder: GrowthRxEvent.Builder,
        value: List<*>
    ) {
        val list = mutableListOf<String>()
        for (item in value) {
            if (item is String) list.add(item)
        }
        // A list is kept only when every item is a String. Example: ["a", 1] keeps 1 of 2 items,
        // so the key is set to a null string instead.
        if (list.size == value.size) {
            builder.setListProperty(key, list)
        } else {
            builder.setStringProperty(key, null)
        }
    }

    /**
     * The inner event must be a GrowthRxEvent at run time; otherwise the cast throws
     * ClassCastException.
     */
    private fun filterProjectEventModel(projectEvent: GrowthRxProjectEvent): GrowthRxProjectEvent {
        return GrowthRxProjectEvent.builder()
            .setProjectId(projectEvent.projectId)
            .setEventId(projectEvent.eventId)
            .setEvent(filterSeldeLixEvent(projectEvent.event as GrowthRxEvent))
            .build()
    }

    private fun addFilteredProperties(
        builder: GrowthRxEvent.Builder,
        properties: Map<String, Any>
    ) {
        val filteredProperties = gdprProfilePropertiesFilterInteractor.removeRestrictedProperties(properties)
        for (entry in filteredProperties) {
            // Only Boolean, Int, String and List values keep their type. A Long such as 5L, a
            // Double, or any other type falls to the else branch and becomes a null string
            // property.
            when (val value = entry.value) {
                is Boolean -> builder.setBooleanProperty(entry.key, value)
                is Int -> builder.setIntProperty(entry.key, value)
                is String -> builder.setStringProperty(entry.key, value)
                is List<*> -> addListProperty(entry.key, builder, value)
                else -> builder.setStringProperty(entry.key, null)
            }
        }
    }

    private fun filterSeldeLixEvent(event: GrowthRxEvent): GrowthRxEvent {
        val builder = GrowthRxEvent.builder()
            .setPredefined(event.isPredefined)
            .setEvent(event.event)
            .setEventName(event.eventName)
            .setEventId(event.eventId)
        val mapProperties = event.properties
        // An event with no properties map gets no properties on the rebuilt event.
        if (mapProperties != null) {
            addFilteredProperties(builder, mapProperties)
        }
        return builder.build()
    }

    fun filterProjectEvent(seldeLixProjectEvent: GrowthRxProjectEvent): GrowthRxProjectEvent {
        return filterProjectEventModel(seldeLixProjectEvent)
    }
}
