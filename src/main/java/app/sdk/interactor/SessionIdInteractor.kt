/*
 * Keeps the id in memory. A call makes a new id and records its start when no id is held or the
 * preferences report the session inactive, then stamps the last event time.
 */
package app.sdk.interactor

import app.gateway.PreferenceGateway
import app.gateway.UniqueIdGateway

/**
 * A session lasts while events keep coming within the session time; the next event after a longer
 * pause starts a new session id.
 */
class SessionIdInteractor(
    private val preferenceGateway: PreferenceGateway,
    private val uniqueIdGateway: UniqueIdGateway
) {

    private var sessionId = ""

    @Synchronized
    fun getSessionId(projectId: String): String {
        val now = uniqueIdGateway.currentTime
        if (sessionId.isEmpty() || !preferenceGateway.isSessionActive()) {
            sessionId = uniqueIdGateway.generateUniqueID()
            preferenceGateway.setSessionStart(now)
        }
        preferenceGateway.setLastEventTime(now)
        return sessionId
    }
}
