/*
 * Sends Google Analytics event, screen, campaign and speed hits through two trackers that are
 * built lazily from ids read from resources. Each public track method wraps its work in a Runnable
 * and hands it to runWhenReady. Once startup has created the serial queue, that work goes on the
 * queue; before then it runs at once on the caller's thread. The work builds a parameter map with
 * custom dimensions (connection state, install source, install status and caller-supplied
 * indexes), wraps it in a Hit and passes it to dispatch. Hits that reach onItemReady go to
 * processHit, which picks the tracker and sends. The trackers need the analytics instance that
 * only onStarted creates, so hits must not be processed before that.
 */
package com.calvebex.tracking.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvevel.np.baseutils.prefs.PreferenceHelper;
import com.ixvevel.np.baseutils.util.AppUtils;
import com.ixvevel.np.core.base.AnalyticsComponent;
import com.ixvevel.np.core.base.EuRegion;
import com.ixvevel.np.core.base.SessionComponent;
import com.ixvevel.np.core.base.TaskExecutor;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.nplogger.AppLogger;
import com.calvebex.tracking.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics component obtained through ServiceLocator. It reports priority 1 and becomes usable
 * after onStarted.
 */
public class GoogleAnalyticsTracker extends AnalyticsComponent {

    /**
     * Custom-dimension slot numbers kept as statics so callers can use them as keys in their
     * customData maps. They stay 0 until loadInstallInfo reads them from integer resources.
     */
    public static int dimScreenType;
    public static int dimScreenName;
    public static int dimUrls;
    public static int dimConnectionStatus;
    public static int dimInstallSource;
    public static int dimAppInstallStatus;
    public static int dimPosCtr;
    public static int dimStoryCreator;
    public static int dimFixedIndex;
    public static int dimUrlsSpeed;
    /**
     * Fixed at construction: the debug flag resource chooses between the debug and release id.
     */
    private final String gaId;
    private final String speedGaId;
    /**
     * Copied into a tracker's IP anonymisation setting only when that tracker is first built, so
     * later changes don't reach existing trackers.
     */
    private boolean inEurope;
    private GoogleAnalytics analyticsInstance;
    private Tracker mainTracker;
    private Tracker speedTracker;
    private String installSource;
    private String appInstallStatus;
    /**
     * Null until initAnalytics runs; while it is null, runWhenReady runs tasks inline.
     */
    private TaskExecutor.SerialTaskQueue dispatcher;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, and a
     * lambda passed inline could be collected and stop receiving changes.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = this::onPreferenceChanged;

    public GoogleAnalyticsTracker(Context context) {
        super(context);
        Resources resources = context.getResources();
        boolean isDebug = resources.getBoolean(R.bool.debug_enabled);
        gaId = context.getString(isDebug ? R.string.ga_debug_id : R.string.ga_id);
        // Debug builds use a fixed literal speed id instead of the resource value.
        speedGaId = isDebug ? "UA-00000000-0" : context.getString(R.string.ga_id_speed);
    }

    public static GoogleAnalyticsTracker getInstance(Context context) {
        ServiceLocator servLoc = ServiceLocator.getInstance(context);
        // The cast requires the locator's data manager to be this class; any other type throws
        // ClassCastException.
        return (GoogleAnalyticsTracker) servLoc.createDataManager();
    }

    private Tracker getSpeedTracker() {
        // Built on the first speed hit, so inEurope must already be set by startTracking. If the
        // id is empty, the tracker stays null and the check below throws.
        if (!TextUtils.isEmpty(speedGaId) && speedTracker == null) {
            speedTracker = analyticsInstance.newTracker(speedGaId);
            speedTracker.enableExceptionReporting(true);
            speedTracker.setAnonymizeIp(inEurope);
            AppLogger.debug("GA_DEBUG", "GA Speed Initialized \n GAID " + speedGaId);
        }
        if (speedTracker == null) {
            throw new IllegalStateException("Speed Tracker is not initalised. You must call initializeGa before using. ");
        }
        return speedTracker;
    }

    private Tracker getMainTracker() {
        // Same lazy pattern as the speed tracker, but for the main id that event, screen and
        // campaign hits share.
        if (!TextUtils.isEmpty(gaId) && mainTracker == null) {
            mainTracker = analyticsInstance.newTracker(gaId);
            mainTracker.enableExceptionReporting(true);
            mainTracker.setAnonymizeIp(inEurope);
            AppLogger.debug("GA_DEBUG", "GA Main Initialized \n GAID " + gaId);
        }
        if (mainTracker == null) {
            throw new IllegalStateException("Tracker is not initalised. You must call initializeGa before using. ");
        }
        return mainTracker;
    }

    public String getGaId() {
        return gaId;
    }

    public String getSpeedGaId() {
        return speedGaId;
    }

    private int getIntegerResource(int resId) {
        return getContext().getResources().getInteger(resId);
    }

    /**
     * customData maps a custom-dimension index to its value; these entries are applied after the
     * built-in dimensions.
     */
    public void trackEvent(final String category, final String action, final String label, final HashMap<Integer, String> customData) {
        runWhenReady(() -> queueEvent(category, action, label, customData));
    }

