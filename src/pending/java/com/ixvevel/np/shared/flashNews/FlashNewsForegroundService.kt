/*
 * Shows a paged flash-news notification from a foreground service, with one slide per news item,
 * and handles taps on its own buttons. An initializing start intent carries FlashNotificationData.
 * onStartCommand stores it and creates the channel; then, on the main looper, buildNotification
 * fills collapsed and expanded ViewFlipper RemoteViews through populateViews and posts them, and
 * startForegroundCompat promotes the service. Next, previous and close buttons are PendingIntents
 * back to this service, so each tap arrives as a new onStartCommand that flips both flippers or
 * stops the service; a tap on the body opens the app with that slide's extras. The notify,
 * startForeground and cancel calls all use notification id 1005, and a timer built from
 * durationMinutes stops the service.
 */
package com.ixvevel.np.shared.flashNews

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.RingtoneManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import bk.FlashNotificationData

import com.ixvevel.np.nplogger.NpLogger
import com.ixvevel.np.shared.R

import mk.PreferenceUtils

import nk.LaunchIntentProvider
import nk.PendingIntentUtils

class FlashNewsForegroundService : Service() {

    /**
     * Returned from onBind; LocalBinder declares no members, so a bound client gets only the
     * binder object itself.
     */
    private val binder by lazy { LocalBinder() }
    /**
     * Main-looper handler used both for the delayed stop and for posting refreshForeground from
     * onStartCommand.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Kept so that scheduleStop and onDestroy can cancel a pending stop; it stays null until a
     * positive duration is first scheduled.
     */
    private var hideRunnable: Runnable? = null

    private var notificationManager: NotificationManager? = null
    /**
     * Last notification built by buildNotification; showPage re-posts it and startForegroundCompat
     * promotes it, and both do nothing while it is null.
     */
    private var notification: Notification? = null

    /**
     * Root ViewFlipper layouts for the collapsed and expanded content; populateViews adds one
     * child per item to each.
     */
    private var collapsedViews: RemoteViews? = null
    private var expandedViews: RemoteViews? = null

    private var flashNewsData: FlashNotificationData? = null
    /**
     * Set by initialize to the package name plus _Flash; empty before that.
     */
    private var channelId: String = ""
    /**
     * Number of slides, taken from items.size by populateViews and -1 until the first build;
     * hideDots and findPageIndex read it.
     */
    private var viewCount: Int = -1

    /**
     * Fills the launch intent for the slide at position so the opened activity can see which item
     * was tapped and that the tap came from this notification. Keys with a position suffix, such
     * as deepLink2 or flash_news_ga_label2, belong to that slide. position must be a valid index
     * into items, which holds here because callers take it from forEachIndexed.
     */
    private fun addExtras(position: Int, gaLabel: String?, intent: Intent): Intent {
        // Put deep link for this specific slide
        intent.putExtra("deepLink$position", flashNewsData?.items?.get(position)?.deepLink)

        intent.putExtra("deepLink", 4)

        intent.putExtra("numOfViews", viewCount)
        intent.putExtra("deepLink", flashNewsData?.items?.get(position)?.deepLink)
        intent.putExtra("sectionname", "FlashNews")
        intent.putExtra("flashNewsNotification", true)
        intent.putExtra("do_not_send_ga", false)
        intent.putExtra("flash_news_ga_label$position", gaLabel)

        // The activity is started through a PendingIntent created by a service, not by an
        // activity, so FLAG_ACTIVITY_NEW_TASK is needed; SINGLE_TOP together with CLEAR_TOP reuses
        // an existing instance of the target activity instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return intent
    }

