/*
 * Keeps a flash-news card notification up to date by loading the master feed, fetching a list of
 * news items, and showing one item at a time through a FlashNewsNotifier. Start intents carry a
 * command code, which is handled on a single-thread executor. Master-feed results arrive through
 * the AdConfigListener callbacks and content arrives through the Volley listeners, and both paths
 * end in consumeData and showItem. These paths share displayIndex, newsList, the fetch timestamps
 * and isRunning, and isRunning turns late callbacks into no-ops once onDestroy runs. A repeating
 * five-minute alarm re-sends command 1 to move the card on.
 */
package com.ixvevel.np.shared.flashNews;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.RawResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;

import app.request.JsonBodyModelRequest;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FlashNewsService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, NetworkResponse.ResponseListener, NetworkResponse.ErrorListener, AdConfigListener {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new LocalBinder();
    private ExecutorService executor;
    /**
     * Set in initialize and cleared in onDestroy; executor tasks and network callbacks check it
     * first, so work arriving after destruction is dropped.
     */
    private boolean isRunning;
    /**
     * Set by dismissForOreo so that onDestroy leaves the card in place after a planned foreground
     * stop.
     */
    private boolean destroyedForOreo;
    /**
     * Copied from the sendGa flag of command 1 on Android O and above; while true, showItem
     * reports a Refresh event for each item it shows.
     */
    private boolean refreshRequested;
    private UrlConfig urlConfig;
    private NetworkRequest requestQueue;
    private String sectionName;
    private String gaLabel;
    /**
     * displayIndex is the position in newsList of the item on the card. It can step past the end
     * or arrive as -1 from an intent, and clampDisplayIndex wraps it to 0 before it is used.
     * startCommandCount changes only on O and above, so on older versions it stays 0.
     */
    private int displayIndex, startCommandCount = 0;
    private List<NewsItem> newsList;
    private String deepLink;
    /**
     * Wall-clock times of the last master and content loads; 0 means none yet, which makes both
     * staleness checks pass.
     */
    private long lastMasterFetch = 0;
    private long lastContentFetch = 0;
    /**
     * Stops setInexactRepeating from being called again while this instance has already set the
     * alarm.
     */
    private boolean alarmScheduled;
    private FlashNewsNotifier cardController;

    private void initialize() {
        isRunning = true;
        cardController = new FlashNewsNotifier(this);
        requestQueue = NetworkComponent.getNetworkManager(getApplicationContext()).newFlashNewsRequest(toString());
        executor = Executors.newSingleThreadExecutor();
        log("setUp : totalStartCommand: " + startCommandCount);
    }

    private boolean isConfigured() {
        return ServiceLocator.getInstance(this) != null;
    }

    private boolean hasNewsList() {
        return newsList != null && newsList.size() > 0;
    }

    private boolean hasMoreItems() {
        // Assumes newsList is non-null; every caller checks hasNewsList first.
        return newsList.size() > displayIndex;
    }

    private boolean hasMasterData() {
        return urlConfig != null;
    }


    private boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private void refreshCard() {
        if (isRunning)
            getCardController().showProgressDelayed();
    }

    /**
     * Runs on the executor. Extras are applied before the command so that an index carried by the
     * alarm intent is in place when command 1 advances it.
     */
    private void processIntent(Intent intent, int command, boolean sendGa, boolean forceRefresh) {
        log("processIntent run: totalStartCommand: " + startCommandCount + " :isServiceRunning: " + isRunning);
        if (isRunning) {
            applyIntentExtras(intent);
            processCommand(command, sendGa, forceRefresh);
        }
    }

    private void consumeData(String url, List articleList) {
        log("submitDataForConsumption run totalStartCommand: " + startCommandCount + " isServiceRunning: " + isRunning);
        if (isRunning) {
            this.deepLink = buildDeepLink(url);
            // Unsupported items are filtered out here, so a non-empty response can still leave an
            // empty list, and then the service stops.
            this.newsList = AppUtils.filterSupportedItems(articleList);
            consumeDataIfValid();
        }
    }

    private void refreshMasterIfStale() {
        // The result comes back through onRootFeedLoaded or onRootFeedError.
        if (System.currentTimeMillis() - lastMasterFetch > 10 * 60 * 1000) {
            MasterFeedManager manager = MasterFeedManager.getMasterManager(FlashNewsService.this);
            manager.loadFeed(FlashNewsService.this);
        }
    }

    private void loadFlashContent() {
        log("loadFlashContent totalStartCommand: " + startCommandCount + " :isServiceRunning: " + isRunning + " :isMasterUrlLoaded(): " + hasMasterData());
        if (hasMasterData() && isRunning) {
            // Without master data, or after destruction, the service stops instead of fetching.
            fetchContent(urlConfig.getNotificationTrayItems());
        } else
            stopQuietly();
    }

    private void logNotification(String title) {
        String deeplink = this.deepLink;
        AppLogger.debug("FlashNews_S", "NotificationType: non-stack" + " , " + "Title:" + title
                + ", " + "Deeplink:" + deeplink + ", " + "Module: " + "FlashNews" + " ,Languages:" + AppUtils.getSelectedLanguageNames(this) + ", Category: " + "App generated");
    }

    private static void log(String s) {
        AppLogger.debug("FlashNews_S", s);
    }

    private void processCommand(int command, boolean sendGa, boolean forceRefresh) {
        log("processCommand commandReceived: " + command);
        // Any unknown value, including -1 from a missing extra, stops the service.
        switch (command) {
            case 1:
                handleCommand(forceRefresh, sendGa);
                break;
            case 2:
                onCloseSession(sendGa);
                break;
            case 3:
                refreshContentOrStop();
                break;
            default:
                stopTheService();
                break;
        }
    }

    private void processIntentAsync(Intent intent) {
        int command = intent.getIntExtra("flash_news_command_key", -1);
        // A missing do_not_send_ga extra means analytics events are sent.
        boolean sendGa = !intent.getBooleanExtra("do_not_send_ga", false);
        boolean forceRefresh = intent.getBooleanExtra("isForceRefresh", false);
        log("processIntent : totalStartCommand: " + startCommandCount + " :isServiceRunning: " + isRunning);
        // The extras are read on the calling thread, and the single-thread executor runs the
        // commands one at a time in arrival order.
        getExecutor().submit(() -> processIntent(intent, command, sendGa, forceRefresh));
    }

    private void showItemForCommand(boolean forceRefresh, boolean sendGa) {
        // A null item means the index was at the last item and a reload has started, so the card
        // shows progress until new content arrives.
        FeedItem item = nextItem(forceRefresh);
        if (item != null) {
            showItem(item);
            if (sendGa)
                trackCardEvent("Refresh", buildCardTitle(item));
        } else {
            getCardController().showProgressDelayed();
        }
    }

    private void refreshContentIfStale() {
        if (System.currentTimeMillis() - lastContentFetch > 60 * 60 * 1000)
            reload();
    }

    private void handleCommand(boolean forceRefresh, boolean sendGa) {
        // On O and above, command 1 only records the flag, moves the index and refreshes the
        // master feed if it is stale; older versions choose and show the next item at once.
        if (isOreoOrAbove()) {
            setRefreshFlag(sendGa);
        } else {
            handleLegacyCommand(forceRefresh, sendGa);
        }
    }

    private void handleLegacyCommand(boolean forceRefresh, boolean sendGa) {
        if (hasMasterData()) {
            showItemForCommand(forceRefresh, sendGa);
        } else {
            stopQuietly();
        }
    }

    private void setRefreshFlag(boolean sendGa) {
        refreshRequested = sendGa;
        // The index may pass the end of the list here; clampDisplayIndex wraps it back to 0 before
        // the next item is read.
        displayIndex++;
        refreshMasterIfStale();
    }

    private void stopQuietly() {
        try {
            stopTheService();
        } catch (Exception e1) {
            AppLogger.printException(e1);
        }
    }

    private void cancelCard() {
        if (cardController != null) {
            cardController.dismissDelayed();
        }
    }

    private void cancelAlarm() {
        try {
            // Any instance can cancel the alarm; the PendingIntent matches on request code 5
            // and component, not on extras.
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(buildPendingIntent());
                alarmScheduled = false;
            }
        } catch (Exception e1) {
            AppLogger.printException(e1);
        }
    }

    private void resetFetchTimes() {
        lastMasterFetch = lastContentFetch = 0;// reset, will skip below caching check
    }

    private void cancelRequests() {
        if (requestQueue != null) {
            requestQueue.cancel();
        }
    }

    private void trackCardEvent(String dismiss, String cardGaLabel) {
        AnalyticsTracker.trackEventWithCategory(this, "StickyNotificationCard", dismiss, cardGaLabel);
    }

    private void showCardIfEnabled() {
        if (isConfigured()) {
            SharedPreferences prefs = PrefsHelper.getPrefs(this);
            // The service keeps running only when it is configured, the feature pref and AppUtils
            // check are on, and the stored close-session value is -1 or at least the threshold
            // (default 2). In that case the value is reset to -1 and preference changes are
            // watched. A stored 0, as written by onCloseSession, is below the default threshold,
            // so the service stops at creation.
            boolean enabled = prefs.getBoolean("flashCardFeaturenew", false);
            if (enabled && AppUtils.isFlashCardEnabled(this)) {
                int versionCode = prefs.getInt("flashCardCLoseSessionnew", -1);
                int threshold = prefs.getInt("flashCardAfterCLoseSessionnew", 2);
                if (versionCode == -1 || versionCode >= threshold) {
                    prefs.edit().putInt("flashCardCLoseSessionnew", -1).apply();
                    prefs.registerOnSharedPreferenceChangeListener(this);
                    return;
                }
            }
        }
        stopQuietly();
    }

    private void dismissCard() {
        // Reports the item on the card when the index is in range, otherwise the label received in
        // an intent; with neither, no event is sent.
        if (hasNewsList() && hasMoreItems()) {
            FeedItem item = (FeedItem) newsList.get(displayIndex);
            String cardGaLabel = buildCardTitle(item);
            trackCardEvent("Dismiss", cardGaLabel);
        } else if (!TextUtils.isEmpty(gaLabel)) {
            trackCardEvent("Dismiss", gaLabel);
        }
    }

    private void onCloseSession(boolean sendGa) {
        // The stored 0 is read by showCardIfEnabled the next time the service is created. The
        // alarm is cancelled because it would otherwise keep sending command 1.
        PrefsHelper.getPrefs(this).edit().putInt("flashCardCLoseSessionnew", 0).apply();
        if (sendGa) dismissCard();
        stopQuietly();
        cancelAlarm();
    }

    private void scheduleAlarm() {
        if (alarmScheduled) return;
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (alarmManager != null) {
                // First fires five minutes from now and then about every five minutes after; RTC
                // alarms do not wake the device.
                alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 5 * 60 * 1000L, 5 * 60 * 1000L, buildPendingIntent());
                alarmScheduled = true;
            }
        } catch (Exception e1) {
            AppLogger.printException(e1);
        }
    }

    private void clampDisplayIndex() {
        // Example: with three items, an index of -1 or of 3 both become 0.
        if (displayIndex == -1) {
            displayIndex = 0;
        }
        if (!hasMoreItems()) {
            displayIndex = 0;
        }
    }

    private void applyIntentExtras(Intent intent) {
        // Extras are applied only on O and above. If the intent carries a deep link, a message and
        // a type, the notification is shown from them directly, before any feed has loaded.
        if (isOreoOrAbove()) {
            if (intent.hasExtra("flash_news_current_display_index"))
                displayIndex = intent.getIntExtra("flash_news_current_display_index", 0);
            if (intent.hasExtra("flash_news_ga_label"))
                gaLabel = intent.getStringExtra("flash_news_ga_label");
            if (intent.hasExtra("deepLink") && intent.hasExtra("message") && intent.hasExtra("flash_news_type")) {
                String targetUrl = intent.getStringExtra("deepLink");
                String title = intent.getStringExtra("message");
                boolean isVideo = intent.getBooleanExtra("flash_news_type", false);
                getCardController().showNotification(title, targetUrl, displayIndex, isVideo, gaLabel);
            }
        }
    }

    private void consumeDataIfValid() {
        log("consumeDataIfValid totalStartCommand: " + startCommandCount + " isGlobalNewsListValid: " + hasNewsList());
        if (hasNewsList()) {
            clampDisplayIndex();
            log("consumeDataIfValid totalStartCommand: " + startCommandCount + " currentItemDisplayedIndex: " + displayIndex);
            FeedItem item = (FeedItem) newsList.get(displayIndex);
            log("consumeDataIfValid title: " + item.getTitle());
            showItem(item);
            // The alarm starts only once an item has been shown, so it only rotates content that
            // exists.
            scheduleAlarm();
            // Two seconds later, on the main thread, O and above leave the foreground state and
            // request a stop while the card notification stays.
            mainHandler.postDelayed(this::dismissForOreo, 2000);
        } else {
            stopQuietly();
        }
    }

    private void stopTheService() {
        try {
            // On O and above the counter is lowered first, and stopSelf runs once it is 0 or
            // below. Below O it stays 0, so every call stops the service.
            adjustStartCount(false);
            log("stopTheService: totalStartCommand: " + startCommandCount);
            if (startCommandCount <= 0) {
                stopSelf();
            }
        } catch (Exception e1) {
            AppLogger.printException(e1);
        }
    }

    private void dismissForOreo() {
        if (isOreoOrAbove()) {
            destroyedForOreo = true;
            log("dismissServiceForOreoAndAbove totalStartCommand: " + startCommandCount);
            stopForeground(true);
            stopTheService();
        }
    }

    private void submitData(final String url, final List<FeedItem> list) {
        getExecutor().submit(() -> consumeData(url, list));
    }

    private void fetchContent(String contentApi) {
        log("fetchContent totalStartCommand: " + startCommandCount + " :contentApi: " + contentApi);
        if (!TextUtils.isEmpty(contentApi)) {
            refreshMasterIfStale();

            // The service is both response and error listener; both callbacks act only on requests
            // carrying the tag set below.
            JsonBodyModelRequest<FeedResponse> request = new JsonBodyModelRequest<>(FeedResponse.class, contentApi, this, this);
            // marks the content request, checked again in the response and error callbacks
            request.setTag(1);
            Cache.Entry cacheEntry = getCacheEntry(request);
            // The mode is chosen from the age of any cached response for the same cache key.
            int cacheMode = resolveCacheMode(cacheEntry);
            request.setRequestMode(cacheMode);
            getRequestQueue().addWithRetryPolicy(request);
        } else {
            stopQuietly();
        }
    }

    private void adjustStartCount(boolean increment) {
        if (isOreoOrAbove())
            startCommandCount += increment ? 1 : -1;
    }


    private void showItem(FeedItem item) {
        // The controller gets the list and index before the item is displayed, and the position
        // link carries the same index, so the card and its link agree.
        getCardController().onNewsListLoaded(newsList, displayIndex);
        logNotification(item.getTitle().toString());
        getCardController().buildNotificationDelayed();
        getCardController().displayNewsItem(item, buildCurrentPosition(), displayIndex);
        if (refreshRequested) {
            trackCardEvent("Refresh", buildCardTitle(item));
        }
    }

    private void reload() {
        loadFlashContent();
    }

    private void onPublicationLoaded(LocalizedStrings translations) {
        if (cardController != null) {
            if (!hasNewsList()) {
                // Before any content exists, O and above get a notification with the localized
                // sticky message; the translations are then applied to the card either way.
                getCardController().attachNotificationForOreo(translations.getStickyNotificationMessage());
            }
            getCardController().refreshDelayed(translations);
        }
    }

    private Cache.Entry getCacheEntry(VolleyRequest<?> request) {
        String cacheKey = request.getCacheKey();
        return getRequestQueue().getCachedResponse(cacheKey);
    }

    private void showFirstItem() {
        // Used when a content request fails or returns nothing: the first item of the list already
        // held is shown again, or the service stops if there is none.
        if (hasNewsList()) {
            FeedItem item = (FeedItem) newsList.get(0);
            displayIndex = 0;
            showItem(item);
        } else {
            stopQuietly();
        }
    }

    private void resetAndRefresh() {
        // Starts over at the first item and shows progress on the main thread while content
        // reloads.
        displayIndex = 0;
        mainHandler.post(this::refreshCard);
        reload();
    }


    private int resolveCacheMode(Cache.Entry cacheEntry) {
        int cacheMode = 1;
        if (cacheEntry != null) {
            long ttl = 5 * 60 * 1000;
            // Example: a cached entry modified 50 minutes ago gives a serverDate 55 minutes back,
            // which is within the hour, so mode 4 is used; modified 56 minutes ago gives 61
            // minutes and mode 1. Mode 1 is also used with no cached entry.
            long serverDate = cacheEntry.lastModified - ttl;
            if (System.currentTimeMillis() - serverDate > 60 * 60 * 1000) {// expired
                cacheMode = 1;
            } else {
                cacheMode = 4;
            }
        }
        return cacheMode;
    }

    private String buildDeepLink(String url) {
        // url is the content request URL, and sectionName comes from the master translations
        // stored in storeMaster.
        return getResources().getString(R.string.scheme) + "://open-$|$-pub=" + getResources().getString(R.string.default_publication_id) + "-$|$-type=detail-$|$-defaultUrl=" + url + "-$|$-sectionName=" + sectionName + "-$|$-sectionNameEng=FlashNews-$|$-sectionID=Home-01-$|$-sectionType=news";
    }

    private String buildCurrentPosition() {
        // Example: an index of 2 appends "-$|$-currentPosition=2" to the stored deep link.
        return deepLink + "-$|$-currentPosition=" + displayIndex;
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    private FlashNewsNotifier getCardController() {
        if (cardController == null)
            cardController = new FlashNewsNotifier(FlashNewsService.this);
        return cardController;
    }

    private FeedItem nextItem(boolean next) {
        if (hasNewsList()) {
            // Example with three items: index 1 with next advances to 2 and returns it; at index 2
            // the list is exhausted, so resetAndRefresh runs and null is returned. Without next,
            // the index returns to 0.
            if (displayIndex < newsList.size() - 1) {
                if (next) {
                    displayIndex++;
                    refreshContentIfStale();
                } else
                    displayIndex = 0;
                return (FeedItem) newsList.get(displayIndex);
            } else {
                resetAndRefresh();
            }
        }
        return null;
    }

    private PendingIntent buildPendingIntent() {
        Intent intent = new Intent(FlashNewsService.this, FlashNewsService.class);
        intent.putExtra("flash_news_command_key", 1);
        intent.putExtra("do_not_send_ga", true);
        intent.putExtra("flash_news_current_display_index", displayIndex);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so each call also
        // updates the index the alarm will deliver.
        return PendingIntent.getService(FlashNewsService.this, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private NetworkRequest getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = NetworkComponent.getNetworkManager(getApplicationContext()).newFlashNewsRequest(toString());
        }
        return requestQueue;
    }

    private void onContentLoaded(FeedResponse model, String requestUrl) {
        // The time is recorded even for an empty response, which still holds off the next hourly
        // reload.
        lastContentFetch = System.currentTimeMillis();
        List<FeedItem> items = model.getFeedItems();
        if (items != null && items.size() > 0)
            submitData(requestUrl, items);
        else
            fallbackToFirstItem();
    }

    private void fallbackToFirstItem() {
        showFirstItem();
    }

    private void storeMaster(AppConfig feed) {
        lastMasterFetch = System.currentTimeMillis();
        urlConfig = feed.getUrls();
        // buildDeepLink reads sectionName, so the master feed must be stored before content is
        // consumed for links to include it.
        sectionName = feed.getTranslation().getFlashCard();
        onPublicationLoaded(feed.getTranslation());
    }

    private void refreshContentOrStop() {
        // Command 3 needs an earlier content fetch and an existing request queue; without both
        // there is nothing to refresh, and the service stops.
        if (lastContentFetch == 0 || requestQueue == null) {
            stopQuietly();
        } else {
            refreshContentIfStale();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        log("onCreate");
        super.onCreate();
        initialize();
        // This may already request a stop; the stop completes when the system destroys the
        // service.
        showCardIfEnabled();
    }

    @Override
    public void onDestroy() {
        log("onDestroy : totalStartCommand: " + startCommandCount + " isDestroyedForOreo: " + destroyedForOreo);
        // Cleared first so that tasks still queued on the executor and late network callbacks do
        // nothing.
        isRunning = false;
        if (!destroyedForOreo) cancelCard();
        cancelRequests();
        if (executor != null) executor.shutdown();
        PrefsHelper.getPrefs(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A display language change clears both timestamps. The master feed is then fetched at
        // once, and its result also reloads the content, because a content time of 0 counts as
        // stale.
        if ("displayLanguageCode".equalsIgnoreCase(key)) {
            resetFetchTimes();
            refreshMasterIfStale();
        } else if ("selectedLangs".equalsIgnoreCase(key)) {
            // A change of selected languages reloads content with the current master config, and
            // only once a master config is held.
            if (urlConfig != null)
                reload();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand : totalStartCommand: " + startCommandCount);
        // On O and above the counter makes later starts no-ops until a stop brings it back to 0;
        // below O it stays 0 and every start is handled. A null intent or empty extras, as on a
        // sticky restart, only refreshes the master feed if it is stale.
        if (startCommandCount == 0) {
            adjustStartCount(true);
            if (isConfigured()) {
                if (intent != null && intent.getExtras() != null) {
                    processIntentAsync(intent);
                } else {
                    refreshMasterIfStale();
                }
            } else {
                stopTheService();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        log("onTaskRemoved : totalStartCommand: " + startCommandCount);
        // Removing the app's task cancels the card; the service is not stopped here.
        cancelCard();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onError(VolleyError error) {
        if (error == null) return;
        RawResponse e = error.getRawResponse();
        // Tag 1 marks the content request set in fetchContent; other errors are ignored.
        if (e != null && e.request != null && isRunning && Integer.valueOf(1).equals(e.request.getTag())) {
            log("error totalStartCommand: " + startCommandCount + " :REQUEST_CONTENT: ");
            fallbackToFirstItem();
        }
    }

    @Override
    public void onResponse(NetworkResponse response, Object result) {
        if (response == null) return;
        RawResponse e = response.rawResponse;
        // The result is cast to FeedResponse, the class the tagged request was built with, and the
        // request URL becomes the defaultUrl of the deep link.
        if (e != null && e.request != null && isRunning && Integer.valueOf(1).equals(e.request.getTag())) {
            log("response totalStartCommand: " + startCommandCount + " :REQUEST_CONTENT: ");
            FeedResponse model = (FeedResponse) result;
            onContentLoaded(model, e.request.getUrl());
        }
    }

    String buildCardTitle(FeedItem item) {
        String title;
        // Example: an item of type 16 titled "Rain" gives "Photo-Rain".
        switch (item.getType()) {
            case 4:
            case 17:
            case 25:
                title = "Video";
                break;
            case 8:
            case 16:
                title = "Photo";
                break;
            default:
                title = "Article";
                break;
        }
        return title + "-" + item.getTitle();
    }

    @Override
    public void onRootFeedError(VolleyError error) {
        log("onPublicationLoadFailed totalStartCommand: " + startCommandCount + " :isServiceRunning: " + isRunning);
        if (isRunning) {// master url loading error
            stopQuietly();
        }
    }

    @Override
    public void onRootFeedLoaded(AppConfig feed) {
        log("onPublicationLanguageLoaded totalStartCommand: " + startCommandCount + " :isServiceRunning: " + isRunning);
        if (isRunning) {// master url loaded
            // Storing the feed updates the URLs, the section name and the card texts before any
            // content reload, which happens only when content is over an hour old.
            storeMaster(feed);
            refreshContentIfStale();
        }
    }

    /**
     * Empty binder; binding gives a client no access to the service's methods.
     */
    private class LocalBinder extends Binder {
    }
}
