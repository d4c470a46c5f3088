/*
 * Keeps the latest live match decoded from shared preferences and pushes it to registered
 * listeners. One instance exists per application context. Its constructor reads the stored JSON
 * once and then registers itself as a preference listener. Every later write to the
 * "liveCricketNotificationData" key reparses the JSON into cachedMatchInfo and calls each listener
 * with the result. New listeners receive the current cached value as soon as they register.
 */
package com.ixvevel.np.shared.notification.live;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.ui.PrefsHelper;

import java.util.HashSet;

import org.json.JSONObject;

public class LiveNotificationManager extends NotificationChannels implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static int priorityLow = 2;
    public static int priorityMedium = 3;
    public static int priorityHigh = 4;
    public static int maxCacheAgeSeconds = 600;

    public interface Listener {
        void onMatchInfoChanged(LiveMatchInfo matchInfo);
    }

    private static LiveNotificationManager instance;
    private final NotificationManager notificationManager;
    private final Context context2;

    private final HashSet<Listener> listeners;
    private LiveMatchInfo cachedMatchInfo;

    /**
     * Expects a JSON object whose "data" member, read as a string, holds the match JSON. Any parse
     * failure is logged, and an empty LiveMatchInfo is returned rather than null.
     */
    private LiveMatchInfo parseMatchInfo(String json) {
        LiveMatchInfo matchInfo = new LiveMatchInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Gson gson = new Gson();
            matchInfo = gson.fromJson(jsonObject.getString("data"), LiveMatchInfo.class);
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
        return matchInfo;
    }

    /**
     * An instance built for a different application context is replaced. Listeners added to the
     * old instance are not carried over to the new one.
     */
    public static LiveNotificationManager getInstance(Context context) {
        if ( LiveNotificationManager.instance == null || LiveNotificationManager.instance.context2 != context.getApplicationContext() ) {
            LiveNotificationManager.instance = new LiveNotificationManager(context);
        }
        return LiveNotificationManager.instance;
    }

    private LiveNotificationManager(Context context) {
        super(context);
        this.context2 = context.getApplicationContext();
        this.listeners = new HashSet<>();
        this.notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The cache is loaded before the listener is registered, so getMatchInfo already has the
        // stored value when construction returns.
        this.loadSavedMatchInfo();
        PrefsHelper.getPreferences(this.context2).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        // A live-match push keeps its newer match under this key; each listener is handed it.
        if ( "liveCricketNotificationData".equals(key) ) {
            this.loadSavedMatchInfo();
            for (Listener listener : this.listeners) {
                listener.onMatchInfoChanged(this.cachedMatchInfo);
            }
        }
    }

    /**
     * An absent or empty value leaves cachedMatchInfo unchanged. It therefore stays null until a
     * match is stored, and keeps the previous match if the key is cleared.
     */
    private void loadSavedMatchInfo() {
        SharedPreferences pref = PrefsHelper.getPreferences(this.context2);
        String matchInfoJson = pref.getString("liveCricketNotificationData", null);
        if ( !TextUtils.isEmpty(matchInfoJson) ) {
            this.cachedMatchInfo = this.parseMatchInfo(matchInfoJson);
        }
    }

    public LiveMatchInfo getMatchInfo() {
        return this.cachedMatchInfo;
    }

    /**
     * The callback runs before insertion and may receive null. Adding the same listener again
     * fires the callback again, but the set still holds one entry.
     */
    public void addListener(Listener listener) {
        if ( listener != null ) {
            listener.onMatchInfoChanged(this.cachedMatchInfo);
            this.listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if ( listener != null ) {
            this.listeners.remove(listener);
        }
    }
}
