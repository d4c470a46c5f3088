/*
 * Decides how to get the notification permission on Android 13 and later: show a configurable
 * in-app popup, ask the OS directly, or send the user to the app's notification settings. After
 * register(), each ON_START of the process subscribes to the interactor's permission stream and
 * fetches the permission state for the project set through setProjectId. requestPermission
 * combines the OS rationale flag, the stored rationale and popup-timing preferences, and the popup
 * config parsed from apiData. PopupListener relays the dialog's buttons back through this helper's
 * tracker and interactor. setProjectId must come before initTracker and before ON_START for either
 * to act on a project.
 */
package com.seldelix.library.notifications

import preferences.PreferenceGateway
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import logging.Logger
import com.seldelix.entity.notifications.response.NotificationPopupResponse
import com.seldelix.entity.sdk.NetworkResponse
import com.seldelix.entity.tracker.SeldeLixEvent
import com.selsara.ProxyInappActivity
import dialogs.PermissionPopupDialog
import listeners.InappListener
import listeners.PopupCallback
import scheduling.Scheduler
import trackers.GrowthRxTracker
import interactors.PermissionPopupInteractor
import registry.GrowthRxRegistry
import callbacks.TrackerCallback
import subscribers.PopupSubscriber
import pushtracking.PopupState

/**
 * Performs 1 of following actions:
 * 1. Shows in-app permission popup
 * 2. Requests permission from OS
 * 3. Redirects to notification settings
 */

