/*
 * The first call that finds an empty stored id generates and stores one; every call returns the
 * value read back from the preferences.
 */
package app.sdk.interactor

import app.gateway.PreferenceGateway
import app.gateway.UniqueIdGateway

/**
 * The user id is made once per install and kept in the preferences.
 */
class UserIdInteractor(
    private val preferenceGateway: PreferenceGateway,
    private val uniqueIdGateway: UniqueIdGateway
) {

    @Synchronized
    fun getUserId(projectId: String): String {
        if (preferenceGateway.userId.isEmpty()) {
            preferenceGateway.setUserIdValue(uniqueIdGateway.generateUniqueID())
        }
        return preferenceGateway.userId
    }
}