    public void trackScreen(final String screenName, final HashMap<Integer, String> customData) {
        // Empty or null screen names are dropped here, before anything is queued.
        if (TextUtils.isEmpty(screenName)) {
            return;
        }

        runWhenReady(() -> queueScreen(screenName, customData));

    }

    public void trackSpeed(final Map<String, String> params) {
        runWhenReady(() -> queueSpeedHit(params));

    }

    /**
     * campaignData is a URL whose campaign parameters queueCampaign parses.
     */
    public void trackCampaign(final String campaignData) {
        if (TextUtils.isEmpty(campaignData)) {
            return;
        }
        runWhenReady(() -> queueCampaign(campaignData));
    }

    public void setInstallSource(final String installSource) {
        this.installSource = installSource;
    }

    /**
     * Campaign, event and screen hits share the main tracker, and speed hits use the speed
     * tracker. The hit's screenName is the screen for screen hits, the category for event hits and
     * null for campaign hits. An unknown type leaves tracker null, so nothing is sent.
     */
    private void processHit(Hit hit) {
        int hitType = hit.hitType;
        String screenName = hit.screenName;
        Tracker tracker = null;
        switch (hitType) {
            case Hit.HIT_TYPE_CAMPAIGN:
            case Hit.HIT_TYPE_EVENT:
            case Hit.HIT_TYPE_SCREEN: {
                String name = " ";
                if (hitType == Hit.HIT_TYPE_SCREEN) {
                    name = " {" + screenName + "} ";
                }
                tracker = getMainTracker();
                if (tracker != null) {
                    // The screen name set on the tracker stays there and goes out with this hit
                    // and with later hits from the same tracker.
                    tracker.setScreenName(screenName);
                }

                AppLogger.debug("GA_DEBUG", hitTypeName(hitType) + name + hit.params.toString());
                break;
            }
            case Hit.HIT_TYPE_SPEED: {
                tracker = getSpeedTracker();
                if (tracker != null) {
                    AppLogger.debug("Speed_GA", "GA-ID=" + speedGaId + " SCREEN-NAME=" + screenName + " MAP=" + hit.params.toString());
                }
                break;
            }
        }

        if (tracker != null) {
            tracker.send(hit.params);
            return;
        }

    }

    @SuppressLint("MissingPermission")
    private void initAnalytics() {
        // The queue is created before the early return, so a repeated start still finds a queue
        // without building a second instance.
        if (dispatcher == null) {
            dispatcher = getExecutor().newSerialTaskQueue();
        }
        // Returning here keeps the preference listener from being registered twice.
        if (analyticsInstance != null) {
            return;
        }
        analyticsInstance = GoogleAnalytics.getInstance(getContext());
        registerPreferenceListener();
    }

    private void initAsync() {
        initAnalytics();
        // This is the first task on the freshly created queue. Hits queued after it in serial
        // order see the loaded dimension indexes and install data.
        dispatcher.enqueue(this::loadInstallInfo);
    }

    private void loadInstallInfo() {
        installSource = AppUtils.getAppSource(getContext());
        loadCustomDimensionIndexes();
        SharedPreferences prefs = PreferenceHelper.getAppPreferences(getContext());
        // A null status means no install-status dimension is added to hits.
        appInstallStatus = prefs.getString("app_install_status", null);
    }

    private void queueEvent(String category, String action, String label, HashMap customData) {
        sendEventHit(category, action, label, customData);
    }

    private void queueScreen(String screenName, HashMap customData) {
        sendScreenHit(screenName, customData);
    }

    private void queueSpeedHit(Map params) {
        Hit task = new Hit(Hit.HIT_TYPE_SPEED, null, params);
        dispatch(task);
    }

    private void queueCampaign(String campaignData) {
        // The builder parses campaign parameters from the URL into hit fields; the resulting map
        // is sent as a campaign hit.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(campaignData);
        Map<String, String> map = builder.build();
        Hit hit = new Hit(Hit.HIT_TYPE_CAMPAIGN, null, map);
        dispatch(hit);
    }