    /**
     * Maps a button kind to its PendingIntent: kinds 1 close, 2 next and 3 previous call back into
     * this service, 4 opens the app, and any other kind gives null. The request code is the kind
     * times 100 plus the slide, so next on slide 2 gets 202. PendingIntents that differ only in
     * extras count as the same one, so distinct codes stop one slide's buttons from overwriting
     * another slide's extras.
     */
    private fun createButtonIntent(
        kind: Int,
        position: Int,
        gaLabel: String?,
    ): PendingIntent? {

        return when (kind) {
            1 -> createPendingIntent(
                100 + position,
                Intent(this, FlashNewsForegroundService::class.java).apply {
                    // onStartCommand tests close before next, prev and initialization, so this
                    // value alone makes the tap stop the service.
                    putExtra("close", 1)
                },
                1,
            )

            2 -> createPendingIntent(
                200 + position,
                Intent(this, FlashNewsForegroundService::class.java).apply {
                    // The key with the slide suffix lets findPageIndex recover which slide was
                    // showing; the plain next flag selects the branch in onStartCommand.
                    putExtra("next$position", position)
                    putExtra("next", 2)
                },
                2,
            )

            3 -> createPendingIntent(
                300 + position,
                Intent(this, FlashNewsForegroundService::class.java).apply {
                    putExtra("prev$position", position)
                    putExtra("prev", 3)
                },
                3,
            )

            4 -> createPendingIntent(
                400 + position,
                addExtras(
                    position,
                    gaLabel,
                    LaunchIntentProvider.getLaunchIntent(this),
                ),
                4,
            )

            else -> null
        }
    }

    /**
     * Builds one collapsed and one expanded page per item and appends them to the flipper roots
     * that buildNotification has just created; null data leaves the flippers empty. An item with
     * no bitmap shows the app icon instead. viewCount is set before the loop because hideDots
     * reads it.
     */
    private fun populateViews(notificationData: FlashNotificationData?) {
        val data = notificationData ?: return
        viewCount = data.items.size

        data.items.forEachIndexed { index, it ->

            val collapsedRemoteViews = RemoteViews(
                packageName,
                R.layout.notification_flash_news_collapse,
            ).apply {
                setTextViewText(R.id.title, it.title)
                val bitmap = it.image
                if (bitmap != null) {
                    setImageViewBitmap(R.id.largeImage, bitmap)
                } else {
                    setImageViewResource(R.id.largeImage, R.drawable.app_icon)
                }
            }

            val expandedRemoteViews = RemoteViews(
                packageName,
                R.layout.notification_flash_news_expanded,
            ).apply {
                setTextViewText(R.id.title, it.title)
                val bitmap = it.image
                if (bitmap != null) {
                    setImageViewBitmap(R.id.largeImage, bitmap)
                } else {
                    setImageViewResource(R.id.largeImage, R.drawable.app_icon)
                }
            }

            // Each expanded page has its own row of dots with its own index highlighted, so
            // flipping pages also moves the highlighted dot without any further update.
            hideDots(expandedRemoteViews)
            setSelectedDot(expandedRemoteViews, position = index)

            setClickIntents(
                collapsedRemoteViews,
                expandedRemoteViews,
                index,
                it.gaLabel,
            )

            collapsedViews?.addView(R.id.viewFlipper, collapsedRemoteViews)
            expandedViews?.addView(R.id.viewFlipper, expandedRemoteViews)
        }
    }

    /**
     * Wires next, body and close on both layouts, and previous only on the expanded one. If
     * creating an intent throws, the exception is logged and the remaining buttons of that slide
     * get no handler.
     */
    private fun setClickIntents(
        collapsedRemoteViews: RemoteViews,
        expandedRemoteViews: RemoteViews,
        position: Int,
        gaLabel: String?,
    ) {

        try {
            val nextIntent = createButtonIntent(
                2,
                position,
                null,
            )

            collapsedRemoteViews.setOnClickPendingIntent(
                R.id.nextButton,
                nextIntent,
            )
            expandedRemoteViews.setOnClickPendingIntent(
                R.id.nextButton,
                nextIntent,
            )

            expandedRemoteViews.setOnClickPendingIntent(
                R.id.prevButton,
                createButtonIntent(3, position, null),
            )

            val contentIntent = createButtonIntent(
                4,
                position,
                gaLabel,
            )

            collapsedRemoteViews.setOnClickPendingIntent(
                R.id.parent_container,
                contentIntent,
            )
            expandedRemoteViews.setOnClickPendingIntent(
                R.id.parent_container,
                contentIntent,
            )

            val closeIntent = createButtonIntent(
                1,
                position,
                null,
            )

            collapsedRemoteViews.setOnClickPendingIntent(
                R.id.closeButton,
                closeIntent,
            )
            expandedRemoteViews.setOnClickPendingIntent(
                R.id.closeButton,
                closeIntent,
            )
        } catch (e: Exception) {
            NpLogger.logException(e)
        }
    }

