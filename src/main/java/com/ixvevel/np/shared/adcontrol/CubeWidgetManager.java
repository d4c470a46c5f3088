/*
 * Fetches a remote LiveConfig for the cube widget, decides whether the widget may show, and runs
 * three timers around that decision. fetchCubeWidget builds the URL and queues a request.
 * onResponse hands the config to handleConfigResult, which copies its timings and daily cap,
 * settles the session gate, recomputes active, notifies listeners on the main thread and arms the
 * refresh timer; onError only arms the refresh timer. recordImpression counts a showing, persists
 * a disabled flag with its time and arms the re-enable timer. The active flag, impression count
 * and session gate are shared state that checkCubeAllowed reads, and they are backed by shared
 * preferences.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.core.base.TaskExecutor;
import com.ixvevel.np.data.model.cube.LiveConfig;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.ui.PrefsHelper;

import app.article.parser.ContentUtils;
import app.request.JsonBodyModelRequest;

import java.util.HashSet;

/**
 * Serves as both success and error listener of its own config requests, so each completed fetch
 * ends in handleConfigResult or in a rescheduled refresh.
 */
public class CubeWidgetManager implements NetworkResponse.ResponseListener, NetworkResponse.ErrorListener {

    private static final String PREF_CUBE_DISABLE_TIME = "cubeDisableTime";

    public static CubeWidgetManager getInstance(Context context) {
        return CityServiceManager.getInstance(context).getCubeWidgetManager();
    }

    private final Context appContext;
    private final HashSet<CubeListener> listeners;
    private LiveConfig config;
    private int impressionCount = 0;
    /**
     * Seconds between config refreshes, replaced by the config's cache timeout; a value of 0 or
     * less keeps scheduleRefresh from posting a timer.
     */
    private long refreshInterval = 300;
    /**
     * Seconds before an auto-close; it starts at 0, so scheduleReset does nothing until a config
     * sets it to 1 or more.
     */
    private long resetDelay = 0;
    /**
     * Seconds the widget stays disabled after an impression; 1800 (30 minutes) until a config
     * supplies its re-appear time.
     */
    private long enableWaitSeconds = 1800;
    private Handler refreshHandler;
    private Handler resetHandler;
    private Handler enableHandler;

    private boolean active;
    /**
     * Null until updateSessionState has evaluated a config; checkCubeAllowed treats null the same
     * as false.
     */
    private Boolean sessionAllowed;
    private final NetworkRequest requestQueue;
    /**
     * Daily impression cap from the config; 0 or less means no cap.
     */
    private int frequencyCap;
    /**
     * Stops scheduleReset from re-arming while a reset is pending; cleared when the reset runs or
     * when timers are cancelled.
     */
    private boolean resetScheduled;

    CubeWidgetManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        listeners = new HashSet<CubeListener>();
        // sessionAllowed is still null here, so checkCubeAllowed returns false and active starts
        // false until a config arrives.
        this.active = checkCubeAllowed(appContext);
        requestQueue = NetworkComponent.getNetworkManager(appContext).newRequest(toString());
        // Reads today's stored impression count, so the daily cap also counts impressions saved in
        // preferences before this instance existed.
        loadFrequencyCap(appContext);
    }

    @Override
    public void onError(com.ixvevel.np.android.volley.VolleyError error) {
        // A failed fetch leaves config and active unchanged and only schedules another attempt
        // after refreshInterval.
        scheduleRefresh();
    }

    @Override
    public void onResponse(NetworkResponse response, Object result) {
        if (result instanceof LiveConfig) {
            handleConfigResult((LiveConfig) result);
        }
    }

    /**
     * The new listener is called at once on the caller's thread with the current state, which can
     * be a null config and false before the first response.
     */
    public void addListener(CubeListener l) {
        if (l != null) {
            l.onConfigChanged(config, active);
            listeners.add(l);
        }
    }

    /**
     * Re-enables only while under today's cap; when capped, active stays false and neither the
     * flag nor the listeners change.
     */
    private void activateCube(Context context) {
        if (isFrequencyCapped()) return;
        this.active = true;
        clearDisabledFlag(context);
        postActiveNotification();
    }

    /**
     * An exception while building the URL is logged and no refresh is scheduled, so the periodic
     * fetch stops until this method is called again.
     */
    public void fetchCubeWidget(Context context) {
        if (context == null) return;
        try {
            String url = MasterFeedManager.getPlayerConfig(context).getCubeWidgetUrl();
            url = UserLocationManager.withCountryCode(context, url);
            logEvent(url);
            fetchConfig(url, true);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * An empty URL skips the request and retries after refreshInterval; useCache only ever
     * switches caching on, and false leaves the request's default.
     */
    public void fetchConfig(String url, boolean useCache) {
        if (!TextUtils.isEmpty(url)) {
            final VolleyRequest<LiveConfig> strReq = new JsonBodyModelRequest<>(LiveConfig.class, url, this, this);
            if (useCache) {
                strReq.setShouldCache(true);
            }
            requestQueue.addWithRetryPolicy(strReq);
        } else {
            scheduleRefresh();
        }
    }

    /**
     * Arms a one-shot auto-close: after resetDelay seconds resetAfterDelay records an impression,
     * which hides the widget. Example: resetDelay 15 posts the callback 15000 ms later.
     */
    public void scheduleReset() {
        try {
            if (resetDelay < 1 || resetScheduled) return;
            if (resetHandler != null) {
                resetHandler.removeCallbacksAndMessages(null);
            }
            if (resetHandler == null) {
                // new Handler() binds to the calling thread's Looper, so the first call must come
                // from a thread that has one.
                resetHandler = new Handler();
            }
            this.resetScheduled = true;
            resetHandler.postDelayed(() -> resetAfterDelay(), resetDelay * 1000);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void notifyActiveListeners() {
        for (CubeListener l : listeners) {
            if (l != null) {
                l.onActiveChanged(active);
            }
        }
    }

    private void notifyConfigListeners() {
        for (CubeListener l : listeners) {
            if (l != null) {
                l.onConfigChanged(config, active);
            }
        }
    }

    /**
     * Order matters: the count is raised and saved before disabling, so the stored cap includes
     * this impression, and scheduleEnableCube then sees the new count. Example: cap 3 and count 2
     * become count 3, which is capped, so no re-enable timer is armed.
     */
    public void recordImpression(Context context) {
        this.active = false;
        this.impressionCount++;
        saveFrequencyCap(context);
        disableCube(context);
        postActiveNotification();
        scheduleEnableCube();
    }

    /**
     * Stores the flag together with the moment it was set; checkCubeAllowed measures the stored
     * wait from that time.
     */
    private static void disableCube(Context context) {
        if (context == null) return;
        SharedPreferences pref = PrefsHelper.getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isCubeDisabled", true);
        editor.putLong(PREF_CUBE_DISABLE_TIME, System.currentTimeMillis());
        editor.apply();
    }

    private void clearDisabledFlag(Context context) {
        if (context == null) return;
        SharedPreferences pref = PrefsHelper.getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isCubeDisabled", false);
        editor.putLong(PREF_CUBE_DISABLE_TIME, -1);
        editor.apply();
    }

    public void removeListener(CubeListener l) {
        listeners.remove(l);
    }

    /**
     * Counts sessions in preferences and opens the gate on the first counted session, when the gap
     * is 0, or once the count exceeds the gap, storing 0 again in that last case. Example with gap
     * 2 and nothing stored: successive increments give 0 (allowed), 1 and 2 (blocked), 3 (allowed,
     * stored as 0). Without a config the gate is left as it was.
     */
    public void updateSessionState(boolean incrementCount) {
        if (incrementCount) {
            loadFrequencyCap(appContext);
        }
        if (sessionAllowed == null || incrementCount) {
            SharedPreferences pref = PrefsHelper.getPreferences(appContext);
            // -1 means never stored, so the first increment yields 0, which is always allowed.
            int count = pref.getInt("cubeSessionCount", -1);
            if (incrementCount) {
                count++;
                pref.edit().putInt("cubeSessionCount", count).apply();
            }
            if (this.config != null) {
                int sessionGap = this.config.getSessionGap();
                if ((sessionGap == 0) || count == 0 || count > sessionGap) {
                    this.sessionAllowed = true;
                    if (count > sessionGap) {
                        pref.edit().putInt("cubeSessionCount", 0).apply();
                    }
                } else {
                    this.sessionAllowed = false;
                }
            }
        }
    }

    private void handleConfigResult(LiveConfig result) {
        this.refreshInterval = result.getCacheTimeout();
        this.resetDelay = result.getAutoCloseTime();
        this.enableWaitSeconds = result.getReAppearTime();
        this.frequencyCap = result.getDailyFCap();
        // Persisting the wait lets checkCubeAllowed read it from preferences rather than from the
        // field default.
        saveEnableWaitTime(appContext, enableWaitSeconds);
        // The session state must be settled before applyConfig, because checkCubeAllowed returns
        // false while sessionAllowed is null or false; it is settled on this config's session gap.
        this.config = result;
        updateSessionState(false);
        applyConfig(result);
        logEvent("handleCubeWidgetResult");
    }

    /**
     * Checks in order: context, session gate, daily cap, the user setting, then the disabled flag.
     * A disabled widget is allowed again once the time since its stored disable time reaches the
     * stored wait in milliseconds, and the flag is then cleared. Example: disabled at T with a
     * wait of 1800 s, a check at T + 1,800,000 ms returns true.
     */
    private boolean checkCubeAllowed(Context context) {
        if (context == null) return false;
        boolean blocked = true;
        try {
            if (sessionAllowed == null || !sessionAllowed) return false;
            loadFrequencyCap(context);
            if (isFrequencyCapped()) return false;
            SharedPreferences pref = PrefsHelper.getPreferences(context);
            // With the setting off, blocked stays true and the method returns false.
            if (pref.getBoolean("cubeSettingEnabled", true)) {
                // Defaults to true when never written; the disable time then reads -1, so the
                // elapsed check passes and the widget is allowed.
                blocked = pref.getBoolean("isCubeDisabled", true);
                if (blocked) {
                    long disableTime = pref.getLong(PREF_CUBE_DISABLE_TIME, -1);
                    long resetTimeout = pref.getLong("cubeEnableWaitTime", this.enableWaitSeconds) * 1000;
                    if (System.currentTimeMillis() - disableTime >= resetTimeout) {
                        blocked = false;
                        SharedPreferences.Editor ed = pref.edit();
                        ed.putBoolean("isCubeDisabled", false);
                        ed.apply();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return !blocked;
    }

    /**
     * Example: cap 3 with 3 impressions today is capped, while a cap of 0 never caps.
     */
    private boolean isFrequencyCapped() {
        return this.frequencyCap > 0 && this.impressionCount >= this.frequencyCap;
    }

    private void saveFrequencyCap(Context context) {
        SharedPreferences pref = PrefsHelper.getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // The date prefix lets readFrequencyCap tell today's count from one stored on an earlier
        // day.
        String value = ContentUtils.formatNow("yyyy-MM-dd") + "::" + impressionCount;
        editor.putString("cubeFCapCount", value);
        editor.apply();
    }

    private static void saveEnableWaitTime(Context context, long waitTime) {
        try {
            if (context == null) return;
            SharedPreferences pref = PrefsHelper.getPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("cubeEnableWaitTime", waitTime);
            editor.apply();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Cancels any pending enable first, so only the latest impression's timer can fire; once
     * capped, nothing is re-armed and the widget stays off.
     */
    private void scheduleEnableCube() {
        try {
            if (enableHandler != null) {
                enableHandler.removeCallbacksAndMessages(null);
            }
            if (isFrequencyCapped()) return;
            // Every wait posts a timer here; a zero or negative wait re-enables at once.
            if (enableHandler == null) {
                enableHandler = new Handler();
            }
            enableHandler.postDelayed(() -> enableCubeDelayed(), enableWaitSeconds * 1000);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Replaces any pending refresh; together with refreshWidgetDelayed and applyConfig it forms
     * the loop fetch, response, applyConfig, scheduleRefresh.
     */
    private void scheduleRefresh() {
        try {
            if (refreshHandler != null) {
                refreshHandler.removeCallbacksAndMessages(null);
            }
            if (refreshHandler == null) {
                refreshHandler = new Handler();
            }
            if (refreshInterval > 0) {
                refreshHandler.postDelayed(() -> refreshWidgetDelayed(), refreshInterval * 1000);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void applyConfig(LiveConfig result) {
        // handleConfigResult has already stored the config; listeners get it with active.
        this.active = checkCubeAllowed(appContext);
        postConfigNotification();
        scheduleRefresh();
    }

    /**
     * Skips the post when there are no listeners; otherwise listeners always hear the change on
     * the main thread, even when this runs there.
     */
    private void postActiveNotification() {
        if (listeners == null || listeners.isEmpty()) return;
        TaskExecutor.from(appContext).postToMain(() -> notifyActiveListeners());
    }

    private void postConfigNotification() {
        if (listeners == null || listeners.isEmpty()) return;
        TaskExecutor.from(appContext).postToMain(() -> notifyConfigListeners());
    }

    /**
     * A missing or malformed stored value keeps the count already in memory.
     */
    private void loadFrequencyCap(Context context) {
        if (context == null) return;
        SharedPreferences pref = PrefsHelper.getPreferences(context);
        final String today = ContentUtils.formatNow("yyyy-MM-dd");
        impressionCount = readFrequencyCap(pref, "cubeFCapCount", today, impressionCount);
    }

    // The stored value has the form "<date>::<count>"; a count from another day reads as 0.
    private int readFrequencyCap(SharedPreferences pref, String prefId, String today, int defaultValue) {
        String value = pref.getString(prefId, null);
        if (TextUtils.isEmpty(value) || !value.contains("::")) {
            return defaultValue;
        }
        String[] v = value.split("::");
        // Example: a value with today's date and count 2 returns 2; a value with any earlier date
        // returns 0, which restarts the daily count.
        if (today.equalsIgnoreCase(v[0])) {
            return Integer.parseInt(v[1]);
        }
        return 0;
    }

    /**
     * Clearing the flag after recordImpression lets scheduleReset arm again for the next showing.
     */
    private void resetAfterDelay() {
        recordImpression(appContext);
        this.resetScheduled = false;
    }

    private void enableCubeDelayed() {
        activateCube(appContext);
    }

    private static void logEvent(String message) {
        AppLogger.debug("CubeWidgetManager", message);
    }

    private void refreshWidgetDelayed() {
        // The application context is passed, so the config is fetched again.
        fetchCubeWidget(appContext);
    }

    /**
     * Returns null so that callers drop the handler; the next schedule call then creates a fresh
     * one.
     */
    private Handler cancelHandler(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        return null;
    }

    /**
     * Saves the count and then stops all three timers; nothing fires again until a schedule method
     * or a fetch runs.
     */
    public void cancelTimers(Context context) {
        saveFrequencyCap(context);
        this.refreshHandler = cancelHandler(refreshHandler);
        this.resetHandler = cancelHandler(resetHandler);
        this.enableHandler = cancelHandler(enableHandler);
        this.resetScheduled = false;
    }

    /**
     * onConfigChanged fires from addListener and after each config, and onActiveChanged after
     * impressions and re-enables; apart from the first call in addListener, both are posted to the
     * main thread.
     */
    public interface CubeListener {
        void onConfigChanged(LiveConfig config, boolean active);

        void onActiveChanged(boolean active);
    }
}
