package app.gateway

import com.seldelix.entity.tracker.SeldeLixUserProfile
import com.seldelix.entity.sdk.ResponseModel as Response

interface ConsentGateway {

    /**
     * The lookup can fail, so check the Response before using the builder.
     */
    fun getConsent(eventType: String): Response<SeldeLixUserProfile.Builder>

    fun isEventAllowed(eventType: String, consent: SeldeLixUserProfile): Boolean
}
