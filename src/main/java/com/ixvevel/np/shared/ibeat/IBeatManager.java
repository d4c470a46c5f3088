/*
 * Sends analytics events through the CacheManager SDK. onStartInternal initialises the SDK, and a
 * successful callback sets sdkInitialized. Until then, send drops every event silently. report
 * fetches the shared manager and calls send, which builds a RequestData with fillCommonFields
 * followed by fillEventData and submits it. The constructor reads the key, host, domain, agent and
 * tracker URL from string resources and gets a persistent device id from IBeatUtils.
 */
package com.ixvevel.np.shared.ibeat;

import android.content.Context;
import android.content.res.Resources;

import com.ixvevel.ibeatsupport.cache2.ApiStatus;
import com.ixvevel.ibeatsupport.cache2.CacheCallback;
import com.ixvevel.ibeatsupport.cache2.CacheManager;
import com.ixvevel.ibeatsupport.cache2.RequestData;
import com.ixvevel.np.core.base.BaseComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.data.model.news.item.FeedItem;
import com.ixvevel.np.data.model.news.item.FeedResponse;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AppComponent;

public class IBeatManager extends BaseComponent {


    /**
     * Read once in the constructor and shared by every event this manager builds.
     */
    private final String key, host, domain, userAgent;
    private final String deviceId;
    /**
     * Set only by the SDK's success callback. After a failure it stays false, so no events are
     * sent.
     */
    private boolean sdkInitialized = false;

    public IBeatManager(Context context) {
        super(context);
        Resources res = context.getResources();
        key = res.getString(R.string.iBeatKey);
        host = res.getString(R.string.iBeatHost);
        domain = res.getString(R.string.iBeatDomain);
        // Writes a static field, so the tracker URL applies to every user of that Config class.
        com.ixvevel.ibeatsupport.model.Config.trackerUrl = res.getString(R.string.iBeatTrackerUrl);
        // For example, an agent string "X" and version code "123" give "X_app_123".
        userAgent = res.getString(R.string.iBeatAgent) + "_app_" + com.ixvevel.np.baseutils.util.AppUtils.getVersionCodeString(context);
        deviceId = IBeatUtils.getDeviceId(context);
    }

    static void logInfo(String message) {
        log(message);
    }

    public static IBeatManager getInstance(Context context) {
        return ((AppComponent) ServiceLocator.get(context)).getIBeatManager();
    }

    @Override
    public int getPriority() {
        return 2;
    }

    /**
     * VideoStoryItem is checked first, so it maps to 2. FeedResponse and FeedItem map to 3, and
     * any other model maps to 1.
     */
    private static int getContentType(JsonModel item) {
        if (item instanceof VideoStoryItem) {
            return 2;
        } else if (item instanceof FeedResponse) {
            return 3;
        } else if (item instanceof FeedItem) {
            return 3;
        }
        return 1;
    }

    /**
     * An index of zero or below is sent as offset 1. The article takes precedence, so the news item
     * is used only when there is no article.
     */
    private static void fillEventData(AdConfig adConfig, RequestData data) {
        data.setOffset(adConfig.getIndex() > 0 ? adConfig.getIndex() : 1);

        fillMediaItem(adConfig.getPrimaryConfig(), data);

        if (adConfig.getArticle() != null) {
            fillWebArticle(adConfig.getArticle(), data);
        } else if (adConfig.getNewsItem() != null) {
            fillDataItem(adConfig.getNewsItem(), data);
        }
    }

    /**
     * fillWebArticle or fillDataItem runs after this method and overwrites the session id,
     * keyword, OS version field and page count it sets. The value 20 survives only when the event
     * has neither an article nor a news item.
     */
    private static void fillMediaItem(IbeatData item, RequestData data) {
        data.setSessionId(item.getUrl());
        data.setKeyword(item.getId());
        data.setQuery(item.getCatName());
        // splitCsv gives null for blank text, so filters and categories may be null.
        data.setFilters(IBeatUtils.splitCsv(item.getCatIds()));
        data.setCategories(IBeatUtils.splitCsv(item.getTags()));
        data.setOsVersion(IBeatUtils.currentDateTime());
        data.setPageCount(20);
    }

    private static void fillWebArticle(NewsItem item, RequestData data) {
        final String webUrl = item.getWebURL();
        data.setSessionId(webUrl);
        data.setRegion(webUrl);
        data.setLocale(webUrl);
        data.setPlatform(item.getAgency());
        data.setKeyword(item.getUID());
        data.setOsVersion(item.getDateLine());
        data.setContentType(item.getContentType());
        data.setPageCount(getContentType(item));
    }

    private static void fillDataItem(NewsItem2 item, RequestData requestData) {
        requestData.setSessionId(item.getWebUrl());
        requestData.setRegion(item.getWebUrl());
        requestData.setLocale(item.getWebUrl());
        requestData.setKeyword(item.getUID());
        requestData.setOsVersion(item.getDateLine());
        requestData.setPageCount(getContentType(item));
        // Only video stories set the platform and content type, and both come from the agency.
        if (item instanceof VideoStoryItem) {
            requestData.setPlatform(((VideoStoryItem) item).getAgency());
            requestData.setContentType(((VideoStoryItem) item).getAgency());
        }
    }

    /**
     * Runs before fillEventData, so the region it sets here is overwritten by the web URL whenever
     * an article or a news item is set.
     */
    private void fillCommonFields(RequestData data) {
        data.setRequestId(userAgent);
        data.setDeviceModel(host);
        data.setRegion(domain);
        data.setResultCount(1);
        data.setSortOrder(IBeatUtils.getSsoToken(getContext()));
        data.setUri("isAPP=1");
        data.setAuthToken(deviceId);
        data.setDeviceId(deviceId);
    }

    private void initSdk() {
        CacheManager.initialize(getContext(), 60000L, 5, new CacheCallback() {
            @Override
            public void onSuccess() {
                logInfo("SDK Initialized");
                sdkInitialized = true;
            }

            @Override
            public void onFailure(ApiStatus error) {
                logInfo("SDK Failed: " + error.getCode() + " " + error.getMessage());
            }
        }, key);
    }

    private static void log(String text) {
        AppLogger.debug("IBeatManager", text);
    }

    private RequestData buildEvent(AdConfig adConfig) {
        RequestData data = new RequestData();
        fillCommonFields(data);
        fillEventData(adConfig, data);
        return data;
    }

    /**
     * Returns quietly on a null context or config and sends the event through the shared manager
     * from the ServiceLocator.
     */
    public static void report(Context context, AdConfig adConfig) {
        if (context == null || adConfig == null) {
            return;
        }
        IBeatManager manager = getInstance(context);
        manager.send(adConfig);
    }

    /**
     * Exceptions are logged here, so reporting never throws to the caller.
     */
    private void send(AdConfig adConfig) {
        try {
            if (!sdkInitialized) {
                return;
            }
            RequestData data = buildEvent(adConfig);
            CacheManager.getInstance().submitRequest(data);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    protected void onStartInternal() {
        super.onStartInternal();

        // Runs after the parent's start work. Events reported before the success callback arrives
        // are dropped.
        initSdk();
    }
}
