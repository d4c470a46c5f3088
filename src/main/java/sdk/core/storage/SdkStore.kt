/*
 * Writes the opt-in flag through the gateway's setOptedIn and reads it back from the gateway's
 * isEnabled property.
 */
package sdk.core.storage

import app.gateway.PreferenceGateway

/**
 * The SDK's stored settings: the tracking opt-out.
 */
class SdkStore(private val preferenceGateway: PreferenceGateway) {

    fun setOptedIn(optedIn: Boolean) = preferenceGateway.setOptedIn(optedIn)

    fun isOptedIn(): Boolean = preferenceGateway.isEnabled
}
