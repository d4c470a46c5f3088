/*
 * Carries only the token. Its name is fixed, its user id is always null, and it counts as
 * auto-collected but not as a background event.
 */
package app.sdk.common.tracker

import com.seldelix.entity.tracker.SeldeLixBaseEvent

/**
 * Links the push token to the user, sent as the dedupe event.
 */
class SeldeLixDedupe(val fcmId: String) : SeldeLixBaseEvent {

    override fun getEventName(): String = "grx_dedupe"

    override fun getUserId(): String? = null

    override fun isAutoCollectedEvent(): Boolean = true

    override fun isBackGroundEvent(): Boolean = false
}