    /**
     * Highlights the dot for the slide index; the layout has eight dots, so an index of 8 or more
     * gets no highlight.
     */
    private fun setSelectedDot(rv: RemoteViews, position: Int) {
        when (position) {
            0 -> rv.setImageViewResource(R.id.dot1, R.drawable.selected_dot_view)
            1 -> rv.setImageViewResource(R.id.dot2, R.drawable.selected_dot_view)
            2 -> rv.setImageViewResource(R.id.dot3, R.drawable.selected_dot_view)
            3 -> rv.setImageViewResource(R.id.dot4, R.drawable.selected_dot_view)
            4 -> rv.setImageViewResource(R.id.dot5, R.drawable.selected_dot_view)
            5 -> rv.setImageViewResource(R.id.dot6, R.drawable.selected_dot_view)
            6 -> rv.setImageViewResource(R.id.dot7, R.drawable.selected_dot_view)
            7 -> rv.setImageViewResource(R.id.dot8, R.drawable.selected_dot_view)
        }
    }

    /**
     * Hides the dots beyond viewCount: for example, three slides hide dot4 through dot8. A count
     * of 0, or of 8 or more, leaves every dot visible.
     */
    private fun hideDots(expandedRemoteViews: RemoteViews) {
        when {
            viewCount == 1 -> {
                expandedRemoteViews.setViewVisibility(R.id.dot8, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot7, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot6, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot5, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot4, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot3, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot2, View.GONE)
            }

            viewCount == 2 -> {
                expandedRemoteViews.setViewVisibility(R.id.dot8, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot7, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot6, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot5, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot4, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot3, View.GONE)
            }

            viewCount == 3 -> {
                expandedRemoteViews.setViewVisibility(R.id.dot8, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot7, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot6, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot5, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot4, View.GONE)
            }

            viewCount == 4 -> {
                expandedRemoteViews.setViewVisibility(R.id.dot8, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot7, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot6, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot5, View.GONE)
            }

            viewCount == 5 -> {
                expandedRemoteViews.setViewVisibility(R.id.dot8, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot7, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot6, View.GONE)
            }

            viewCount == 6 -> {
                expandedRemoteViews.setViewVisibility(R.id.dot8, View.GONE)
                expandedRemoteViews.setViewVisibility(R.id.dot7, View.GONE)
            }

            viewCount == 7 -> {
                expandedRemoteViews.setViewVisibility(R.id.dot8, View.GONE)
            }
        }
    }

    /**
     * Recreates both flipper roots, refills them and posts the result under id 1005; from Oreo on,
     * every call starts from fresh RemoteViews. A failure is logged and leaves the notification
     * field as it was, so if the first build fails, startForegroundCompat does nothing.
     */
    private fun buildNotification() {
        val isOreoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        val isBelowSDK31 = Build.VERSION.SDK_INT < Build.VERSION_CODES.S

        try {

            // Below Oreo the views are built only once
            if (!isOreoOrLater && collapsedViews != null) return

            collapsedViews = RemoteViews(
                packageName,
                R.layout.notification_flash_news_viewflipper,
            )

            expandedViews = RemoteViews(
                packageName,
                R.layout.notification_flash_news_viewflipper,
            )

            populateViews(flashNewsData)


            // setOngoing is true only below Oreo, where startForegroundCompat never promotes the
            // service; there the user cannot dismiss the notification.
            val builder = NotificationCompat.Builder(
                    this@FlashNewsForegroundService,
                    channelId,
                ).K(R.drawable.icon_statusbar)
                .s(createLaunchPendingIntent(this@FlashNewsForegroundService))
                .w(collapsedViews)
                .v(expandedViews)
                .x(4)
                .A("com.ixvevel.calvebex_Sticky")
                .R(Notification.VISIBILITY_PUBLIC)
                .G(true)
                .setOngoing(!isOreoOrLater)


            if (isBelowSDK31) {
                builder.M(NotificationCompat.f_2())
            }

            notification = builder.c()

            notification?.let {
                notificationManager?.notify(1005, it)
            }
        } catch (e: Exception) {
            logMessage("buildNotification failed: ")
            NpLogger.logException(e)
        }
    }

