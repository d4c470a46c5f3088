/*
 * Abstract base for a pager page that shows one news article in a two-column RecyclerView. The
 * page reads its arguments in onCreate, then builds a screen-wide AdController and an analytics
 * screen path before any view exists. Subclasses supply the load request and the article.
 * Visibility changes through setResumed drive most behaviour: they switch ads on or off, fire read
 * and page-view tracking once per showing, replay deferred load errors and may show a one-time
 * text-to-speech hint. Font changes saved from the font dialog come back through the
 * shared-preference listener, which is registered in bindViewHolder and unregistered in
 * resetState.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.article;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvevel.colombia.android.service.CmItem;
import com.ixvevel.colombia.android.service.CmManager;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.article2.BaseItem;
import com.ixvevel.np.data.model.article2.MovieDetailItem;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.config.SlotConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.recycler.adapters.spacing.SpacingItemDecoration;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.AdvertorialManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ReadManager;
import com.ixvevel.np.shared.adcontrol.RecommendSections;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.ViewTracker;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.settings.adapters.FontSizeLabels;
import com.ixvevel.np.shared.web.FragmentHelper;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.ibeat.IBeatUtils;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailMovieFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailPhotoStoryFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.common.DetailDialogs;
import com.ixvevel.np.shared.ui.fragment.news.detail.common.DetailUtils;
import com.ixvevel.np.shared.ui.fragment.news.detail.media.DetailPagerAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.media.HeaderAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.tts.TtsManager;
import com.ixvevel.np.shared.ui.fragment.news.detail.video.MoreVideosAdapter;
import com.ixvevel.np.shared.ui.rippleEffect.ShapeRipple;
import com.ixvevel.np.shared.ui.rippleEffect.shape.CircleRippleShape;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.ErrorTracker;
import com.ixvevel.np.shared.utils.RemoteConfigManager;
import com.ixvevel.np.shared.utils.NativeAdBinder;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.ShareContent;
import com.ixvevel.np.shared.utils.ShareHelper;

import com.calvebex.tracking.appsflyer.AppsFlyerTracker;
import com.calvebex.tracking.analytics.GoogleAnalyticsTracker;

import app.article.parser.ContentUrlBuilder;
import app.article.parser.ContentUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base implementation for screens showing an article, e.g. a detailed article or a photostory.
 * <p>
 * The fragment is configured through its arguments, which are parsed in {@link #readArguments(Bundle)}.
 * It also handles page tracking, ads, text-to-speech, font settings and sharing.
 * </p>
 */