    private void onPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the tracking preference key matters. A stored true calls setAppOptOut(true), which
        // stops hits from being sent; a missing value reads as false.
        if ("trackingPreference".equals(key)) {
            boolean trackingPreference = preferences.getBoolean(key, false);
            analyticsInstance.setAppOptOut(trackingPreference);
        }
    }

    private void loadCustomDimensionIndexes() {
        dimScreenName = getIntegerResource(R.integer.CUSTOM_DIMENSION_INDEX_SCREEN_NAME);
        dimUrls = getIntegerResource(R.integer.CUSTOM_DIMENSION_INDEX_URLS);
        dimScreenType = getIntegerResource(R.integer.CUSTOM_DIMENSION_INDEX_SCREEN_TYPE);
        dimInstallSource = getIntegerResource(R.integer.CUSTOM_DIMENSION_INSTALL_SOURCE);
        dimConnectionStatus = getIntegerResource(R.integer.CUSTOM_DIMENSION_CONNECTION_STATUS);
        dimFixedIndex = 2;
        dimAppInstallStatus = getIntegerResource(R.integer.CUSTOM_DIMENSION_APP_INSTALL_STATUS);
        dimUrlsSpeed = getIntegerResource(R.integer.CUSTOM_DIMENSION_INDEX_URLS_SPEED);
        dimPosCtr = getIntegerResource(R.integer.CUSTOM_DIMENSION_POSCTR);
        dimStoryCreator = getIntegerResource(R.integer.CUSTOM_DIMENSION_STORY_CREATOR);

    }

    private void sendEventHit(final String category, final String action, final String label, final HashMap<Integer, String> customData) {

        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action);

        // Always set, from NetworkManager's readiness at the moment the hit is built rather than
        // when it is sent.
        builder.setCustomDimension(dimConnectionStatus, !NetworkManager.getInstance().isReady() ? "offline" : "online");

        if (!TextUtils.isEmpty(installSource)) {
            builder.setCustomDimension(dimInstallSource, installSource);
        }

        // An index of -1 turns the install-status dimension off even if a status was loaded.
        if (dimAppInstallStatus != -1 && !TextUtils.isEmpty(appInstallStatus)) {
            builder.setCustomDimension(dimAppInstallStatus, appInstallStatus);
        }

        // Caller entries come after the built-in ones. A caller key equal to a built-in index, for
        // example dimConnectionStatus, replaces that value. A failure partway through is logged
        // and keeps the entries already set.
        if (customData != null) {
            try {
                for (Map.Entry<Integer, String> entry : customData.entrySet())
                    builder.setCustomDimension(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }

        if (!TextUtils.isEmpty(label)) {
            builder.setLabel(label);
        }

        Map<String, String> map = builder.build();

        // The category goes in the screenName slot, so processHit sets the tracker's screen name
        // to it.
        Hit task = new Hit(Hit.HIT_TYPE_EVENT, category, map);

        dispatch(task);
    }


    private void sendScreenHit(final String screenName, final HashMap<Integer, String> customData) {
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        // Same dimension rules as sendEventHit; screen hits have no category, action or label.
        builder.setCustomDimension(dimConnectionStatus, !NetworkManager.getInstance().isReady() ? "offline" : "online");
        if (!TextUtils.isEmpty(installSource)) {
            builder.setCustomDimension(dimInstallSource, installSource);
        }

        if (dimAppInstallStatus != -1 && !TextUtils.isEmpty(appInstallStatus)) {
            builder.setCustomDimension(dimAppInstallStatus, appInstallStatus);
        }

        if (customData != null) {
            try {
                for (Map.Entry<Integer, String> entry : customData.entrySet())
                    builder.setCustomDimension(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }

        Map<String, String> map = builder.build();
        Hit task = new Hit(Hit.HIT_TYPE_SCREEN, screenName, map);
        dispatch(task);
    }

    private void registerPreferenceListener() {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    // runs on the serial queue once it exists, otherwise right away
    private void runWhenReady(Runnable r) {
        if (r == null) {
            return;
        }
        // The field is read once, so the null check and the enqueue act on the same queue.
        TaskExecutor.SerialTaskQueue queue = this.dispatcher;
        if (queue != null) {
            queue.enqueue(r);
        } else {
            r.run();
        }
    }

    @Override
    protected void onItemReady(Object task) {
        // Items of any other type are ignored.
        if (task instanceof Hit) {
            Hit hit = (Hit) task;
            processHit(hit);
        }
    }

    @Override
    public void onStarted() {
        super.onStarted();
        startTracking();
    }

    private void startTracking() {
        // Any session state other than NOT_IN_EU, including an unknown one, turns on IP
        // anonymisation.
        inEurope = SessionComponent.getState(getContext()) != EuRegion.NOT_IN_EU;
        initAsync();
        // Marked started only after the queue exists and the install data has been queued.
        markStarted();
    }

    /**
     * Used only for debug log text; an unexpected type gives "unknown".
     */
    private static String hitTypeName(int hitType) {
        String ret;
        switch (hitType) {
            case Hit.HIT_TYPE_SCREEN:
                ret = "Screen";
                break;
            case Hit.HIT_TYPE_CAMPAIGN:
                ret = "Campaign";
                break;
            case Hit.HIT_TYPE_EVENT:
                ret = "Event";
                break;
            case Hit.HIT_TYPE_SPEED:
                ret = "Speed";
                break;
            default:
                ret = "unknown";
                break;
        }
        return ret;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    /**
     * Immutable carrier from the building step to processHit: the type picks the tracker, and
     * params is the map sent as is.
     */
    static class Hit {
        public static final int HIT_TYPE_SCREEN = 1;
        public static final int HIT_TYPE_CAMPAIGN = 0;
        public static final int HIT_TYPE_EVENT = 2;
        public static final int HIT_TYPE_SPEED = 3;
        private final String screenName;
        private final int hitType;
        private final Map<String, String> params;

        public Hit(int hitType, String screenName, Map<String, String> params) {
            this.hitType = hitType;
            this.screenName = screenName;
            this.params = params;
        }
    }
}
