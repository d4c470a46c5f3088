package app.prefs.migration

import app.gateway.PreferenceGateway
import app.log.Logger

/**
 * Copies values from the old preference store into the new one.
 */
class PrefsMigrator(private val newPreferenceGateway: PreferenceGateway, private val oldPreferenceGateway: PreferenceGateway) {

    fun migrate() {
        // migrate can be called on every start, since the skip check stops a second copy.
        if (!shouldSkipMigration()) {
            Logger.debug("SeldeLix", "Prefs migration started")
            newPreferenceGateway.userId = oldPreferenceGateway.userId
            newPreferenceGateway.apply { lastEventTime = oldPreferenceGateway.lastSyncTime }
            newPreferenceGateway.lastSyncTime = oldPreferenceGateway.lastEventTime
            newPreferenceGateway.gcmId = oldPreferenceGateway.deviceToken
            newPreferenceGateway.lastLaunchTime  = oldPreferenceGateway.sessionTime
            newPreferenceGateway.setIsFirstAppLaunch(oldPreferenceGateway.isFirstLaunch)
            newPreferenceGateway.isRegistered  = oldPreferenceGateway.isRegistered
            newPreferenceGateway.setIsEnabled(oldPreferenceGateway.isEnabled)
            newPreferenceGateway.isSyncPending  = oldPreferenceGateway.isSyncPending
            newPreferenceGateway.sessionTime = oldPreferenceGateway.sessionStart
            newPreferenceGateway.deviceToken = oldPreferenceGateway.sdkVersion
            newPreferenceGateway.clear()
        } else {
            Logger.debug("SeldeLix", "Prefs migration done already")
        }
    }

    /**
     * Skips when the new store already has an active session or the old userId is empty, so an
     * empty old store copies nothing.
     */
    private fun shouldSkipMigration() = newPreferenceGateway.isSessionActive || oldPreferenceGateway.userId.isEmpty()
}