public abstract class BaseArticleFragment extends RecyclerFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        MoreVideosAdapter.MoreVideosListener,
        DetailListener,
        TtsManager.TtsListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Taken from the "sectionID" argument. getSectionId substitutes "Home-01" when it is empty.
     */
    private String sectionId;
    private String sectionNameEng;
    protected String sectionNameEngParent;
    /**
     * Starts from the "sectionAdID" argument and falls back to the section JSON's ad category.
     * applyAdConfig can replace it with the article's ad section.
     */
    private String sectionAdId;
    private String sectionName;
    private int sectionType;
    protected String webUrl;

    /**
     * Used by getContentType and appended to screenPath. Both read it from the
     * "extra_screen_view_param" argument.
     */
    private String extraScreenViewParam;
    private boolean fromSearch;
    protected boolean fromBookmark;
    /**
     * Stays null unless the page was opened from a bookmark or state was restored. saveState
     * writes it only when it is non-null.
     */
    protected Boolean bookmarkStatus;
    /**
     * Read from the arguments, defaulting to false. trackArticleLoaded nulls it after counting, so
     * the advertorial counter goes up at most once per fragment instance.
     */
    private Boolean advertItem;
    /**
     * Defaults to true from the "ad_shown" argument. applyAdConfig overwrites it with the
     * article's ads flag.
     */
    private boolean adShown;
    /** Whether ads are refreshed when this page becomes visible. */
    protected boolean shouldRefreshAd;
    protected String ttsText;

    /**
     * Built once in readArguments from the screenPath argument (or "Home"), the parent and section
     * names and the extra view parameter. It is the prefix of every page-view and navigation path.
     */
    protected String screenPath;
    protected String appGaPath;

    protected String thumbnailUrl;
    protected String sectionObject;

    /**
     * Guards trackArticleLoaded so read tracking fires once per showing. onContentHidden and
     * onRefresh clear it so the next showing or reload tracks again.
     */
    private boolean contentLoaded = false;
    private CmItem cmItem;

    protected PublicationId language;

    protected String sectionUrl;
    protected UrlConfig urlConfig;

    private NewsItem article;
    private AdController adManager;
    /**
     * determine whether tts is available
     */
    protected boolean ttsAvailable;
    protected boolean ttsActive = false;
    /**
     * used as param for analytics tracking
     */
    protected String videoEventLabel = "";
    private String detailId;
    private String newsItemPosition;

    /**
     * Composite adapter for the page. addTopEmptyAd places the top ad placeholder first, and the
     * layout manager takes its span lookup from it.
     */
    protected final BaseDetailAdapter adapter = new BaseDetailAdapter();

    /**
     * Load error held back while the page was hidden or not yet loaded. onContentShown replays it
     * through handleLoadError.
     */
    private VolleyError volleyError;
    /**
     * Set after the first reported load error, so each fragment instance reports at most one load
     * error.
     */
    private boolean errorReported;
    /**
     * Never cleared, so the DMP referrer is added once per fragment instance, whichever of load
     * success or visibility happens last.
     */
    private boolean webUrlTracked;
    /**
     * Copied from the ArticleViewHolder constructor. When false, a pull-to-refresh only stops the
     * spinner.
     */
    private boolean refreshEnabled;
    /**
     * Limits the TTS hint check to one attempt per fragment instance. The persisted counter in
     * preferences spans instances.
     */
    private boolean ttsAnimationShown;

    @Override
    protected boolean isTtsAvailable() {
        // TTS counts as available on ad fragments regardless of the device check.
        return FragmentHelper.isAdFragment(this) || DetailUtils.isTtsAvailable(getActivity());
    }

    /**
     * For tracking ad impressions, this key will be used as discriminator/label
     * while committing AdImpressions.
     */
    public String getSectionAdId() {
        return sectionAdId;
    }

    /**
     * This is the screen wide AdController.
     * It is passed to every sub-fragment/view that needs to load ads in this screen.
     */
    public AdController getAdManager() {
        return adManager;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean shouldHandleResponse(NetworkResponse response) {
        // Returning false tells RecyclerFragment not to handle responses itself; subclasses
        // consume the loaded data.
        return false;
    }

    @Override
    protected int getNavigationIcon() {
        return WidgetDrawables.getDetailBackIcon(getActivity());
    }

    /**
     * Story id from the "detailID" argument. initAdRequest passes it to the ad manager as the
     * story id.
     */
    public String getDetailId() {
        return detailId;
    }

    protected void onBeforeLoad() {

    }

    /**
     * @param reload flag is given to sub classes to
     *               check if they have already loaded a response.
     */
    protected abstract VolleyRequest<?> createLoadRequest(boolean reload);

    @Override
    protected void onRequestFailed(VolleyError error) {
        // The steps run in this order: the base handling, the spinner is stopped, the full-page
        // network error is shown only while no article exists, and finally the error is reported
        // now or deferred by handleLoadError.
        super.onRequestFailed(error);
        AppLogger.printException(volleyError);
        stopRefreshing();
        if (hasPendingRequests(error)) {
            showNetworkError();
        }

        handleLoadError(error);
    }

    @Override
    protected void showNetworkError() {
        ThemeResolver.showNetworkError(getActivity(), getViewHolder(), language);
    }

    @Override
    protected void onViewStateChanged(int state) {
        super.onViewStateChanged(state);
        // Any view state change also ends a pull-to-refresh spinner, so it cannot keep spinning
        // after content or an error appears.
        stopRefreshing();
    }

    /**
     * Only fire ArticleRead event if the article was loaded and the page is visible
     */
    protected void trackArticleLoaded() {

        // The checks run in sequence: already tracked in this showing, fragment not ready, page
        // not visible, or no article yet. Each one skips tracking.
        if (contentLoaded) {
            return;
        }
        if (isNotReady()) {
            return;
        }
        if (!isVisible2() || getArticle() == null) {
            return;
        }
        NewsItem article = getArticle();
        ViewTracker.getInstance(getActivity()).setWebUrl(article);

        disableParentSwipe();

        // The article is marked read before the title check, so an untitled article is still
        // marked read even though its page view is not tracked.
        ReadManager.getInstance(getActivity()).markRead(article.getUID());
        if (!TextUtils.isEmpty(article.getTitle())) {
            String sIBeatPath = screenPath;

            // Only movie pages have a subtitle, the genre. For example, screenPath "Home/Movies"
            // with genre "Drama" gives the navigation path "Home/Movies/Drama".
            String subtitle = getSubtitle();
            if (!TextUtils.isEmpty(subtitle)) {
                sIBeatPath = sIBeatPath + "/" + subtitle;
            }

            // getLanguagePref dereferences language, so this method needs an edition read from the
            // arguments.
            String lang = getLanguagePref();

            trackPageView();

            IBeatUtils.reportArticle(getActivity(), article);

            AnalyticsTracker.trackNavigation(getActivity(), sIBeatPath, false, fromSearch);

            if (!TextUtils.isEmpty(lang)) {

                // The DMP source is "srch" when the page was opened from search and "int"
                // otherwise. The label looks like "lang:" plus the language name.
                AnalyticsTracker.trackDmpEvent(getActivity(), fromSearch ? "srch" : "int", "lang:" + lang);
            }

            if (cmItem != null) {
                CmManager.getInstance().performClick(cmItem);
            }
            // The flag is set only inside the title branch, so pages without a title repeat this
            // tracking on every call.
            contentLoaded = true;
        }

        if (advertItem != null && advertItem) {
            advertItem = null;
            AdvertorialManager.getInstance(getActivity()).incrementCount();
        }

    }

    private void stopRefreshing() {
        // The view holder or its swipe layout may be absent, for example before the view is bound
        // or in layouts without pull-to-refresh.
        if (getViewHolder() != null && getViewHolder().swipeRefresh != null) {
            getViewHolder().swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * FontSize or FontSpacing changed.
     */
    protected abstract void onFontSettingsChanged();

    protected final void applyAdConfig(NewsItem article) {
        // A null article keeps the values read from the arguments.
        if (article == null) {
            return;
        }
        adShown = article.isAdsEnabled();
        sectionAdId = article.getAdSection();
    }

    public NewsItem getArticle() {
        return article;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSectionId() {
        // Example: with no "sectionID" argument the section id becomes "Home-01", which then
        // reaches related items, video navigation and the article counter.
        return TextUtils.isEmpty(sectionId) ? "Home-01" : sectionId;
    }

    public int getSectionType() {
        return sectionType;
    }

    protected String getWebUrl() {
        // An explicit "web_url" argument takes priority. Otherwise the article's web URL and share
        // URL are handed to ContentUtils.firstNonEmpty. With no article the result is "", not
        // null.
        if (!TextUtils.isEmpty(webUrl)) {
            return webUrl;
        }

        if (getArticle() != null) {
            return ContentUtils.firstNonEmpty(getArticle().getWebURL(), getArticle().getShareUrl());
        }

        return "";
    }

    protected String getShareUrl() {
        return getArticle() != null ? getArticle().getShareUrl() : null;
    }

    protected String getArticleWebUrl() {
        return getArticle() != null ? getArticle().getWebURL() : null;
    }

    /**
     * Subclasses override this to allow inline video; it feeds the related-video ad check and the
     * related-items recommendations.
     */
    protected boolean isVideoPlaybackAllowed() {
        return false;
    }

    protected AdItem getAdParams() {
        // Returns null after onDestroy has released the ad manager.
        return adManager == null ? null : adManager.getAdItem();
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object result) {
        super.onResponseReceived(response, result);
        // Each successful load ends refresh, then retries the URL tracking and the TTS hint, which
        // both also wait for visibility.
        stopRefreshing();
        trackWebUrlOnce(); // try on success or visibility, whichever comes last
        showTtsAnimation();
    }

    private void trackWebUrlOnce() {
        if (webUrlTracked || getActivity() == null || !isVisible2()) {
            return;
        }

        webUrlTracked = true;
        // Runs only while the page is visible and attached, so pages preloaded off screen do not
        // add a referrer.
        AppUtils.addDmpReferer(getActivity(), getWebUrl());
    }

    @Override
    public void onRefresh() {
        if (refreshEnabled) {
            // Clearing contentLoaded lets the reloaded article be tracked as read again. The
            // request is created with reload=true so subclasses can tell a refresh from the first
            // load.
            contentLoaded = false;
            createLoadRequest(true);
        } else {
            stopRefreshing();
        }

    }

    protected HeaderAdapter getRelatedAdapter() {
        return null;
    }

    /**
     * Shows the share view depending on the given config
     *
     * @param config
     */
    protected void bindItem(PubSpecificConfig config) {
        // A config arriving before the view is ready is dropped, and the share bar keeps its
        // hidden default.
        if (isNotReady()) {
            return;
        }

        if (null == config) {
            return;
        }

        getViewHolder().setShareVisible(config.getSharableEnabled());
    }

    /**
     * Opens a related video
     */
    protected void openRelatedVideo(VideoStoryItem video, String videoEventLabel) {

        // The event uses category "ArticleEnd", action "Tap" and label "Related_Video". The
        // progress bar is hidden before navigation starts.
        String label = "ArticleEnd";

        AnalyticsTracker.trackEventWithCategory(getActivity(), label, "Tap", "Related_Video");

        setProgressVisibility(false);
        Bundle bundle = new Bundle();
        String videoLength = video.getDeepUrl();
        bundle.putString("key_video_length", videoLength);
        bundle.putString("video_title", video.getTitle().toString());
        bundle.putString("video_event_label", videoEventLabel);
        bundle.putString("appGaPath", buildScreenPath());
        bundle.putString("videoPLayUrl", video.getPublishUrl());
        bundle.putString("videoEid", video.getEventId());
        bundle.putString("shareUrl", video.getShareKey());
        bundle.putBoolean("ad_shown", video.isLive());
        if (video.hasYouTubeId()) {
            bundle.putString("video_youtube_id", video.getYouTubeId());
        }

        // A floating player slot is stored only when NativeAdBinder allows an ad for the feed's
        // slot config. Otherwise -1 is passed as the player position.
        final int playerPostion;
        final SlotConfig slotConfig = MasterFeedManager.getFeedSettings(getActivity()).getCtnSlotConfig();
        if (NativeAdBinder.shouldShowAd(getActivity(), isVideoPlaybackAllowed(), slotConfig)) {
            playerPostion = FloatingArgs.store(video);
        } else {
            playerPostion = -1;
        }

        NavigationHelper.openVideoContent(getActivity(), urlConfig, video.getTitle().toString(), getSectionId(), video.getKicker(), true, language, false, getAdParams(), bundle, isVideoPlaybackAllowed(), playerPostion, slotConfig);
    }

    private String getLanguagePref() {
        // Throws if language is null; language comes from BundleBuilder.getEdition in
        // readArguments.
        return AppUtils.getLanguageNameById(getActivity(), language.languageId);
    }

    @Override
    public boolean isAdShown() {
        return adShown;
    }

    protected String getSubtitle() {
        // Returns the genre for movie items and null for every other kind of article, including
        // when none is loaded.
        if (article == null) {
            return null;
        }
        if (article instanceof MovieDetailItem) {
            return ((MovieDetailItem) article).getGenre();
        }
        return null;
    }

    /**
     * In order to track detail pages
     * with dimensions dimStoryCreator & dimPosCtr
     *
     * @return
     */
    protected HashMap<Integer, String> buildTrackingDimensions() {

        // Only non-empty values are added, so the map can be empty when the article has no story
        // creator and no "ctr_label" argument was passed.
        HashMap<Integer, String> dimensionMap = new HashMap<>();

        final NewsItem newsItem = getArticle();
        if (newsItem != null && !TextUtils.isEmpty(newsItem.getStoryCreator())) {
            dimensionMap.put(GoogleAnalyticsTracker.dimStoryCreator, newsItem.getStoryCreator());
        }

        Bundle arguments = getArguments();
        String ctrLabel = arguments != null ? arguments.getString("ctr_label") : null;
        if (!TextUtils.isEmpty(ctrLabel)) {
            dimensionMap.put(GoogleAnalyticsTracker.dimPosCtr, ctrLabel);
        }

        return dimensionMap;

    }

    /**
     * Track Detailed stories
     */
    protected void trackPageView() {
        // Sends the article path with position and the custom dimensions from
        // buildTrackingDimensions as a single event.
        AnalyticsTracker.trackEventWithParams(getActivity(), buildPageViewPath(), buildTrackingDimensions());
    }

    private void trackPageViewDetail() {
        if (isNotReady()) {
            return;
        }
        // Without an edition nothing is sent. Otherwise two AppsFlyer events go out:
        // "contentread-" plus the section name, for example "contentread-Sports", and
        // "articleread".
        if (language != null) {

            AppsFlyerTracker mAppsFlyerTracker = AppsFlyerTracker.getInstance(getActivity().getApplicationContext());
            mAppsFlyerTracker.trackEvent("contentread-" + sectionName);
            mAppsFlyerTracker.trackEvent("articleread");
        }

    }

    protected String getScreenTypeLabel() {
        return "Article";
    }

    private void trackSwipe() {
        // The event name takes the part of plid after the first colon. For example, plid "a:b" on
        // a plain article gives "b-ArticleSwipe", sent with action "swipe" and the English section
        // name as label.
        if (getArticle() != null && language != null && !TextUtils.isEmpty(language.plid)) {
            String gaScreenType = getScreenTypeLabel();
            String evtSwipe = language.plid.split(":")[1] + "-" + gaScreenType + "Swipe";
            AnalyticsTracker.trackEventWithCategory(getActivity(), evtSwipe, "swipe", getSectionNameEng());
        }
    }

    /**
     * Page view path: the screen path followed by the article's short path and its list position.
     */
    protected String buildPageViewPath() {
        // Example: screenPath "Home/News" with position "3" gives "Home/News/<item path>/Pos=3".
        // Without a position the "/Pos=" suffix is left off.
        String path = ContentUtils.joinNonEmpty("/", screenPath, ContentUrlBuilder.buildUrlForItem(getArticle()));

        return !TextUtils.isEmpty(newsItemPosition) ? path + "/Pos=" + newsItemPosition : path;
    }

    /**
     * The name of detailed view fragment. will be used to track detail stories
     *
     * @return
     * @see #getScreenTypeLabel()
     */
    protected String getTemplateName() {
        return "Template";
    }

    protected String buildScreenPath() {
        // When section JSON can be parsed, its display name replaces the section name. The parent
        // name and that name are then joined with "/" through ContentUtils.joinNonEmpty.
        String sectionName = ContentUtils.firstNonEmpty(getSectionNameEng(), getSectionName());
        SectionItem sectionItem = AppUtils.createItemFromJson(sectionObject);
        String displayName = sectionItem != null ? sectionItem.getDisplayName() : sectionName;
        String articlePath = ContentUtils.joinNonEmpty("/", sectionNameEngParent, displayName);

        // A "screenPath" argument is used as the prefix. Otherwise the prefix is "Home", and when
        // the joined section path is empty the result is just "Home".
        if (!TextUtils.isEmpty(getArguments().getString("screenPath"))) {
            return getArguments().getString("screenPath") + "/" + articlePath;
        }
        return "Home" + (!TextUtils.isEmpty(articlePath) ? "/" + articlePath : "");
    }

    private void buildGaPath() {
        // Computed once in onCreate. For example, a screen path "Home/News" on a movie page gives
        // "Home/News/movie".
        appGaPath = buildScreenPath() + "/" + getContentType();
    }

    protected String getContentType() {
        // The subclass type wins: movie pages give "movie" and photo stories "photoStory". Other
        // pages use the extra screen-view parameter, or "article" when that is empty.
        return this instanceof NewsDetailMovieFragment
                ? "movie"
                : this instanceof NewsDetailPhotoStoryFragment
                ? "photoStory"
                : !TextUtils.isEmpty(extraScreenViewParam) ? extraScreenViewParam : "article";
    }

    @Override
    public void saveState(Bundle state) {
        // Only a known bookmark state is written, so a null status is not saved as false here.
        if (bookmarkStatus != null) {
            state.putBoolean("bookmarkStatus", bookmarkStatus);
        }

        super.saveState(state);
    }

    @Override
    protected void restoreState(Bundle state) {
        // A missing key restores as false, so after a restore bookmarkStatus is never null.
        bookmarkStatus = state.getBoolean("bookmarkStatus", false);
        super.restoreState(state);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Order matters: the arguments must be parsed first because addTopEmptyAd reads
        // sectionType, initAdRequest reads language and detailId, and buildGaPath reads the
        // section names. Portrait is locked last on the hosting activity.
        readArguments(getArguments());
        addTopEmptyAd();
        initAdRequest();
        buildGaPath();
        lockPortrait();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // These two keys are the ones saveFontPreference writes, so a choice made in the font
        // dialog returns here and triggers onFontSettingsChanged.
        switch (key) {
            case "fontSize":
            case "textSpacing":
                onFontSettingsChanged();
                break;
        }
    }

    /**
     * Called from onCreate
     */
    private void addTopEmptyAd() {
        // Section type 7 gets no top ad placeholder. Every other type gets an expanded placeholder
        // as the first child adapter.
        if (getSectionType() != 7) {
            final NewsDetailAdapter ad = new NewsDetailAdapter(R.layout.ad_detail_top_empty);

            ad.setExpanded(true);
            adapter.addAdapter(ad);
        }
    }

    protected void lockPortrait() {
        // Sets the orientation of the whole hosting activity, not just this page.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Parses the parameters from the arguments of this Fragment
     *
     * @param args is the arguments in this Fragment
     */
    private void readArguments(Bundle args) {

        // With no arguments every field keeps its Java default. In that case language stays null,
        // which later code dereferences.
        if (args == null) {
            return;
        }

        fromBookmark = args.getBoolean("isFromBookmark");
        sectionType = args.getInt("sectionType");
        sectionId = args.getString("sectionID");
        detailId = args.getString("detailID");
        sectionUrl = args.getString("sectionUrl");
        // The "newsTitle" argument is the fallback for the section name, with "" as the last
        // candidate passed in.
        sectionName = ContentUtils.firstNonEmpty(args.getString("sectionName"), args.getString("newsTitle"), "");
        sectionNameEng = args.getString("sectionNameEng");
        sectionAdId = args.getString("sectionAdID");
        sectionNameEngParent = args.getString("sectionNameEngParent");
        thumbnailUrl = args.getString("thumbnailUrl");
        language = BundleBuilder.getEdition(args);
        webUrl = args.getString("web_url");
        videoEventLabel = args.getString("video_event_label");
        extraScreenViewParam = args.getString("extra_screen_view_param");
        newsItemPosition = args.getString("news_item_position");
        sectionObject = args.getString("sectionObject");

        // The section JSON only fills gaps: the ad id and English name are taken from it only when
        // the arguments left them empty.
        SectionItem sectionItem = AppUtils.createItemFromJson(sectionObject);
        if (sectionItem != null) {
            if (TextUtils.isEmpty(sectionAdId)) {
                sectionAdId = sectionItem.getAdCategoryField();
            }

            if (TextUtils.isEmpty(sectionNameEng)) {
                sectionNameEng = sectionItem.getDisplayName();
            }
        }

        fromSearch = args.getBoolean("is_from_search");
        // Ads default to shown when the caller does not say otherwise.
        adShown = args.getBoolean("ad_shown", true);
        advertItem = args.getBoolean("advertItem", false);
        if (fromBookmark) {
            bookmarkStatus = true;
        }

        String firstNonEmpty = ContentUtils.firstNonEmpty(sectionNameEng, sectionName);
        String joinNonEmpty = ContentUtils.joinNonEmpty("/", sectionNameEngParent, firstNonEmpty);

        // Example: no "screenPath" argument, parent "News", section "India" and no extra parameter
        // are joined through joinNonEmpty into the screen path. The prefix here is "Home".
        String screenName = args.getString("screenPath");
        if (TextUtils.isEmpty(screenName)) {
            screenName = "Home";
        }

        screenName = ContentUtils.joinNonEmpty("/", screenName, joinNonEmpty, args.getString("extra_screen_view_param"));
        screenPath = screenName;

        // Runs last so subclasses see every parsed field, including screenPath.
        onArgsRead(args);
    }

    protected void onArgsRead(Bundle args) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // TTS callbacks reach this page only between onStart and onStop, matching the removal in
        // onStop.
        TtsManager.getInstance(getActivity()).addListener(this);
        if (getRecyclerAdapter() != null && getRecyclerAdapter().getItemCount() > 0) {
            // Rebinds every visible row after returning to the foreground. For example, 10 items
            // are refreshed as range 0 to 10, so settings changed meanwhile are picked up.
            getRecyclerAdapter().notifyItemRangeChanged(0, getRecyclerAdapter().getItemCount());
        }
    }

    @Override
    public void onStop() {
        TtsManager.getInstance(getActivity()).removeListener(this);
        super.onStop();
    }

    @Override
    protected boolean hasPendingRequests(VolleyError volleyError) {
        // The error argument is ignored. A request counts as pending only while no article is
        // loaded, so an already shown article is not covered by the network error view.
        return getArticle() == null;
    }

    protected void onPageScrolled(int position) {
    }

    @Override
    protected void bindViewHolder(RecyclerFragment.RecyclerHolder holder, Bundle savedState) {
        super.bindViewHolder(holder, savedState);
        // Registered here and unregistered in resetState, so font changes are observed only while
        // a view is bound.
        PrefsHelper.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(this);
        // The spinner shows whenever a recycler adapter exists, and load callbacks hide it.
        setProgressVisibility(getRecyclerAdapter() != null);
        if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
            if (articleViewHolder.swipeRefresh != null) {
                articleViewHolder.swipeRefresh.setOnRefreshListener(this);
            }
        }

    }

    @Override
    public void resetState() {

        releaseContent();
        // Scrolling is stopped before the adapter is detached, so the RecyclerView does not keep
        // laying out items from a removed adapter.
        getViewHolder().getRecyclerView().stopScroll();
        getViewHolder().getRecyclerView().setAdapter(null);

        PrefsHelper.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.resetState();
    }

    @Override
    public ArticleViewHolder getViewHolder() {
        return (ArticleViewHolder) super.getViewHolder();
    }

    /**
     * If there is any extra content added in this fragment
     */
    protected void releaseContent() {

    }

    public abstract boolean isArticleLoaded();

    /**
     * Result is the negation of DetailUtils.isLoginNeeded for the activity.
     */
    protected boolean isNotAvailable() {
        return !DetailUtils.isLoginNeeded(getActivity());
    }

    protected boolean showRelatedItems(NewsItem article) {
        final int sectionType = getSectionType();
        // Section type 9 never shows related items. Every other type needs a non-null article
        // here, because its related list is read directly.
        if (sectionType == 9) {
            return false;
        } else {
            List<BaseItem> relatedItems = article.getRelatedItems();

            if (relatedItems != null && relatedItems.size() > 0) {
                final DetailPagerAdapter pageAdapter = new DetailPagerAdapter(getSectionName(), getSectionId(), getRequestManager(), language, fromBookmark);
                pageAdapter.setItems(relatedItems);
                pageAdapter.setCokeParams(buildTrackingParams());
                pageAdapter.setEnableRecommendations(isVideoPlaybackAllowed());
                pageAdapter.setNewsType(sectionType);
                pageAdapter.setPrimaryView(null);
                if (article.hasVideos()) {
                    pageAdapter.setVideoEventLabel(videoEventLabel);
                }
                // Type 7 hands the pager to getRelatedAdapter and other types hand it to the TTS
                // host's story adapter. Both hooks return null here, so subclasses must override
                // one to attach it. The method still returns true whenever related items exist.
                if (sectionType == 7) {
                    if (getRelatedAdapter() != null) {
                        getRelatedAdapter().setDetailItem(article, pageAdapter);
                    }
                } else {
                    if (getTtsHost() != null && getTtsHost().getStoryAdapter() != null) {
                        getTtsHost().getStoryAdapter().setInlineAdapter(pageAdapter);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * used by fragments for executing tracking requests
     *
     * @return
     */
    protected HashMap<String, String> buildTrackingParams() {
        // The article URL falls back to the share URL when empty. Values may be null, which
        // HashMap accepts, for example fUrl when no "sectionUrl" argument was given.
        HashMap<String, String> params = new HashMap<>();
        String aUrl = getArticleWebUrl();

        String mUrl = getShareUrl();
        if (TextUtils.isEmpty(aUrl)) {
            aUrl = mUrl;
        }
        params.put("aUrl", aUrl);
        params.put("screen", buildScreenPath());
        params.put("fUrl", sectionUrl);
        params.put("mUrl", mUrl);

        return params;
    }

    /**
     * Reports a load error once while the page is visible, otherwise keeps it
     * to be reported when the page is shown.
     */
    protected void handleLoadError(VolleyError error) {
        try {

            // An error is reported only once, only while visible, and only when isArticleLoaded is
            // true. Any other case keeps the error so onContentShown can retry. A null error
            // clears any stored one.
            if (!errorReported && error != null && isVisible2() && isArticleLoaded()) {

                ErrorTracker.trackError("DetailLoadIssue", getActivity(), error, buildScreenPath());
                volleyError = null;
                errorReported = true;
            } else {
                volleyError = error;
            }

        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the ad manager created in onCreate. The ads stay disabled until setResumed enables
        // them.
        adManager.resume();
    }

    @Override
    public void onDestroy() {
        if (getTtsHost() != null) {
            getTtsHost().registerContext(getActivity());
        }
        // The manager is nulled after destroy. Callers such as setResumed, refreshAd, getAdParams
        // and setArticle check for null before using it.
        adManager.destroy();

        adManager = null;
        super.onDestroy();

    }

    protected void applyTextSettings() {
        ErrorTracker.showNetworkError(getActivity(), getViewHolder(), language.languageId, 1);
    }

    @Override
    public void onVideoListBound(NetworkRecyclerAdapter adapter, int position) {
    }

    public void onVideoClicked(SingleTypeAdapter adapter, int position, String contextName, Object object) {
    }

    @Override
    protected int getLayoutId() {
        // A remote-config flag chooses between two layouts, so both must provide the views the
        // ArticleViewHolder looks up or tolerate their absence.
        return RemoteConfigManager.isDetailLayout(getActivity()) ? R.layout.fragment_news_detail_news_bottom : R.layout.fragment_news_detail_news;
    }

    public void setProgressVisibility(boolean b) {
        if (getViewHolder() != null && getViewHolder().progressBar != null) {
            getViewHolder().progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSpeechFinished() {
        // Only the flag changes and the progress bar hides; this path does not call
        // onTtsStateChanged.
        ttsActive = true;
        setProgressVisibility(false);
    }

    @Override
    public void onSpeechStarted() {
        ttsActive = false;
        setProgressVisibility(false);
        onTtsStateChanged(1, ttsActive);
        AppUtils.showToastText(getActivity(), MasterFeedManager.getFeedState(getActivity()).getNoAudioText());
        // The keep-screen-on flag set in startTts is cleared here along with the state update.
        AppUtils.setKeepScreenOn(getActivity(), false);
    }

    @Override
    public void onSpeechStopped() {
        ttsActive = false;
        AppUtils.setKeepScreenOn(getActivity(), false);
        onTtsStateChanged(1, ttsActive);
    }

    protected void onTtsStateChanged(int play, boolean active) {
    }

    private void disableParentSwipe() {
        Fragment parentFragment = getParentFragment();
        // Only a NewsDetailFragment parent is told, through refreshAd(false); other parents are
        // left alone.
        if (parentFragment instanceof NewsDetailFragment) {
            ((NewsDetailFragment) parentFragment).refreshAd(false);
        }
    }

    protected boolean isParentPageSelected() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof NewsDetailFragment) {
            // False when there is no NewsDetailFragment parent, even if this page is on screen.
            return ((NewsDetailFragment) parentFragment).isVisible2();
        }
        return false;
    }

    @Override
    public String getSectionNameEng() {
        return sectionNameEng;
    }

    public void setCmItem(CmItem item) {
        this.cmItem = item;
    }

    protected void showFontDialog() {
        if (isNotReady()) {
            return;
        }

        if (getArticle() == null) {
            return;
        }

        // The dialog callback is routed to onFontChange, which saves the choice;
        // onSharedPreferenceChanged then applies it.
        DetailDialogs.showFontDialog(getActivity(), language, (context, type, selectedIndex) -> onFontChange(context, type, selectedIndex));
    }

    public void setTtsText(String ttsText) {
        this.ttsText = ttsText;
    }

    /**
     * Shows the double tap hint for text-to-speech once, after a few page views
     */
    private void showTtsAnimation() {
        // Requires TTS, no earlier attempt by this instance, a ready view with a hint text and
        // visibility. Both onResponseReceived and setResumed call this, so whichever comes last
        // can show the hint.
        if (ttsAvailable && !ttsAnimationShown && !isNotReady() && getViewHolder().tapText != null && isVisible2()) {

            SharedPreferences pref = PrefsHelper.getPrefs(getActivity());

            boolean displayed = pref.getBoolean("detail_page_tts_animation_displayed", false);
            if (!displayed && DetailUtils.isTtsAvailable(getActivity())) {

                // The counter starts at 1 and is stored across pages. Reads of 1 and 2 only
                // increment it, and on the third qualifying page the read value is 3 (> 2), so the
                // hint shows once for 5000 ms and is then marked displayed for good.
                int count = pref.getInt("detail_page_tts_animation_page_view", 1);

                pref.edit().putInt("detail_page_tts_animation_page_view", count + 1).apply();

                if (count > 2) {
                    getViewHolder().tapText.setText(MasterFeedManager.getFeedState(getActivity()).getDetailListenAudio());

                    getViewHolder().doubleTapLayout.setVisibility(View.VISIBLE);
                    getViewHolder().ripple.setRippleShape(new CircleRippleShape());
                    pref.edit().putBoolean("detail_page_tts_animation_displayed", true).apply();
                    getHandler().postDelayed(() -> hideTapAnimation(), 5000);
                }

                // don't try again to show in this session
                ttsAnimationShown = true;
            }

        }

    }

    private void hideTapAnimation() {
        // Runs delayed, so the view may have been unbound by then. It still needs doubleTapLayout,
        // which exists whenever tapText did.
        if (getViewHolder() != null) {
            getViewHolder().doubleTapLayout.setVisibility(View.GONE);
        }

    }

    protected DetailItemsAdapter getTtsHost() {
        return null;
    }

    protected void toggleTts(String templateName) {
        // Toggles on the current flag. trackTtsToggle then receives the negation of ttsActive as
        // it stands after the start or stop.
        if (ttsActive) {
            stopTts();
        } else {
            startTts();
        }

        trackTtsToggle(templateName, !ttsActive);
    }

    private void startTts() {

        // The flag is set before the article check, so onTtsStarted sees playback as active. With
        // no article it is reverted and a toast is shown.
        ttsActive = true;
        onTtsStarted();

        if (article == null) {
            AppUtils.showToastText(getActivity(), MasterFeedManager.getFeedState(getActivity()).getNoAudioText());
            ttsActive = false;
        } else {
            setProgressVisibility(true);
            final TtsManager manager = TtsManager.getInstance(getActivity());

            // Playback is deferred to a callback registered with TtsManager, which then calls
            // playTts. The progress bar and keep-screen-on cover the time until it starts.
            manager.addCallback(true, () -> playTts(manager));
            AppUtils.setKeepScreenOn(getActivity(), true);
        }
        onTtsStateChanged(1, ttsActive);
    }

    private void playTts(final TtsManager manager) {
        manager.play(getActivity(), article, this);
    }

    protected void onTtsStarted() {

    }

    protected void stopTts() {
        // Before the view is ready nothing changes, including ttsActive.
        if (isNotReady()) {
            return;
        }

        ttsActive = false;
        TtsManager.getInstance(getActivity()).stopPlayback(getActivity());
        setProgressVisibility(false);
        AppUtils.setKeepScreenOn(getActivity(), false);

        onTtsStateChanged(1, ttsActive);
    }

    /**
     * To track tts start and stop
     *
     * @param videoEventLabel
     * @param flag
     */
    private void trackTtsToggle(String videoEventLabel, boolean flag) {

        if (article == null) {
            return;
        }

        // The label joins TTS-ON or TTS-OFF, the section name and the article title. For example,
        // "TTS-ON-Sports-" plus the title.
        String tracLabel = (flag ? "TTS-ON" : "TTS-OFF") + "-" + sectionName + "-" + article.getTitle();

        AnalyticsTracker.trackEventWithCategory(getActivity(), "TTS-ArticleShow",
                videoEventLabel,
                tracLabel);
    }

    public interface TtsToggleListener {
        void onTtsToggled(String templateName, boolean toggle);
    }

    protected boolean isVideoPlaybackAllowedForPage() {
        return false;
    }

    /**
     * Refreshes the ads of this page when it is the current page.
     */
    protected void refreshAd(boolean isCurrentPage) {
        // Only the current page resets its ads, and only while the manager is alive.
        if (adManager != null && isCurrentPage) {
            adManager.reset();
        }
    }


    private void initAdRequest() {
        // Runs in onCreate after readArguments. The manager starts with ads disabled until
        // setResumed enables them. Block name and category are set here only if an article already
        // exists; setArticle sets them later.
        AdItem adSection = BundleBuilder.getAdSection(getArguments());

        adManager = AdsManager.getInstance(getActivity()).createAdLayout(getActivity(),
                language, adSection);
        adManager.setAdsEnabled(false);
        adManager.setStoryId(detailId);
        adManager.setTemplateType("articleshow");

        if (article != null) {
            adManager.setBlockName(article.getAdSlotName());
            adManager.setAdCategory(article.getAdCategory());
        }

    }

    @Override
    protected void setResumed(boolean isVisible) {
        super.setResumed(isVisible);
        if (adManager != null) {
            // A hidden page defers ad loading and disables ads. A visible page enables them and
            // resets them only when shouldRefreshAd is true.
            adManager.setDeferredMode(!isVisible);

            adManager.setAdsEnabled(isVisible);
            if (isVisible) {
                refreshAd(shouldRefreshAd);
            }
        }
        // Both calls also depend on visibility, so becoming visible can complete tracking or the
        // hint that a load finished earlier.
        trackWebUrlOnce();
        showTtsAnimation();
        if (isVisible) {
            onContentShown();
        } else {
            onContentHidden();
        }
    }

    protected void onContentHidden() {
        // Leaving the page stops speech and clears contentLoaded so the article is tracked as read
        // again the next time it is shown.
        releaseContent();
        stopTts();
        onTtsStarted();
        contentLoaded = false;
    }

    protected void onContentShown() {
        // Tracking and the subclass hooks run before the readiness check. The interstitial check,
        // ad-resumed notice, swipe event and error replay below need a ready fragment.
        trackArticleLoaded();
        trackPageViewDetail();
        onPageScrolled(0);
        onBeforeLoad();
        RecommendSections.incrementArticleCount(getActivity(), getSectionId());
        if (isNotReady()) {
            return;
        }

        InterstitialAdManager.triggerAdCheck(getActivity(), sectionNameEng);
        ActivityStateManager.getInstance(getActivity()).notifyAdResumed();

        trackSwipe();

        // A load error kept from while the page was hidden is reported now, together with a
        // "BlankScreenSwipe" event.
        if (volleyError != null) {
            handleLoadError(volleyError);
            AnalyticsTracker.trackEventWithCategory(getActivity(), "BlankScreenSwipe",
                    "swipe",
                    getSectionNameEng());
        }
    }

    private void onFontChange(Context context, int type, int selectedIndex) {
        // Dialog type 5 is font size and 6 is text spacing; any other type is ignored.
        switch (type) {
            case 5:
                saveFontPreference("fontSize", "FontSize", selectedIndex);
                break;
            case 6:
                saveFontPreference("textSpacing", "FontSpacing", selectedIndex);
                break;
        }
    }

    private void saveFontPreference(String key, String gaEvent, int index) {
        if (isNotReady()) {
            return;
        }

        // index must be a valid position in FontSizeLabels.labels. For example, font size index 2
        // yields action "FontSizeChange" and DMP label "FontSizeChange:" plus labels[2].
        String value = FontSizeLabels.labels[index];
        String action = gaEvent + "Change";
        String label = action + ":" + value;

        AnalyticsTracker.trackEventWithCategory(getActivity(), action, "Select", value);
        AnalyticsTracker.trackDmpEvent(getActivity(), "ua", label);

        // Writing the preference triggers onSharedPreferenceChanged, which applies the new
        // setting.
        PrefsHelper.putInt(getActivity(), key, index);
    }

    /**
     * Get the ad entry cached for an article position and section ad id
     *
     * @param sectionAdId
     * @param newsPosition
     * @return
     */
    protected Map.Entry<Boolean, Object> getCachedEntry(String sectionAdId, int newsPosition) {
        // The key is the position concatenated with the ad id, for example 3 and "abc" give
        // "3abc". An empty ad id returns null without touching the cache.
        if (!TextUtils.isEmpty(sectionAdId)) {
            Map<String, Map.Entry<Boolean, Object>> cache = adManager.getCachedAds(this);
            if (cache != null) {
                return cache.get(newsPosition + sectionAdId);
            }
        }

        return null;
    }

    protected void cacheEntry(int newsPosition, String sectionAdId, Map.Entry<Boolean, Object> entry) {
        // When no map exists yet a new one is created, and it is handed back through cacheAds so
        // later lookups find it.
        Map<String, Map.Entry<Boolean, Object>> cache = adManager.getCachedAds(this);
        if (cache == null) {
            cache = new HashMap<>();
        }

        cache.put(newsPosition + sectionAdId, entry);

        adManager.cacheAds(this, cache);
    }

    protected void removeCachedEntry(int newsPosition, String sectionAdId) {
        Map<String, Map.Entry<Boolean, Object>> cache = adManager.getCachedAds(this);
        // The entry is removed from the map returned by the ad manager; nothing is written back.
        if (cache != null) {
            cache.remove(newsPosition + sectionAdId);
        }
    }

    public void setArticle(NewsItem article) {
        this.article = article;
        // Keeps the ad block name and category in step with the new article while the manager
        // exists.
        if (adManager != null) {
            adManager.setBlockName(article.getAdSlotName());
            adManager.setAdCategory(article.getAdCategory());
        }
    }

    protected void trackEmbedVideoEvents(Context context, String... actions) {
        String sectionNameEng = getSectionNameEng();
        // The article must be loaded. Example: section "Sports" and title "X" give the label
        // "user-initiated/Sports/X", and one event is sent per action.
        CharSequence title = getArticle().getTitle();
        boolean empty = TextUtils.isEmpty(sectionNameEng);
        String label = "user-initiated";
        if (!empty) {
            label = "user-initiated/" + sectionNameEng;
        }
        if (!TextUtils.isEmpty(title)) {
            label = label + "/" + title;
        }
        for (String action : actions) {
            AnalyticsTracker.trackEventWithCategory(context, action, label, "Embed-Video/Slike");
        }
    }

    /**
     * Looks up optional views in the page layout, wires share buttons and pull-to-refresh, and
     * uses a two-column grid whose spans come from the detail adapter.
     */
    public class ArticleViewHolder extends RecyclerHolder {

        private final SwipeRefreshLayout swipeRefresh;
        private final ShapeRipple ripple;
        private final LinearLayout doubleTapLayout;
        private final LanguageFontTextView tapText;
        public final View progressBar;
        public final View shareView;

        protected ArticleViewHolder(View itemView, int type, boolean refreshEnabled) {
            super(itemView, type);

            progressBar = itemView.findViewById(R.id.progressbar);
            swipeRefresh = itemView.findViewById(R.id.swipeToRefresh);
            doubleTapLayout = itemView.findViewById(R.id.doubleTapAnimation);
            // The hint views are optional. When absent, ripple and tapText are null, and
            // showTtsAnimation checks tapText before using them.
            if (doubleTapLayout != null) {
                ripple = doubleTapLayout.findViewById(R.id.ripple);
                tapText = doubleTapLayout.findViewById(R.id.tap_text);
                // Uses the edition read in onCreate, so the holder must not be created before
                // readArguments.
                tapText.setLanguage(language.languageId);
                doubleTapLayout.setVisibility(View.GONE);
            } else {
                ripple = null;
                tapText = null;
            }

            shareView = itemView.findViewById(R.id.shareView);
            // When the share bar exists, the WhatsApp and share buttons are expected inside the
            // item view. The bar starts hidden until bindItem enables it.
            if (shareView != null) {
                View whatsAppButton = itemView.findViewById(R.id.shareWhatsApp);
                View shareButton = itemView.findViewById(R.id.shareIcon);
                whatsAppButton.setOnClickListener(v -> onWhatsAppClick(v));
                shareButton.setOnClickListener(v -> onShareClick(v));
                shareView.setVisibility(View.GONE);
            }

            getRecyclerView().addItemDecoration(new SpacingItemDecoration(0, 2));

            // Records the flag on the outer fragment for onRefresh and enables the swipe layout to
            // match.
            BaseArticleFragment.this.refreshEnabled = refreshEnabled;
            if (swipeRefresh != null) {
                swipeRefresh.setEnabled(refreshEnabled);
            }
        }

        private void onWhatsAppClick(View v) {
            shareArticle(ShareHelper.ShareTarget.WHATSAPP);
        }

        private void onShareClick(View v) {
            shareArticle(null);
        }

        /*
            Two column grid
         */
        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {

            final GridLayoutManager layoutManager =
                    new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);

            // The adapter decides how many of the two spans each row takes.
            layoutManager.setSpanSizeLookup(
                    adapter.createSpanSizeLookup(layoutManager.getSpanCount()));

            return layoutManager;
        }

        void shareArticle(ShareHelper.ShareTarget target) {
            // Sharing is dropped while the view is not ready or no article is loaded.
            if (isNotReady() || getArticle() == null) {
                return;
            }

            CharSequence article = getArticle().getTitle();

            final ShareContent.Builder share = new ShareContent.Builder()
                    .setTitle(article)
                    .setSource("a")
                    .setBaseUrl(getArticleWebUrl())
                    .setUrl(getShareUrl())
                    .setCategory("ArticleShare-ArtShow")
                    .setLabel(getTemplateName() + article)
                    .setVariant(buildScreenPath())
                    .setMessage(getSubtitle())
                    .setItem(language);

            // A target such as WhatsApp uses the targeted share with path "Home/Top/article/" plus
            // the title. A null target opens the generic link share.
            if (target != null) {
                final String suffix = ShareHelper.getShareViaSuffix(getActivity(), false);
                final String path = "Home/Top/article/" + article;
                ShareHelper.shareToTarget(getActivity(), share, target, "ArticleShare-ArtShow", path, suffix);
            } else {
                ShareHelper.shareLink(getActivity(), share);
            }
        }

        void setShareVisible(boolean visible) {
            if (shareView == null) {
                return;
            }

            // Only toggles visibility; the buttons stay wired from the constructor.
            shareView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }


    @Override
    public String getSectionAdCode() {
        return getSectionAdId();
    }

    @Override
    public AdController getAdController() {
        return getAdManager();
    }

    /** Title of the page, for the pager that holds it. */
    public String getTitle() {
        // Empty string, never null, when no article or title is set.
        return article != null && article.getTitle() != null ? article.getTitle().toString() : "";
    }
}