    /**
     * Replaces any pending stop with one that runs after durationMillis; zero or a negative value
     * only cancels the old one. onStartCommand passes minutes times 60000, so 5 minutes becomes
     * 300000 ms.
     */
    private fun scheduleStop(durationMillis: Long) {
        hideRunnable?.let(handler::removeCallbacks)
        if (durationMillis <= 0) return
        val runnable = Runnable {
            stopOnTimeout()
        }
        hideRunnable = runnable
        handler.postDelayed(runnable, durationMillis)
    }

    private fun stopOnTimeout() {
        stopService()
    }

    /**
     * The order matters: startForegroundCompat uses the notification field that buildNotification
     * has just set.
     */
    private fun refreshForeground() {
        buildNotification()
        startForegroundCompat()
    }

    /**
     * Switches both flippers to pageIndex and re-posts the last built notification, so the visible
     * slide changes without rebuilding the pages.
     */
    private fun showPage(viewId: Int, pageIndex: Int) {
        collapsedViews?.setDisplayedChild(viewId, pageIndex)
        expandedViews?.setDisplayedChild(viewId, pageIndex)
        notification?.let {
            notificationManager?.notify(1005, it)
        }
    }

    /**
     * Guarded by the companion flag, which all instances share, so the body runs once until
     * onDestroy or stopService clears the flag; onCreate and onStartCommand both call it.
     */
    private fun initialize() {
        if (managerInitialized) return
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        channelId = "${packageName}_Flash"
        managerInitialized = true
    }

