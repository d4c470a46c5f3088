/*
 * Holds one event's name, properties and two flags, filled through the Builder. build copies the
 * builder's property map, so later putProperty calls on the same builder do not reach events
 * already built, and one builder can make several events.
 */
package app.sdk.common.tracker

import app.common.constants.PredefinedEvent
import com.seldelix.entity.tracker.SeldeLixBaseEvent

/**
 * A named event with its properties, built through builder().
 */
class SeldeLixEvent private constructor(
    private val eventName: String,
    val properties: Map<String, Any>?,
    val isNotificationEvent: Boolean,
    private val backGroundEvent: Boolean
) : SeldeLixBaseEvent {

    override fun getEventName(): String = eventName

    override fun getUserId(): String? = null

    /**
     * The notification flag doubles as the auto-collected answer.
     */
    override fun isAutoCollectedEvent(): Boolean = isNotificationEvent

    override fun isBackGroundEvent(): Boolean = backGroundEvent

    class Builder {
        private var eventName = ""
        private val properties = HashMap<String, Any>()
        private var notificationEvent = false
        private var backGroundEvent = false

        fun setEventName(eventName: String) = apply { this.eventName = eventName }

        fun setNotificationEvent(notificationEvent: Boolean) = apply { this.notificationEvent = notificationEvent }

        fun setBackGroundEvent(backGroundEvent: Boolean) = apply { this.backGroundEvent = backGroundEvent }

        fun putProperty(key: String, value: Any) = apply { properties[key] = value }

        /**
         * A null value is skipped, leaving any earlier value for that key in place.
         */
        fun setStringProperty(key: String, value: String?) = apply { if (value != null) properties[key] = value }

        /**
         * Writes the same flag as setBackGroundEvent, so whichever runs last wins.
         */
        fun setPredefined(predefined: Boolean) = apply { backGroundEvent = predefined }

        /**
         * Replaces any name set by setEventName, and the reverse.
         */
        fun setPredefinedEvent(event: PredefinedEvent) = apply { eventName = event.eventName }

        fun build() = SeldeLixEvent(eventName, HashMap(properties), notificationEvent, backGroundEvent)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
