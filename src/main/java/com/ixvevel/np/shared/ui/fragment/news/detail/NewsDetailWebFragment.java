/*
 * Shows the web page of a news or story item in a WebView fragment and reports reads to analytics
 * and ad services. onCreate reads the launch arguments and gets the feed manager. A caller then
 * binds either a NewsItem or a NewsItem2, which supplies the page URL, title, uid and a JSON
 * payload. onLoadData asks the feed manager for the app config, and the first config callback that
 * lands while the activity exists loads the bound URL. bindViewHolder starts a launch-time session
 * and looks up the bookmark row, and each resume through setResumed fires the swipe and read
 * tracking.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ixvevel.colombia.android.service.CmItem;
import com.ixvevel.colombia.android.service.CmManager;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdvertorialManager;
import com.ixvevel.np.shared.adcontrol.BookmarkDatabase;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.ReadManager;
import com.ixvevel.np.shared.adcontrol.ViewTracker;
import com.ixvevel.np.shared.ads.fragment.BottomAdFragment;
import com.ixvevel.np.shared.analytics.LaunchTimeTracker;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.BaseArticleFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.DetailListener;
import com.ixvevel.np.shared.ui.fragment.news.detail.common.DetailUtils;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.web.WebFragment;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;
import com.calvebex.tracking.analytics.GoogleAnalyticsTracker;

import java.util.HashMap;

import org.json.JSONObject;

public class NewsDetailWebFragment extends WebFragment implements WebDetailCallbacks, DetailListener, AdConfigListener {
    /**
     * Set in onCreate and used by onLoadData to fetch the config, so onCreate must run first.
     */
    private MasterFeedManager masterFeedManager;
    private String webUrl;
    private UrlConfig urlConfig;
    private String newsTitle;
    private CharSequence titleText;
    private String thumbnailUrl;
    private String sectionName3;
    private String sectionNameEng;
    private String sectionId;
    private String sectionObject;
    private NewsItem newsItem;
    private CmItem cmItem;
    private JSONObject jsonPayload;
    /**
     * Taken from the "ad_shown" argument and true when that argument is absent; isAdShown returns
     * it.
     */
    private boolean adShown;
    /**
     * Null until the bookmark query returns or state is restored; saveState writes it only when it
     * is non-null.
     */
    private Boolean bookmarkStatus;
    private String uid;
    private String dmValue;
    private String sectionAdId;
    private String newsItemPosition;
    /**
     * Taken from the "advertItem" argument. trackContentRead sets it back to null after the first
     * counted read, so the advertorial count rises once per instance.
     */
    private Boolean advertItem;
    /**
     * Created anew on each bindViewHolder and set to null when the main page fails to load.
     */
    protected LaunchTimeTracker session;
    private NewsItem2 storyItem;

    private static class WebHolder extends WebViewHolder {
        WebHolder(View rootView, int webId, int pId) {
            super(rootView, webId, pId);
        }
    }

    /**
     * Passes both string values through sqlEscapeString. The publication name is wrapped in %
     * wildcards and matched with LIKE without regard to case, while the language id is appended as
     * a bare number. The result arrives asynchronously under token 1001.
     */
    private void queryBookmark(final BaseArticleFragment.TtsToggleListener ttsToggleListener) {
        String query = "SELECT * FROM bookmark_table" +
                " WHERE bookmark_uid_2 = " + DatabaseUtils.sqlEscapeString(String.valueOf(uid)) +
                " AND app_name LIKE " + DatabaseUtils.sqlEscapeString("%" + publicationId.publicationName + "%") +
                " COLLATE NOCASE AND language_code=" + publicationId.languageId;
        BookmarkDatabase.getInstance(getActivity()).queryAsync(1001, query, new BookmarkDatabase.QueryCallback() {
            @Override
            public void onResult(int token, Cursor cursor) {
                onBookmarkQueried(ttsToggleListener, token, cursor);
            }
        });
    }

    /**
     * Example: with sectionNameEng "Sports", no sectionObject, no "screenPath" argument and
     * pendingReload false, this returns "Home/Sports". With screenPath "Cities" it returns
     * "Cities/Sports", and pendingReload adds "/ScoreCard" at the end.
     */
    private String getSectionPath() {
        String sectionPath = (!TextUtils.isEmpty(sectionNameEng) ?
                sectionNameEng : sectionName3);

        String indexPath = pendingReload ? "/ScoreCard" : "";

        //override section by section json
        if (!TextUtils.isEmpty(sectionObject)) {
            // When present, sectionObject takes precedence over both plain section names.
            sectionPath = AppUtils.createItemFromJson(sectionObject).getSectionNameEnglish();
        }

        if (getArguments() != null &&
                !TextUtils.isEmpty(getArguments().getString("screenPath"))) {
            sectionPath = getArguments().getString("screenPath") + "/" + sectionPath + indexPath;
        } else
            sectionPath = "Home" + (TextUtils.isEmpty(sectionPath) ? "" : "/" + sectionPath) + indexPath;

        return sectionPath;
    }

    private String getPhotoLabel() {
        return TextUtils.isEmpty(sectionId) ? "Photo-01" : sectionId;
    }

    private void trackSwipe() {
        // Returns before any tracking when the base class reports that the fragment is not ready.
        if (isNotReady()) {
            return;
        }

        trackContentRead();

        trackArticleRead();

        InterstitialAdManager.triggerAdCheck(getActivity(), sectionName);
        ActivityStateManager.getInstance(getActivity()).notifyAdResumed();

        // The event category is the second colon-separated part of the default publication id, so
        // "a:B" gives "B-ArticleSwipe". Other template numbers send no swipe event.
        String prefmap = PrefsHelper.getDefaultPublicationId(getActivity());

        if (!TextUtils.isEmpty(prefmap) && jsonPayload != null) {
            // template type 5 is an article, 7 a movie review
            int tn = jsonPayload.optInt("tn");
            if (tn == 5) {
                AnalyticsTracker.trackEventWithCategory(getActivity(), prefmap.split(":")[1] + "-ArticleSwipe", "swipe", sectionNameEng);
            } else if (tn == 7) {
                AnalyticsTracker.trackEventWithCategory(getActivity(), prefmap.split(":")[1] + "-MovieReviewSwipe", "swipe", sectionNameEng);
            }
        }
    }

    /**
     * The item counts as bookmarked only for token 1001 and a cursor with at least one row. The
     * listener, if there is one, is still told the uid and the status, which is false otherwise.
     * Exceptions are logged, and the cursor is closed in every case.
     */
    private void onBookmarkQueried(BaseArticleFragment.TtsToggleListener ttsToggleListener, int token, Cursor cursor) {
        boolean status = false;
        try {
            if (token == 1001) {
                if (cursor != null) {
                    status = cursor.getCount() > 0;
                    bookmarkStatus = status;
                }
            }

            if (ttsToggleListener != null) {
                ttsToggleListener.onTtsToggled(uid, status);
            }

        } catch (Exception e) {
            AppLogger.printException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Sends two AppsFlyer events. For example, language name "English", sectionName3 "City" and no
     * section id give "English.article.read.City.Photo-01".
     */
    private void trackArticleRead() {
        if (getActivity() == null) {
            return;
        }
        AppsFlyerTracker tracker = AppsFlyerTracker.getInstance(getActivity().getApplicationContext());
        String lang = AppUtils.getLanguageNameById(getActivity(), publicationId.languageId);
        tracker.trackEvent(lang + ".article.read." + sectionName3 + "." + getPhotoLabel());
        tracker.trackEvent("all.article.read");
    }

    /**
     * Does nothing when no title is bound. Otherwise it marks the uid read and builds the event
     * label from the section path, title, uid and list position, e.g.
     * "Home/Sports/web/Title/123/Pos=4". When the "ctr_label" argument is present, it is sent as a
     * custom dimension.
     */
    private void trackContentRead() {
        if (TextUtils.isEmpty(titleText)) {
            return;
        }

        ReadManager.getInstance(getActivity()).markRead(uid);
        String sectionPath = getSectionPath();

        String ua = sectionPath + "/web/" + titleText;
        if (!TextUtils.isEmpty(uid)) {
            ua = ua + "/" + uid;
        }
        HashMap<Integer, String> dParams = new HashMap<Integer, String>();
        if (getArguments() != null) {
            String ctrLabel = getArguments().getString("ctr_label");
            if (!TextUtils.isEmpty(ctrLabel)) {
                dParams.put(GoogleAnalyticsTracker.dimPosCtr, ctrLabel);
            }
        }
        if (!TextUtils.isEmpty(newsItemPosition)) {
            ua += ("/" + "Pos=" + newsItemPosition);
        }

        AnalyticsTracker.trackEventWithParams(getActivity(), ua, dParams);
        AnalyticsTracker.trackNavigation(getActivity(), sectionPath, false, false);
        AppsFlyerTracker tracker = AppsFlyerTracker.getInstance(getActivity());
        tracker.trackEvent("contentread-" + sectionName3);
        tracker.trackEvent("articleread");
        // The stored ad item's click is reported on every call.
        if (cmItem != null)
            CmManager.getInstance().performClick(cmItem);

        ViewTracker.getInstance(getActivity()).setUrl(currentUrl);

        if (advertItem != null && advertItem) {
            advertItem = null;
            AdvertorialManager.getInstance(getActivity()).incrementCount();
        }
    }

    @Override
    protected WebHolder createViewHolder(View rootView) {
        return new WebHolder(rootView, R.id.webview, R.id.progressbar);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    public void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        // currentUrl comes from the "sectionUrl" argument, while the page that is loaded comes
        // from webUrl set by the bind methods.
        currentUrl = arguments.getString("sectionUrl");
        newsTitle = arguments.getString("newsTitle");
        thumbnailUrl = arguments.getString("thumbnailUrl");
        sectionName3 = arguments.getString("sectionName");
        sectionNameEng = arguments.getString("sectionNameEng");
        sectionObject = arguments.getString("sectionObject");
        sectionId = arguments.getString("sectionID");
        newsItemPosition = arguments.getString("news_item_position");

        sectionAdId = arguments.getString("sectionAdID");
        adShown = arguments.getBoolean("ad_shown", true);
        advertItem = arguments.getBoolean("advertItem", false);
    }

    @Override
    public boolean isAdShown() {
        return adShown;
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    public void setCmItem(CmItem cmItem) {
        this.cmItem = cmItem;
    }

    /**
     * The title falls back to "" when empty. This must run before the config arrives, because that
     * callback loads webUrl.
     */
    public void bindNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
        this.webUrl = newsItem.getWebURL();
        titleText = newsItem.getTitle();
        title = !TextUtils.isEmpty(titleText) ? titleText.toString() : "";
        jsonPayload = DetailUtils.newsToJson(newsItem);
        uid = newsItem.getUID();
    }

    /**
     * Works like bindNewsItem for a NewsItem2 and also keeps the payload's "dm" value.
     */
    public void bindStoryItem(NewsItem2 newsItem) {
        this.storyItem = newsItem;
        this.jsonPayload = DetailUtils.itemToJson(storyItem);
        this.dmValue = jsonPayload.optString("dm");
        this.webUrl = newsItem.getWebUrl();
        titleText = newsItem.getTitle();
        title = !TextUtils.isEmpty(titleText) ? titleText.toString() : "";
        uid = newsItem.getUID();
    }


    /**
     * The config feed is requested only until urlConfig is set. After that, reloads reuse the
     * stored config.
     */
    @Override
    protected void onLoadData() {
        super.onLoadData();
        if (urlConfig == null) {
            masterFeedManager.loadFeed(this);
        }
    }

    @Override
    protected void restoreState(Bundle state) {
        // Defaults to false when the key was never saved.
        bookmarkStatus = state.getBoolean("bookmarkStatus", false);
        super.restoreState(state);
    }

    @Override
    public AdController getAdController() {
        return super.getAdController();
    }

    @Override
    public void saveState(Bundle outState) {
        if (bookmarkStatus != null) {
            outState.putBoolean("bookmarkStatus", bookmarkStatus);
        }
        super.saveState(outState);
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
    }

    @Override
    public String getSectionNameEng() {
        return sectionNameEng;
    }

    @Override
    public String getSectionAdCode() {
        return sectionAdId;
    }

    /**
     * Only the first config callback loads the page. Callbacks after the activity has gone are
     * dropped, and urlConfig stays null so a later load asks again.
     */
    @Override
    public void onRootFeedError(VolleyError error) {
    }

    /**
     * Ignores repeat callbacks once urlConfig is set. When the activity is gone, it returns before
     * storing the config, so urlConfig stays null.
     */
    @Override
    public void onRootFeedLoaded(AppConfig config) {
        if (urlConfig != null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        this.urlConfig = config.getUrls();
        // Loads whatever webUrl the most recent bind call set.
        loadUrl(getViewHolder(), webUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView follow every link itself.
        return false;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The session is cleared only when the fragment is attached, has a view holder, and the
        // failing view's URL equals currentUrl ignoring case. Any other failure leaves the session
        // in place.
        if (isAdded()) {
            if (getViewHolder() != null) {
                if (!TextUtils.isEmpty(view.getUrl()) &&
                        view.getUrl().equalsIgnoreCase(currentUrl)) {
                    session = null;
                }
            }
        }
    }

    @Override
    protected boolean goBackInWebView() {
        return false;
    }

    @Override
    protected void bindViewHolder(BottomAdFragment.BottomAdHolder holder, Bundle savedInstanceState) {
        // A fresh session starts on every view bind.
        session = LaunchTimeTracker.create();
        super.bindViewHolder(holder, savedInstanceState);
        AppUtils.showFragmentMessage(this, newsTitle, publicationId.languageId);

        // The lookup runs only once an item is bound, and with no listener, so it only updates
        // bookmarkStatus.
        if (newsItem != null || storyItem != null) {
            queryBookmark(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_detail_web;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments and the feed manager are both set here, before onLoadData needs them.
        readArguments();
        masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
    }

    @Override
    protected void setResumed(boolean resume) {
        super.setResumed(resume);
        // Only resumes fire trackSwipe, so reads are counted once per visit and pauses send
        // nothing.
        if (resume) {
            trackSwipe();
        }
    }
}