    /**
     * Below Oreo the service is never promoted and the plain notification stays. From Q on, the
     * manifest type constant applies every foreground type the manifest declares for this service.
     */
    private fun startForegroundCompat() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            notification?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(1005, it, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST)
                } else {
                    startForeground(1005, it)
                }
            }
        } catch (e: Exception) {
            NpLogger.logException(e)
        }
    }

    override fun onBind(p0: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        initialize()
    }

    /**
     * Cancels the pending stop so its runnable cannot run after the service is destroyed, and
     * clears the shared flag so the next instance fetches the manager again.
     */
    override fun onDestroy() {
        logMessage("onDestroy called")
        hideRunnable?.let(handler::removeCallbacks)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        managerInitialized = false
        super.onDestroy()
    }

    /**
     * Each start intent is matched in this order: close, next, previous, initialization. Anything
     * else, including a null intent, stops the service. The next and previous branches rely on
     * flashNewsData and viewCount kept from the initializing intent in this same instance.
     */
    override fun onStartCommand(
        intent: Intent?,
        p1: Int,
        p2: Int,
    ): Int {
        initialize()
        when {
            intent?.extras?.getInt("close", 0) == 1 -> {
                stopService()
            }

            intent?.extras?.getInt("next", 0) == 2 -> {
                val pageIndex = findPageIndex(
                    intent,
                    viewCount,
                    true,
                )
                showPage(R.id.viewFlipper, pageIndex)
            }

            intent?.extras?.getInt("prev", 0) == 3 -> {
                val pageIndex = findPageIndex(
                    intent,
                    viewCount,
                    false,
                )
                showPage(R.id.viewFlipper, pageIndex)
            }

            // Only this branch loads data. It stores the parcel, creates the channel, builds and
            // promotes the notification on the main looper, and arms the timeout from
            // durationMinutes; a missing value means no timeout.
            intent?.extras?.getBoolean("isInitialization") == true -> {
                logMessage("check  isInitialization is called")

                flashNewsData = intent.extras
                    ?.getParcelable("flashNotificationData")

                createChannel()

                // Posted rather than called directly, so the build runs on the main looper after
                // this onStartCommand returns.
                handler.post(this::refreshForeground)

                scheduleStop(
                    (
                        flashNewsData
                            ?.durationMinutes
                            ?: 0
                    ) * 60_000L,
                )
            }

            else -> stopService()
        }

        // With START_STICKY the system may restart the service with a null intent, which falls
        // into the else branch and stops it.
        return START_STICKY
    }

    /**
     * Level 4 targets an activity, the app's launch intent; every other level targets this
     * service, so button taps come back through onStartCommand.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private fun createPendingIntent(
        requestCode: Int,
        intent: Intent,
        deepLinkLevel: Int,
    ): PendingIntent {
        return if (deepLinkLevel == 4) {
            PendingIntent.getActivity(
                applicationContext,
                requestCode,
                intent,
                PendingIntentUtils.getFlags(false),
            )
        } else {
            PendingIntent.getService(
                applicationContext,
                requestCode,
                intent,
                PendingIntentUtils.getFlags(false),
            )
        }
    }

    /**
     * The channel id depends only on the package, so every initialization passes the same id.
     * Sound and vibration follow stored preferences, and both default to true; the channel has
     * high importance and public lock-screen visibility.
     */
    private fun createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val prefs = PreferenceUtils.getPreferences(this)
        val soundEnabled = prefs.getBoolean(
            "notificationSoundEnabled",
            true,
        )
        val vibrationEnabled = prefs.getBoolean(
            "notificationVibrationßEnabled",
            true,
        )

        val channel = NotificationChannel(
            channelId,
            getString(R.string.app_name),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            enableLights(true)
            enableVibration(vibrationEnabled)

            if (soundEnabled) {
                setSound(
                    RingtoneManager.getDefaultUri(
                        RingtoneManager.TYPE_NOTIFICATION,
                    ),
                    Notification.AUDIO_ATTRIBUTES_DEFAULT,
                )
            }
        }

        notificationManager?.createNotificationChannel(channel)
    }

    // Finds the page stored by the tapped button and returns the neighbouring page
    private fun findPageIndex(
        intent: Intent?,
        viewCount: Int,
        isNext: Boolean,
    ): Int {
        // Scans next0, next1 and onward (or the prev keys) up to viewCount for the first value
        // other than -1, which is the slide whose button was tapped. Next wraps the last slide to
        // 0: with 3 slides, next on slide 2 gives 0. Previous subtracts one, so slide 2 gives 1
        // and slide 0 gives -1, which ViewFlipper's setDisplayedChild treats as the last child; if
        // no key is found, the result is viewCount - 1.
        var currentIndex = -1

        for (i in 0..viewCount) {
            val temp = intent?.extras?.getInt(
                if (isNext) {
                    "next$i"
                } else {
                    "prev$i"
                },
                -1,
            )

            if (temp != null && temp != -1) {
                currentIndex = temp
                break
            }

            if (i == viewCount) break
        }

        return if (isNext) {
            if (currentIndex == viewCount - 1) {
                0
            } else {
                currentIndex + 1
            }
        } else {
            if (currentIndex == -1) {
                viewCount - 1
            } else {
                currentIndex - 1
            }
        }
    }

    /**
     * Default content intent for the notification, using request code 0, apart from the codes of
     * 400 and up used for taps on each slide's body; it is marked as a launcher MAIN intent. Any
     * failure is logged and gives null.
     */
    private fun createLaunchPendingIntent(
        context: Context,
    ): PendingIntent? {
        return try {
            val intent = LaunchIntentProvider.getLaunchIntent(context).apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
            }

            PendingIntent.getActivity(
                context.applicationContext,
                0,
                intent,
                PendingIntentUtils.getFlags(false),
            )
        } catch (e: Exception) {
            NpLogger.logException(e)
            null
        }
    }

    /**
     * Also reached from the close button, the timeout and unrecognized start intents. It removes
     * the foreground state from Oreo on and cancels id 1005 for the older path, where the service
     * was never promoted. It clears the shared flag before stopSelf.
     */
    fun stopService() {
        managerInitialized = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        notificationManager?.cancel(1005)
        stopSelf()
    }

    inner class LocalBinder : Binder()

    companion object {
        /**
         * Held in the companion, so it outlives a single service instance; stop and destroy reset
         * it so that initialize runs again in the next instance.
         */
        private var managerInitialized = false

        private fun logMessage(message: String) {
            NpLogger.log("FlashNewsService", message)
        }

        /**
         * JvmStatic lets Java callers use this without Companion; it only reads the
         * flashCardswitchnew preference, which defaults to true.
         */
        @JvmStatic
        fun isEnabled(context: Context): Boolean {
            return isFlashCardsEnabled(context)
        }

        fun isFlashCardsEnabled(context: Context): Boolean {
            return PreferenceUtils.getBoolean(
                context,
                "flashCardswitchnew",
                true,
            )
        }
    }
}
