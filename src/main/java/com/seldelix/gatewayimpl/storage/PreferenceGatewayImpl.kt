/*
 * Every property reads a fixed key from the one SharedPreferences file, and every setter writes it
 * with apply(). The new value is therefore visible in memory at once, while the disk write happens
 * in the background. Missing keys fall back to defaults written in code: empty strings, zero
 * times, opted in and not first launch. Subclasses reuse the same keys under another file name.
 */
package com.seldelix.gatewayimpl.storage

import android.content.Context
import app.gateway.PreferenceGateway

/**
 * PreferenceGateway over one SharedPreferences file. A session counts as active while the last
 * event is less than sessionTime (30 minutes unless set) old.
 */
open class PreferenceGatewayImpl(context: Context, fileName: String = "seldelix_prefs") : PreferenceGateway {

    private val prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    override val userId: String get() = prefs.getString("userId", "")!!

    /**
     * Writes the same enabled key that isEnabled reads, so isEnabled reports false after
     * setOptedIn(false).
     */
    override fun setOptedIn(optedIn: Boolean) = prefs.edit().putBoolean("enabled", optedIn).apply()

    /**
     * Written under lastSyncTime, the key that the lastSyncTime property reads.
     */
    override fun setTimestamp(currentTime: Long) = prefs.edit().putLong("lastSyncTime", currentTime).apply()

    override val isFirstLaunch: Boolean get() = prefs.getBoolean("firstLaunch", false)

    /**
     * True until the user opts out, because a missing key defaults to true.
     */
    override val isEnabled: Boolean get() = prefs.getBoolean("enabled", true)

    override fun setFirstLaunch(firstLaunch: Boolean) = prefs.edit().putBoolean("firstLaunch", firstLaunch).apply()

    override fun setFcmId(token: String) = prefs.edit().putString("fcmId", token).apply()

    override fun setUserIdValue(userId: String) = prefs.edit().putString("userId", userId).apply()

    override val lastSyncTime: Long get() = prefs.getLong("lastSyncTime", 0L)

    /**
     * The default is 30 * 60 * 1000 = 1,800,000 ms.
     */
    override val sessionTime: Long get() = prefs.getLong("sessionTime", 30 * 60 * 1000L)

    /**
     * Removes every key, so later reads return the code defaults, including enabled going back to
     * true.
     */
    override fun clear() = prefs.edit().clear().apply()

    override fun setDebugMode(debugMode: Boolean) = prefs.edit().putBoolean("debugMode", debugMode).apply()

    override var isEuUser: Boolean
        get() = prefs.getBoolean("euUser", false)
        set(value) = prefs.edit().putBoolean("euUser", value).apply()

    override val sessionStart: Long get() = prefs.getLong("sessionStart", 0L)

    /**
     * With the default window and a last event 10 minutes ago, 600,000 < 1,800,000 gives true. A
     * zero lastEventTime, whether never set or cleared, always gives false.
     */
    override fun isSessionActive(): Boolean =
        lastEventTime > 0 && System.currentTimeMillis() - lastEventTime < sessionTime

    override fun setSessionStart(timestamp: Long) = prefs.edit().putLong("sessionStart", timestamp).apply()

    override val lastEventTime: Long get() = prefs.getLong("lastEventTime", 0L)

    override val isRegistered: Boolean get() = prefs.getBoolean("registered", false)

    override val isSyncPending: Boolean get() = prefs.getBoolean("syncPending", false)

    override val deviceToken: String get() = prefs.getString("deviceToken", "")!!

    override fun setDeviceToken(deviceToken: String) = prefs.edit().putString("deviceToken", deviceToken).apply()

    override fun setLastEventTime(timestamp: Long) = prefs.edit().putLong("lastEventTime", timestamp).apply()

    override fun setSessionTime(sessionTime: Long) = prefs.edit().putLong("sessionTime", sessionTime).apply()

    /**
     * Unlike the other string getters, this one keeps its nullable type.
     */
    override fun getSdkVersion(): String? = prefs.getString("sdkVersion", "")
}
