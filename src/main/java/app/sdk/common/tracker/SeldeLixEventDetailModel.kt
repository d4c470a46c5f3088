/*
 * Holds the common fields and properties of one queued event. The Builder lets callers set any
 * subset in any order, and build creates the model from whatever is set. Unset fields stay null, 0
 * or false. As a data class, two models with equal fields are equal, so equals and hashCode also
 * cover the properties map.
 */
package app.sdk.common.tracker

/**
 * One event as it is queued and sent: the common fields and its properties.
 */
data class SeldeLixEventDetailModel(
    val platform: String?,
    val sdkVersionCode: Int,
    val sdkVersion: String?,
    val projectId: String?,
    val userId: String?,
    val eventId: String?,
    val eventType: String?,
    val sessionIgnored: Boolean,
    val eventName: String?,
    val currentTime: Long,
    val uniqueId: String?,
    val sessionId: String?,
    val properties: Map<String, Any>?
) {

    class Builder {
        private var platform: String? = null
        private var sdkVersionCode = 0
        private var sdkVersion: String? = null
        private var projectId: String? = null
        private var userId: String? = null
        private var eventId: String? = null
        private var eventType: String? = null
        private var sessionIgnored = false
        private var eventName: String? = null
        /**
         * Stays 0 unless setCurrentTime is called; nothing here reads the clock.
         */
        private var currentTime = 0L
        private var uniqueId: String? = null
        private var sessionId: String? = null
        private var properties: Map<String, Any>? = null

        fun setPlatform(value: String?) = apply { platform = value }
        fun setSdkVersionCode(value: Int) = apply { sdkVersionCode = value }
        fun setSdkVersion(value: String?) = apply { sdkVersion = value }
        fun setProjectId(value: String?) = apply { projectId = value }
        fun setUserId(value: String?) = apply { userId = value }
        fun setEventId(value: String?) = apply { eventId = value }
        fun setEventType(value: String?) = apply { eventType = value }
        fun setSessionIgnored(value: Boolean) = apply { sessionIgnored = value }
        fun setEventName(value: String?) = apply { eventName = value }
        fun setCurrentTime(value: Long) = apply { currentTime = value }
        fun setUniqueId(value: String?) = apply { uniqueId = value }
        fun setSessionId(value: String?) = apply { sessionId = value }
        /**
         * The map is kept by reference, so changes the caller makes to it before or after build
         * show in the model.
         */
        fun setProperties(value: Map<String, Any>?) = apply { properties = value }

        /**
         * Each call makes a new model from the current values, so one builder can be reused after
         * further setters.
         */
        fun build() = SeldeLixEventDetailModel(platform, sdkVersionCode, sdkVersion, projectId, userId,
            eventId, eventType, sessionIgnored, eventName, currentTime, uniqueId, sessionId, properties)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
