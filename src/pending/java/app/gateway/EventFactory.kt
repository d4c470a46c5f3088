package app.gateway

import app.sdk.common.tracker.SeldeLixUserProfile

interface EventFactory {

    /**
     * Takes a builder and a property map, and returns a finished profile.
     */
    fun buildEvent(builder: SeldeLixUserProfile.Builder, map: HashMap<String, Any>): SeldeLixUserProfile
}
