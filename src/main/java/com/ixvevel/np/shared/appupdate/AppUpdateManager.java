/*
 * Tracks Google Play in-app update state and drives the update flow. reset() loads the forcing
 * rules from shared preferences and asks Play for AppUpdateInfo. handleUpdateInfo maps the answer
 * to an AppUpdateStatus, and it picks Immediate only when Play allows that type and the current
 * version code is listed or is below the stored minimum. startUpdate opens Play's flow;
 * onActivityResult and the registered onStateUpdate callback then move the status through
 * Downloading, Downloaded, Installing and Installed, and install() applies a downloaded update.
 * Every status change goes through setStatus, which schedules a report to the UpdateListeners
 * through TaskExecutor's postToMain.
 */
package com.ixvevel.np.shared.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.ixvevel.np.baseutils.util.AppUtils;
import com.ixvevel.np.core.base.TaskExecutor;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.adcontrol.AppComponent;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

import app.article.parser.ContentUtils;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AppUpdateManager implements com.google.android.play.core.install.InstallStateUpdatedListener {


    public static void log(String str) {
        AppLogger.debug("SharedAppUpdateManager", str);
    }

    /**
     * Receives each new status; addListener also calls it once, right away, with the status
     * current at registration.
     */
    public interface UpdateListener {

        void onUpdateStatusChanged(AppUpdateStatus status);
    }

    private final com.google.android.play.core.appupdate.AppUpdateManager playUpdateManager;
    private final Context appContext;
    /**
     * Starts as Undefined and is changed only by setStatus, and only to a different value.
     */
    private AppUpdateStatus status = AppUpdateStatus.Undefined;

    private final HashSet<UpdateListener> listeners;

    /**
     * Holds the string from AppUtils.getVersionCodeString for this install; it is the value sent
     * with every analytics event and the key matched by isImmediateUpdateRequired.
     */
    private final String deviceId;
    private final Set<String> immediateUpdateVersions;
    /**
     * A value of 0 or less turns off the minimum-version rule in isImmediateUpdateRequired.
     */
    private int forceVersionMin;
    /**
     * Cached Play answer; while it is non-null checkForUpdate returns at once, so reset and the
     * FAILED/CANCELED path clear it before asking again.
     */
    private AppUpdateInfo appUpdateInfo;

    public AppUpdateManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.deviceId = AppUtils.getVersionCodeString(context);

        playUpdateManager = AppUpdateManagerFactory.create(context);

        // Registered at construction, so install-state changes reach onStateUpdate from the start;
        // nothing is queried from Play until reset() is called.
        playUpdateManager.registerListener(this);
        this.listeners = new HashSet<>();

        immediateUpdateVersions = new HashSet<>();
    }

    public static AppUpdateManager getInstance(Context context) {
        // The shared instance is owned by the dependency component; this only looks it up and
        // casts the component to AppComponent.
        return ((AppComponent) ServiceLocator.getComponent(context)).getSharedAppUpdateManager();
    }

    /**
     * Asynchronous: status becomes Checking at once, success goes on to handleUpdateInfo, and
     * failure sets Undefined while appUpdateInfo stays null, so a later reset asks again.
     */
    private void checkForUpdate() {
        log("checkForUpdateStatus");
        if (appUpdateInfo != null) {
            return;
        }
        setStatus(AppUpdateStatus.Checking);
        com.google.android.gms.tasks.Task<AppUpdateInfo> task = playUpdateManager.getAppUpdateInfo();
        log("getAppUpdateInfo");
        task.addOnSuccessListener(this::onUpdateInfoSuccess);
        task.addOnFailureListener(e -> {
            log("getAppUpdateInfo onFailure");
            setStatus(AppUpdateStatus.Undefined);
        });

    }

    /**
     * Example: stored versions "105,106" and minimum 110 give immediateUpdateVersions containing
     * "105" and "106" and forceVersionMin 110; absent keys give null and 0, which leave both rules
     * inactive.
     */
    private void loadVersionPrefs() {
        String keyNumVersions = null;
        SharedPreferences prefs = PrefsHelper.getPrefs(this.appContext);

        keyNumVersions = prefs.getString(
                "keyInAppImmediateVersions"
                , null);
        forceVersionMin = prefs.getInt("keyInAppForceVersionMin"
                , 0);
        String msg = "";
        if (forceVersionMin > 0) {
            msg += "forceVersionMin:" + forceVersionMin + " ";
        }
        if (!TextUtils.isEmpty(keyNumVersions)) {
            // Entries are added to whatever the set already holds from earlier loads.
            immediateUpdateVersions.addAll(Arrays.asList(keyNumVersions.split(",")));
            msg += "immediateUpdateVersions:" + immediateUpdateVersions;
        }
        if (!TextUtils.isEmpty(msg))
            log(msg);
    }

    /**
     * DOWNLOADED is checked before availability, so an update that has already downloaded reports
     * Downloaded and not Flexible; an available update prefers Immediate over Flexible only when
     * isImmediateUpdateRequired agrees.
     */
    private void handleUpdateInfo(AppUpdateInfo result) {
        this.appUpdateInfo = result;
        log("version: " + result.availableVersionCode()
                + "  installStatus: " + result.installStatus()  // 11 downloaded
                + " updateAvailability: " + result.updateAvailability()
        );
        if (result.installStatus() == InstallStatus.DOWNLOADED) {
            log("handleAppUpdateStatus:Downloaded");
            setStatus(AppUpdateStatus.Downloaded);
        } else if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                    && isImmediateUpdateRequired()) {
                log("handleAppUpdateStatus Allowed:Immediate");
                setStatus(AppUpdateStatus.Immediate);
            } else if (result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                log("handleAppUpdateStatus Allowed:Flexible");
                setStatus(AppUpdateStatus.Flexible);
            } else {
                // Neither type is allowed, so the status is left as it was, which is Checking when
                // reached through checkForUpdate.
                log("handleAppUpdateStatus:" + status.toString());
            }
        } else {
            setStatus(AppUpdateStatus.Undefined);
        }
    }

    /**
     * Example: with version "106" and forceVersionMin 110, parsing gives 106 < 110, so the result
     * is true; "106" listed in immediateUpdateVersions also gives true. Any exception from the
     * checks ends in false.
     */
    private boolean isImmediateUpdateRequired() {
        try {
            if (immediateUpdateVersions != null) {
                if (immediateUpdateVersions.contains(deviceId)) {
                    return true;
                }
            }
            if (forceVersionMin > 0 && ContentUtils.parseInt(deviceId) < forceVersionMin) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    private void onUpdateInfoSuccess(AppUpdateInfo result) {
        log("getAppUpdateInfo onSuccess");
        handleUpdateInfo(result);
    }


    /**
     * Reads the status when it runs, not when it was scheduled, so two quick changes can deliver
     * the latest status twice.
     */
    private void notifyListeners() {
        for (UpdateListener listener : listeners) {
            if (listener != null) {
                listener.onUpdateStatusChanged(status);
            }
        }

    }

    private void scheduleListenerNotify() {
        HashSet<UpdateListener> list = this.listeners;
        // Nothing is scheduled with no listeners; a listener added later gets the current status
        // from addListener instead.
        if (list != null && !list.isEmpty()) {
            TaskExecutor.from(this.appContext).postToMain(this::notifyListeners);
        }
    }

    private void trackEvent(String label, String value) {
        AnalyticsTracker.trackEventWithCategory(this.appContext, "AppUpdate", label, value);
    }

    private void setStatus(AppUpdateStatus status) {
        // Repeated equal values, such as many DOWNLOADING callbacks, produce one notification.
        if (status != this.status) {
            this.status = status;
            scheduleListenerNotify();
        }
    }

    public void install() {
        if (playUpdateManager != null) {
            trackEvent("Install", deviceId);
            // completeUpdate asks Play to install an update that has finished downloading; it is
            // meant for the Downloaded status.
            playUpdateManager.completeUpdate();
        }
    }

    public AppUpdateInfo getAppUpdateInfo() {
        return appUpdateInfo;
    }

    /**
     * The request code is not checked: RESULT_OK marks Downloading, and any other result counts as
     * a declined popup, after which reset re-queries Play so the status can return to Immediate or
     * Flexible.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            log("handleActivityResult:RESULT_OK");
            trackEvent("PopUpYes", deviceId);
            setStatus(AppUpdateStatus.Downloading);
        } else {
            trackEvent("PopUpNo", deviceId);
            reset();
            String msg = "handleActivityResult:" + requestCode + " " + resultCode;
            if (data != null) {
                msg += " " + data.toString();
            }
            log(msg);
        }
    }


    @Override
    public void onStateUpdate(InstallState installState) {
        // Codes not matched below leave the status unchanged; FAILED and CANCELED drop the cached
        // info and query again, so the status reflects what Play now offers.
        int state = installState.installStatus();
        log("onStateUpdate:" + state);
        switch (state) {
            case InstallStatus.DOWNLOADING:
                setStatus(AppUpdateStatus.Downloading);
                break;
            case InstallStatus.FAILED:
            case InstallStatus.CANCELED:
                appUpdateInfo = null;
                checkForUpdate();
                break;
            case InstallStatus.INSTALLING:
                setStatus(AppUpdateStatus.Installing);
                break;
            case InstallStatus.DOWNLOADED:
                setStatus(AppUpdateStatus.Downloaded);
                break;
            case InstallStatus.INSTALLED:
                setStatus(AppUpdateStatus.Installed);
                break;
        }
    }


    /**
     * The order matters: checkForUpdate does nothing unless appUpdateInfo is null, and the rules
     * must be loaded before the Play answer reaches isImmediateUpdateRequired.
     */
    public void reset() {
        appUpdateInfo = null;
        loadVersionPrefs();
        checkForUpdate();
    }


    /**
     * The callback runs synchronously before the listener is stored; adding the same listener
     * again is ignored by the set, but it is still called each time.
     */
    public void addListener(UpdateListener listener) {
        if (listener != null) {
            listener.onUpdateStatusChanged(status);
            listeners.add(listener);
        }
    }

    public void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The update type follows the current status: only Immediate requests IMMEDIATE, and every
     * other status requests FLEXIBLE. The outcome returns as an activity result with request code
     * 1230 that onActivityResult interprets. Exceptions from the call, including those for a null
     * appUpdateInfo, are logged and swallowed, and the event is then not tracked.
     */
    public void startUpdate(Activity activity) {
        int type = AppUpdateType.FLEXIBLE;
        try {

            String label = "Download-Flexible";
            if (status == AppUpdateStatus.Immediate) {
                type = AppUpdateType.IMMEDIATE;
                label = "Download-Immediate";
            }

            log("startAppUpdate Type:" + type);
            boolean isStart = playUpdateManager.startUpdateFlowForResult(appUpdateInfo
                    , type
                    , activity
                    , 1230);
            trackEvent(label, deviceId);
            log("startAppUpdating:" + isStart);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }
}
