/*
 * Builds the notification channel and starts the seldeLix tracker when constructed. initTracker
 * defers setup while isReady (an EU check) is true, registering a consent callback that retries
 * once isReady becomes false. After setup it fetches the FCM token and stores it on the tracker
 * profile and in prefs. The token is deduped once, with the DEDUPED_DONE pref preventing repeats.
 * trackEvent sends profile properties along with the stored token, and every tracker call is
 * skipped until initialized is true.
 */
package com.ixvevel.np.shared.seldeLix

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.ixvevel.np.core.base.LifecycleComponent
import com.ixvevel.np.core.di.ServiceLocator
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.AppComponent
import com.ixvevel.np.shared.adcontrol.GdprConsentManager
import com.ixvevel.np.shared.notification.GrowthTagger
import com.ixvevel.np.shared.ui.PrefsHelper
import com.ixvevel.np.shared.utils.AppUtils
import app.sdk.common.tracker.SeldeLixDedupe
import app.tracker.EventTracker
import com.seldelix.entity.tracker.SeldeLixUserProfile
import com.seldelix.library.SeldeLix
import com.seldelix.library.notifications.share.GrxPushConfigOptions

/**
 * Wraps the seldeLix tracker. Calls made before setup finishes are no-ops, as guarded by
 * initialized.
 */
class SeldeLixManager(context: Context) : LifecycleComponent(context) {

    /**
     * The tracker is read only after checking initialized, since accessing it before assignment
     * throws.
     */
    private lateinit var tracker: EventTracker
    /**
     * Set only after every setup step has succeeded.
     */
    private var initialized = false

    override fun getPriority(): Int = 1

    init {
        // The channel name and id must be set before createChannel reads them. They are companion
        // fields, so the last instance built sets them; a package "a.b" with name "N" gives the id
        // "a.b_N".
        channelName = context.resources.getString(R.string.app_name)
        channelId = context.packageName + "_" + channelName
        createChannel(context)
        initTracker()
    }

    val trackerId: String
        get() = if (!initialized) "" else tracker.getUserId()

    fun updateToken(token: String) {
        // The token is passed straight to SeldeLix, even before initialization.
        SeldeLix.registerPushToken(token)
    }

    fun handleMessage(remoteMessage: RemoteMessage) {
        try {
            SeldeLix.handleRemoteMessage(remoteMessage)
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }

    private fun registerToken(token: String) {
        if (!initialized) return
        // Dedupe is sent after the profile carries the token. Setting DEDUPED_DONE afterwards
        // stops syncFcmToken from calling this again.
        storeToken(token)

        val fcmBuilder = SeldeLixDedupe(token)
        tracker.dedupeUser(fcmBuilder)

        storeToken(token)
        val prefs = PrefsHelper.getPreferences(context)
        prefs.edit().putBoolean("DEDUPED_DONE", true).apply()
    }

    private fun storeToken(token: String) {
        // An empty token, or a call before setup, changes neither the profile nor prefs.
        if (TextUtils.isEmpty(token) || !initialized) {
            return
        }
        val userBuilder = SeldeLixUserProfile.builder()
            .setFcmId(token)
            .build()
        tracker.trackProfile(userBuilder)
        // The stored FCM_ID is compared against new tokens in fetchFcmToken and attached in
        // trackEvent.
        PrefsHelper.putString(context, "FCM_ID", token)
    }

    fun trackEvent(hashMap: HashMap<String, List<String>>) {
        if (!initialized) {
            return
        }
        val userBuilder = SeldeLixUserProfile.builder()
        // Each map key becomes a profile property holding its list of values.
        for (entry in hashMap.entries) {
            userBuilder.setProperties(entry.key, entry.value)
        }

        // The stored token is attached so every profile update carries it.
        val token = PrefsHelper.getString(context, "FCM_ID", "")
        if (!TextUtils.isEmpty(token)) {
            userBuilder.setFcmId(token)
        }

        val update = userBuilder.build()
        tracker.trackProfile(update)
    }

    fun initTracker() {
        try {
            // Setup is deferred to the consent manager while this check holds
            if (isReady()) {
                // Each deferred call adds another callback, which calls retryInit.
                GdprConsentManager.getInstance(context).addCallback { retryInit() }
                return
            }

            val projectId = getProjectId(context)
            // initialise must run before getTracker; the project is then registered with its push
            // config, and only then is the tracker started.
            val manager = SeldeLix
            manager.initialise(context)
            tracker = manager.getTracker(projectId)
            manager.registerProjectWithConfig(projectId, buildNotificationConfig())
            tracker.start()

            fetchFcmToken()
            // Any exception above leaves initialized false, so every guarded method stays a no-op.
            initialized = true
        } catch (ignored: Exception) {
        }
    }

    private fun retryInit() {
        // Setup is retried only if the EU check no longer holds when the callback fires.
        if (!isReady()) {
            initTracker()
        }
    }

    private fun fetchFcmToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            // The token is stored only when it differs from the saved FCM_ID, but it is synced
            // either way.
            val token = task.result as String
            val storedToken = PrefsHelper.getString(context, "FCM_ID", "")
            if (storedToken != token) {
                storeToken(token)
            }
            syncFcmToken(token)
        }
    }

    private fun syncFcmToken(token: String?) {
        if (TextUtils.isEmpty(token)) {
            return
        }
        val dataPosted = PrefsHelper.getBoolean(context, "DEDUPED_DONE", false)
        // A token is deduped only until the pref is set.
        if (!dataPosted) {
            registerToken(token!!)
        }
    }

    private fun buildNotificationConfig(): GrxPushConfigOptions {
        // Passes the status-bar and app icons, plus this app's notification and action handlers,
        // to the push SDK.
        return GrxPushConfigOptions(
            R.drawable.icon_statusbar,
            R.drawable.app_icon,
            PushNotificationHandler(context),
            PushActionHandler(context),
            false
        )
    }

    private fun getProjectId(context: Context): String {
        // The debug_enabled bool resource chooses between the debug and live project ids.
        return if (isDebugEnabled(context)) {
            context.resources.getString(R.string.seldeLix_project_id_debug)
        } else {
            context.resources.getString(R.string.seldeLix_project_id_live)
        }
    }

    private fun isReady(): Boolean {
        return AppUtils.isInEuropeanUnion(context)
    }

    fun isDebugEnabled(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.debug_enabled)
    }

    companion object {
        lateinit var channelId: String
        lateinit var channelName: String

        private fun createChannel(context: Context) {
            // Notification channels exist only on Android O and above; on older versions nothing
            // is created.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // High importance, with full content shown on the lock screen.
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager.createNotificationChannel(channel)
        }

        @JvmStatic
        fun getInstance(context: Context): SeldeLixManager {
            // Returns the shared instance held by the app component rather than building a new
            // one.
            return (ServiceLocator.getComponent(context) as AppComponent).seldeLixManager
        }

        @JvmStatic
        fun setup(context: Context) {
            // Only refreshes GrowthTagger tags; it does not start the tracker.
            GrowthTagger.updateTags(context)
        }
    }
}
