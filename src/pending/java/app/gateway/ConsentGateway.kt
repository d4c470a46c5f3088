package app.gateway

import app.sdk.common.tracker.SeldeLixUserProfile
import app.sdk.common.model.Response

interface ConsentGateway {

    /**
     * The lookup can fail, so check the Response before using the builder.
     */
    fun getConsent(eventType: String): Response<SeldeLixUserProfile.Builder>

    fun isEventAllowed(eventType: String, consent: SeldeLixUserProfile): Boolean
}
