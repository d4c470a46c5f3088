/*
 * The preference flag is read on every call, so a change takes effect for the next event.
 */
package app.interactor

import app.gateway.PreferenceGateway

/**
 * Events are taken only while the user has not opted out of tracking.
 */
class SettingsValidationInteractor(private val preferenceGateway: PreferenceGateway) {

    fun isValid(): Boolean = preferenceGateway.isEnabled
}
