package app.sdk.common.tracker

import app.sdk.common.constants.SeldeLixEventType
import com.seldelix.entity.tracker.SeldeLixBaseEvent

/**
 * An item queued for one project, with its kind.
 */
data class SeldeLixProjectEvent(
    val projectID: String,
    val seldeLixBaseEvent: SeldeLixBaseEvent,
    val eventType: SeldeLixEventType
)
