package app.gateway

import com.seldelix.entity.tracker.SeldeLixUserProfile
import com.seldelix.entity.sdk.ResponseModel

interface ConsentGateway {

    /**
     * The lookup can fail, so check the ResponseModel before using the builder.
     */
    fun getConsent(eventType: String): ResponseModel<SeldeLixUserProfile.Builder>

    fun isEventAllowed(eventType: String, consent: SeldeLixUserProfile): Boolean
}