class GrxPermissionHelper(
    private val preferenceGateway: PreferenceGateway,
    internal val permissionPopupInteractor: PermissionPopupInteractor,
    private val backgroundThreadScheduler: Scheduler,
    private val appContext: Context
) : LifecycleObserver {

    /**
     * Stays null until setProjectId is called; initTracker and getPermissionPopupConfig skip their
     * project work while it is null.
     */
    private var projectId: String? = null

    /**
     * Filled by the callback passed in initTracker; every tracking call here and in PopupListener
     * is skipped while it is null.
     */
    internal var tracker: GrowthRxTracker? = null


    /**
     * Returns true only when the OS asks for no rationale and a rationale was recorded earlier.
     * For example, a first call with rationale true stores the flag and returns false, and a later
     * call with rationale false returns true. The flag is only ever set to true here.
     */
    private fun handleRationale(isShowRationale: Boolean): Boolean {
        var canShowPopup = true
        val isShown = preferenceGateway.isRationaleShown()
        if (!isShown && isShowRationale) {
            preferenceGateway.setRationaleShown(true)
        }
        if (isShowRationale) {
            canShowPopup = false
        } else if (!isShown) {
            canShowPopup = false
        }
        return canShowPopup
    }

    /**
     * Intervals in the config are seconds, converted to ms and added to the last shown time: a
     * last time of 1,000,000 ms with laterPromptRepeat 3600 gives 4,600,000. A last time of -1
     * allows the popup at once. Action "Later" uses laterPromptRepeat, "No_Action" or an empty
     * action uses promptRepeat, and any other stored action returns false. A missing interval
     * counts as 0.
     */
    private fun shouldShowPopup(notificationpopupResponse: NotificationPopupResponse): Boolean {
        // These two values are only logged; the checks below compute their own times.
        val lastPopupTime = notificationpopupResponse.laterPromptRepeat?.value?.toLong()
        Logger.debug(TAG, "later time is $lastPopupTime")
        val repeatTime = notificationpopupResponse.promptRepeat?.value?.toLong()
        Logger.debug(TAG, "repeat time is$repeatTime")

        val lastPopupShown = preferenceGateway.getLastPopupTime()
        val laterTime =
            lastPopupShown + (((notificationpopupResponse.laterPromptRepeat?.value?.toLong() ?: 0L) * 1000L))
        val noActionPromptValue =
            notificationpopupResponse.promptRepeat?.value?.toLong() ?: 0L
        val noActionTime = lastPopupShown + (noActionPromptValue * 1000L)
        val popupAction = preferenceGateway.getPopupAction()
        var canShowPopup = false

        if (lastPopupShown == -1L) {
            canShowPopup = true
        } else if (popupAction.equals("Later", true)) {
            if (laterTime != -1L && laterTime <= System.currentTimeMillis()) {
                canShowPopup = true
            }
        } else if (popupAction.equals("No_Action", true) || popupAction == "") {
            if (noActionTime != -1L && noActionTime <= System.currentTimeMillis()) {
                canShowPopup = true
            }
        }
        return canShowPopup
    }


    /**
     * Must be called before getPermissionPopupConfig can run on ON_START; it observes the whole
     * process lifecycle, not one activity.
     */
    fun register() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Does nothing unless setProjectId set a value first.
     */
    fun initTracker(accountId: String?) {
        projectId?.let {
            GrowthRxRegistry.withTracker(it, accountId, object : TrackerCallback {
                override fun onTrackerReady(tracker: GrowthRxTracker) {
                    this@GrxPermissionHelper.tracker = tracker
                }
            })
        }
    }


    fun fetchPopupConfig(): NetworkResponse {
        return permissionPopupInteractor.getConfig()
    }

    fun getPopupState(): PopupState? {
        return null
    }

    /**
     * Runs each time the process comes to the foreground; below API 33 (TIRAMISU) it only logs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun getPermissionPopupConfig() {
        Logger.debug(TAG, "App in foreground")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // The subscription, run on backgroundThreadScheduler, is attached before
            // fetchPermissionState is called.
            permissionPopupInteractor.observePermission()
                .subscribeOn(backgroundThreadScheduler)
                .subscribe(object : PopupSubscriber<Boolean>() {
                    override fun onNext(t: Boolean) {
                        getPopupState()
                        finish()
                    }
                })
            projectId?.let { permissionPopupInteractor.fetchPermissionState(it) }
        }
    }

    fun setPopupState(popupState: PopupState?) {

    }

    fun hasNotificationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            appContext,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Starts ProxyInappActivity only if it is not already visible, so repeated calls do not stack
     * it. The listener and preference store are handed over through static setters before the
     * launch, and NEW_TASK is required when starting an activity from a non-activity context.
     */
    fun showPermissionActivity(listener: InappListener, isSettingsRedirect: Boolean) {
        if (!ProxyInappActivity.isVisible()) {
            val dialogIntent = Intent(appContext, ProxyInappActivity::class.java)
            dialogIntent.putExtra("redirect_to_settings", isSettingsRedirect)
            dialogIntent.putExtra("action", "noti_permission")
            ProxyInappActivity.setListener(listener)
            ProxyInappActivity.setPermissionStore(preferenceGateway)
            dialogIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            appContext.startActivity(dialogIntent)
        }
    }

    fun trackNativeBlock() {
        val event = SeldeLixEvent.builder().setEventName("NATIVE_BLOCK").build()
        tracker?.trackEvent(event)
    }

    fun trackNativeAllow() {
        val event = SeldeLixEvent.builder().setEventName("NATIVE_ALLOW").build()
        tracker?.trackEvent(event)
    }

    fun setProjectId(projectId: String?) {
        this.projectId = projectId
    }


    /**
     * Order matters. The rationale state is settled first. A missing popup config then falls back
     * to an OS request (canShowPopup false) or a settings redirect (canShowPopup true with
     * isAllowRedirect). With a config, nothing happens until the repeat interval has passed. After
     * that, unless enabled is false, the show time is stored, CUSTOM_SHOW is tracked, and the
     * dialog gets canShowPopup plus a PopupListener.
     */
    fun requestPermission(
        activity: Activity,
        callback: PopupCallback?,
        requestCode: Int,
        apiData: NetworkResponse,
        popupCode: Int,
        isAllowRedirect: Boolean
    ) {
        val isShowRationale =
            activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
        val canShowPopup = handleRationale(isShowRationale)
        if (canShowPopup) {
            // onRationaleShown is reported only when handleRationale returned true.
            callback?.onRationaleShown()
        }
        val response = permissionPopupInteractor.getPopupResponse(apiData)
        if (response == null) {
            callback?.onPopupUnavailable()
            if (!canShowPopup) {
                callback?.onPermissionRequested()
                activity.requestPermissions(
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    requestCode
                )
            } else if (isAllowRedirect) {
                openNotificationSettings(activity, callback)
            }
            // Returns even when neither branch ran, that is, when canShowPopup is true and
            // redirect is not allowed.
            return
        }
        if (!shouldShowPopup(response)) {
            Logger.debug(
                TAG,
                "Popup not shown, popup repeat time not elapsed"
            )
            return
        }
        // A null enabled flag counts as enabled.
        if (response.enabled != false) {
            // Saved before showing, so the next shouldShowPopup measures its interval from this
            // moment.
            preferenceGateway.setLastPopupTime(System.currentTimeMillis())
            val event = SeldeLixEvent.builder().setEventName("CUSTOM_SHOW").build()
            callback?.onPopupShown()
            tracker?.trackEvent(event)
            val popupSpinnerDialog = PermissionPopupDialog(
                activity,
                requestCode, popupCode, response,
                canShowPopup, PopupListener(callback, this)
            )
            popupSpinnerDialog.show()
        }
    }

    /**
     * From API 26 (O), the public settings action and package extra are used; older versions get
     * the same action string with package and uid extras. Any exception while launching is printed
     * and swallowed, and onSettingsOpened is then not called.
     */
    private fun openNotificationSettings(context: Context, callback: PopupCallback?) {
        try {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            }
            context.startActivity(intent)
            callback?.onSettingsOpened()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "NotificationPermission"
    }
}
