/*
 * Copies stored values from an old PreferenceGateway into a new one, then clears the old store.
 * migrate does the copy only when shouldSkipMigration is false, which requires that the new store
 * reports no active session and that the old user id is non-empty.
 */
package app.prefs.migration

import app.gateway.PreferenceGateway
import app.log.Logger

class PrefsMigrator(private val newPreferenceGateway: PreferenceGateway, private val oldPreferenceGateway: PreferenceGateway) {

    fun migrate() {
        if (!shouldSkipMigration()) {
            Logger.debug("SeldeLix", "Prefs migration started")
            // This user id is the same value shouldSkipMigration has just checked to be non-empty.
            newPreferenceGateway.setUserIdValue(oldPreferenceGateway.userId)
            newPreferenceGateway.apply { setLastEventTime(oldPreferenceGateway.lastEventTime) }
            newPreferenceGateway.setTimestamp(oldPreferenceGateway.lastSyncTime)
            newPreferenceGateway.setFcmId(oldPreferenceGateway.deviceToken)
            newPreferenceGateway.setSessionTime(oldPreferenceGateway.sessionTime)
            newPreferenceGateway.setFirstLaunch(oldPreferenceGateway.isFirstLaunch)
            newPreferenceGateway.setOptedIn(oldPreferenceGateway.isEnabled)
            newPreferenceGateway.setSessionStart(oldPreferenceGateway.sessionStart)
            newPreferenceGateway.setDeviceToken(oldPreferenceGateway.deviceToken)
            oldPreferenceGateway.clear()
        } else {
            Logger.debug("SeldeLix", "Prefs migration done already")
        }
    }

    /**
     * Either condition is enough to skip: an active session in the new store, or an empty user id
     * in the old store.
     */
    private fun shouldSkipMigration() = newPreferenceGateway.isSessionActive() || oldPreferenceGateway.userId.isEmpty()
}
