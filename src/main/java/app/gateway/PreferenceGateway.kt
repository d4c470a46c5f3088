/*
 * Tracker settings covering the user id, opt-in, first launch, session timing, sync and
 * registration flags, device and FCM tokens, EU status and debug mode. Most values pair a
 * read-only property with a separate setter, and isEuUser is the only var. EventBuilder reads
 * isEuUser to add EU_USER and to choose GDPR filtering.
 */
package app.gateway

interface PreferenceGateway {

    val userId: String

    fun setOptedIn(optedIn: Boolean)

    fun setTimestamp(currentTime: Long)

    val isFirstLaunch: Boolean

    val isEnabled: Boolean

    fun setFirstLaunch(firstLaunch: Boolean)

    fun setFcmId(token: String)

    fun setUserIdValue(userId: String)

    val lastSyncTime: Long

    val sessionTime: Long

    fun clear()

    fun setDebugMode(debugMode: Boolean)

    var isEuUser: Boolean

    val sessionStart: Long

    fun isSessionActive(): Boolean

    fun setSessionStart(timestamp: Long)

    val lastEventTime: Long

    val isRegistered: Boolean

    val isSyncPending: Boolean

    val deviceToken: String

    fun setDeviceToken(deviceToken: String)

    fun setLastEventTime(timestamp: Long)

    fun setSessionTime(sessionTime: Long)

    fun getSdkVersion(): String?
}
