/*
 * Shows a live blog as one scrolling list made of an ad slot, a top info item, a cricket score
 * card, highlights and the updates feed, and keeps polling for a count of new updates. onCreate
 * reads the arguments and builds the composite adapter, and onLoadData then calls loadContent.
 * While the URL config is missing, loadContent asks MasterFeedManager for the root feed;
 * onRootFeedLoaded stores the config and polling interval and calls loadContent again. A
 * LiveBlogData result reaching onResponseReceived is pushed into every section adapter, and a poll
 * is scheduled on refreshHandler. Each poll result is turned into an "N New Update(s)" label and
 * schedules the next poll. The refresh button, the label and swipe-to-refresh all reload with
 * reset.
 */
package com.ixvevel.np.shared.liveblog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.toolbox.StringRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.article.LiveBlogData;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.spacing.SpacingItemDecoration;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ads.fragment.BaseAdFragment;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.feed.cards.LiveBlogAdapter;
import com.ixvevel.np.shared.feed.cards.LiveBlogCricketAdapter;
import com.ixvevel.np.shared.feed.cards.LiveBlogHighlightAdapter;
import com.ixvevel.np.shared.feed.cards.LiveBlogTopListAdapter;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.render.AdItemAdapter;
import com.ixvevel.np.shared.ui.ads.render.AdListAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.DetailListener;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.ShareContent;
import com.ixvevel.np.shared.utils.ShareHelper;
import com.ixvevel.np.shared.web.AdViewHelper;

import app.request.JsonBodyModelRequest;
import app.article.parser.ContentUtils;

import org.json.JSONObject;

/**
 * Gets root-config callbacks through AdConfigListener (onRootFeedLoaded, onRootFeedError) and
 * serves as both listeners of the live blog request built in loadContent.
 */
public class LiveBlogFragment extends BaseAdFragment
        implements AdConfigListener, DetailListener {

    /**
     * Holds the views of fragment_live_blog and is created by createViewHolder; its constructor
     * reads isFromDetail, which readArguments has already set in onCreate.
     */
    public class LiveBlogHolder extends AdViewHolder {

        public final View progressBar;
        public final SwipeRefreshLayout swipeRefresh;
        public final View shareView;
        public final View shareWhatsAppButton;
        public final View shareIconButton;
        public final ImageView refreshButton;
        public final LanguageFontTextView updateCountText;

        public LiveBlogHolder(View v, int recyclerViewId) {
            super(v, recyclerViewId);
            progressBar = v.findViewById(R.id.progressbar);
            swipeRefresh = v.findViewById(R.id.swipeToRefresh);
            shareView = v.findViewById(R.id.shareView);
            shareWhatsAppButton = v.findViewById(R.id.shareWhatsApp);
            shareIconButton = v.findViewById(R.id.shareIcon);
            refreshButton = v.findViewById(R.id.img_refresh);
            updateCountText = v.findViewById(R.id.txt_update_count);

            getRecyclerView().addItemDecoration(new SpacingItemDecoration(0, 1));
            updateCountText.setLanguage(publicationId.languageId);
            // The share bar stays hidden until applyLiveBlogData shows it after the first
            // successful load.
            shareView.setVisibility(View.GONE);
            if (isFromDetail) {
                hideBars();
            }
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                    RecyclerView.VERTICAL, false);
            // Makes the layout manager recycle its child views into the pool when the RecyclerView
            // is detached from its window.
            linearLayoutManager.setRecycleChildrenOnDetach(true);
            return linearLayoutManager;
        }
    }

    private static String TAG = "LiveBlog";

    /**
     * Last successful result; it is null until the first load, and shareArticle returns early
     * while it is null.
     */
    private LiveBlogData liveBlogData;


    /**
     * Keeps trackScreenView to one event per visible session; pauseUpdates and reset loads clear
     * it.
     */
    private boolean analyticsSent;

    /**
     * URL templates taken from the root feed; it is null until onRootFeedLoaded, and loadContent
     * fetches the feed while it is null.
     */
    private UrlConfig config;

    private boolean adShown;

    private String sectionName;
    private String sectionNameEnglish;
    private String sectionAdId;
    private boolean isFromDetail;

    /**
     * The ad section, either an AdItemAdapter or an AdListAdapter, chosen in setupAdapters;
     * applyLiveBlogData branches on the same type to reload the ad.
     */
    private SingleItemAdapter adapter;

    /**
     * Id substituted into the content and update-count URLs.
     */
    private String detailId;
    private LiveBlogTopListAdapter infoAdapter;
    private LiveBlogAdapter updatesAdapter;

    private LiveBlogCricketAdapter storyAdapter;
    private LiveBlogHighlightAdapter tagsAdapter;

    public LiveBlogFragment() {
    }

    /**
     * Runs after each successful load: it reloads the ad, hands each section adapter its part of
     * the data, records the baseline for update polling, hides the now stale update label, scrolls
     * to the first row and shows the share bar.
     */
    private void applyLiveBlogData() {
        if (adapter instanceof AdListAdapter)
            ((AdListAdapter) adapter).loadAds(getActivity(), sectionAdId,
                    sectionNameEnglish, 5, null, true);
        else if (adapter instanceof AdItemAdapter) {
            ((AdItemAdapter) adapter).setAdLoaded(false);
            ((AdItemAdapter) adapter).requestAd(getActivity(), publicationId, sectionAdId, "atf_list_mrec");
        }

        infoAdapter.setItem(liveBlogData.getPwaMeta());
        storyAdapter.setMatch(liveBlogData.getScoreSummary());
        tagsAdapter.setHighlights(liveBlogData.getFeedItems());

        updatesAdapter.setData(liveBlogData);

        // Baseline for polling; if the widget count is 40 and a later poll reports 43,
        // parseUpdateCount yields "3 New Updates".
        baseCount = liveBlogData.getWidgetCount();


        setUpdateCountVisibility(View.GONE);

        // Moves back to position 0 so the reloaded list starts at the ad and top item.
        getViewHolder().getRecyclerView().scrollToPosition(0);
        getViewHolder().shareView.setVisibility(View.VISIBLE);

        // Sends only if analyticsSent is false, which is the case after a reset load.
        trackScreenView();

    }

    @Override
    public AdController getAdController() {
        return getAdManager();

    }

    /**
     * The order in which adapters are added sets the order of sections in the list: ad, top item,
     * match, highlights, then updates. Called from onCreate after readArguments, because it uses
     * sectionName and publicationId.
     */
    private void setupAdapters() {
        BaseDetailAdapter adapter1 = new BaseDetailAdapter();
        // The static flag picks the ad adapter type; the list sections follow in the order the
        // Javadoc gives.
        if (AdViewHelper.primaryAdsEnabled) {
            adapter = new AdItemAdapter(R.layout.detail_ad_dfp_middle, getAdManager());
        } else {
            adapter = new AdListAdapter(getAdManager());
        }

        adapter1.addAdapter(adapter);
        adapter1.addAdapter(infoAdapter = new LiveBlogTopListAdapter(publicationId));

        adapter1.addAdapter(storyAdapter = new LiveBlogCricketAdapter(publicationId));

        adapter1.addAdapter(tagsAdapter = new LiveBlogHighlightAdapter(this.publicationId.languageId));
        adapter1.addAdapter(updatesAdapter = new LiveBlogAdapter(this.getContext(), getChildFragmentManager(), sectionName, this.publicationId,getAdManager()));

        setRecyclerAdapter(adapter1);

    }

    @Override
    protected int getNavigationIcon() {
        return (WidgetDrawables.getBackArrowIcon(getActivity()));
    }

    /**
     * All three refresh actions and the update label lead to loadContent(true); runs on every
     * bindViewHolder.
     */
    private void setupListeners(final LiveBlogHolder holder) {
        // Uses the section name from the arguments at first; onResponseReceived later replaces it
        // with the blog's own title.
        setToolbarTitle(sectionName);
        holder.shareWhatsAppButton.setOnClickListener(this::onShareWhatsAppClicked);
        holder.shareIconButton.setOnClickListener(this::onShareGenericClicked);
        holder.refreshButton.setOnClickListener(this::onRefreshButtonClicked);
        holder.updateCountText.setOnClickListener(this::onUpdateCountClicked);
        holder.swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_blog;
    }

    private void onShareWhatsAppClicked(View view) {
        shareArticle(ShareHelper.ShareTarget.WHATSAPP);
    }

    private void onShareGenericClicked(View view) {
        // A null target makes shareArticle fall back to a generic share link.
        shareArticle(null);
    }

    private void onRefreshButtonClicked(View view) {
        loadContent(true);
    }

    private void onUpdateCountClicked(View view) {
        loadContent(true);
    }

    private void onSwipeRefresh() {
        loadContent(true);
    }


    /**
     * Created lazily in scheduleUpdateCount and reused, so the same reference can be removed from
     * refreshHandler.
     */
    private Runnable refreshRunnable;


    private void onUpdateCountResponse(NetworkResponse response, String result) {
        showUpdateCount(result);
    }

    /**
     * Passing null makes parseUpdateCount return null, so the label is hidden, and showUpdateCount
     * still schedules the next poll.
     */
    private void onUpdateCountError(VolleyError error) {
        showUpdateCount(null);
    }


    /**
     * Fills detailId into the breaking-news-count template from config and sends a string request
     * with one retry; both outcomes end in showUpdateCount.
     */
    private void requestUpdateCount() {
        String url = ContentUtils.applyPlaceholders(config.getBreakingNewsCount(), detailId, null);
        VolleyRequest<String> request = new StringRequest(url,
                this::onUpdateCountResponse, this::onUpdateCountError);
        request.setMaxRetries(1);
        getRequestManager().addWithRetryPolicy(request);
        AppLogger.debug(TAG, "sendLiveBlogUpdateCount: " + url);
    }


    /**
     * Clears everything pending on refreshHandler before posting, so at most one poll is queued at a
     * time. That holds even when this is called from both onResponse and showUpdateCount. The
     * runnable is created once and reused, so onDestroy can remove it by reference.
     */
    private void scheduleUpdateCount() {
        if (refreshRunnable == null) {
            refreshRunnable = () -> requestUpdateCount();
        }
        refreshHandler.removeCallbacksAndMessages(null);
        // The delay is 10 s unless onRootFeedLoaded has replaced it with the feed's rate.
        refreshHandler.postDelayed(refreshRunnable, refreshIntervalMs);
    }

    /**
     * Skips if already sent, not ready or not visible. The label prefers the English section name,
     * then the localized one, then plain "Live Blog"; for example an English name "Cricket" gives
     * "Cricket/Live Blog".
     */
    private void trackScreenView() {
        if (analyticsSent || isNotReady() || !isVisible2()) return;
        // This local shadows the field, which is why the fallback reads this.sectionName.
        String sectionName = "Live Blog";

        if (!TextUtils.isEmpty(sectionNameEnglish)) sectionName = sectionNameEnglish
                + "/Live Blog";
        else if (!TextUtils.isEmpty(this.sectionName)) sectionName = this.sectionName
                + "/Live Blog";

        AnalyticsTracker.trackEvent(getActivity(), sectionName);
        analyticsSent = true;
    }

    private void setToolbarTitle(String title) {
        // An empty title is replaced by the default section from the feed state.
        if (TextUtils.isEmpty(title)) {
            title = MasterFeedManager.getFeedState(getActivity()).getDefaultSection();
        }

        AppUtils.showFragmentMessage(LiveBlogFragment.this, title, publicationId.languageId);
    }

    /**
     * Returns early until data with PWA metadata exists. The shared URL is the blog's PWA URL, and
     * the title is a language string from the feed state. A non-null target goes through
     * shareToTarget with a suffix and an action path, and null goes through shareLink.
     */
    private void shareArticle(ShareHelper.ShareTarget shareTarget) {
        if (isNotReady() || liveBlogData == null || liveBlogData.getPwaMeta() == null) {
            return;
        }
        String sectionId = MasterFeedManager.getFeedState(getActivity()).getLanguageStringLiveBlogShare();
        String source = "a";
        ShareContent.Builder article = new ShareContent.Builder()
                .setTitle(sectionId)
                .setSource(source)
                .setBaseUrl(liveBlogData.getPwaMeta().getUrl())
                .setUrl(liveBlogData.getPwaMeta().getUrl())
                .setCategory("LiveBlogShare-ArtShowFAB")
                .setLabel("LiveBlog-" + sectionId)
                .setItem(publicationId);

        if (shareTarget != null) {
            String suffix = ShareHelper.getShareViaSuffix(getActivity(), false);
            String action = "Home/Top/article/" + sectionId;
            ShareHelper.shareToTarget(getActivity(), article, shareTarget,
                    "LiveBlogShare-ArtShow", action, suffix);
        } else ShareHelper.shareLink(getActivity(), article);

    }

    private void setUpdateCountVisibility(int visible) {
        final LiveBlogHolder holder = getViewHolder();
        holder.updateCountText.setVisibility(visible);
    }

    @Override
    protected boolean shouldHandleResponse(NetworkResponse response) {
        return false;
    }

    @Override
    public boolean isAdShown() {
        return adShown;
    }

    /**
     * A null bundle leaves every field at its default; a missing "ad_shown" counts as true.
     */
    private void readArguments(Bundle args) {
        if (args == null) return;
        detailId = args.getString("detailID");
        sectionName = args.getString("sectionName");
        sectionNameEnglish = args.getString("sectionNameEng");
        isFromDetail = args.getBoolean("isFromDetail");
        sectionAdId = ContentUtils.firstNonEmpty(args.getString("sectionAdID"),
                sectionNameEnglish);
        adShown = args.getBoolean("ad_shown", true);
    }

    @Override
    protected void onRequestError(int i) {
        super.onRequestError(i);
        stopRefreshing();
    }

    /**
     * Widget count of the last applied data; it stays 0 until the first load, so every reported
     * update counts as new until then.
     */
    private int baseCount = 0;

    // Extracts the JSON object from the response and builds the "N New Update(s)" label.
    private static String parseUpdateCount(String s, int baseCount) throws Exception {
        // Cuts the text down to the span from the first "{" to the last "}", so text wrapped
        // around the JSON object does not matter. For example, with x{"count":"12"}y and baseCount
        // 10 the difference is 2, giving "2 New Updates"; a difference of 1 gives "1 New Update",
        // and 0 or less gives null.
        if (!TextUtils.isEmpty(s)) {
            // With no "{" in the text, indexOf returns -1 and substring throws; the exception
            // reaches the catch in showUpdateCount.
            s = s.substring(s.indexOf("{"));
            s = s.substring(0, s.lastIndexOf("}") + 1);
            if (!TextUtils.isEmpty(s)) {
                JSONObject json = new JSONObject(s);
                int count = ContentUtils.parseInt(json.getString("count"));
                int countDiff = count - baseCount;
                AppLogger.debug(TAG, "Count Data: " + count + "_" + baseCount);
                if (countDiff > 0) {
                    StringBuilder sup = new StringBuilder();
                    sup.append(countDiff);
                    sup.append(" New Update");
                    if (countDiff > 1) {
                        sup.append("s");
                    }
                    return sup.toString();
                }
            }
        }
        return null;
    }

    /**
     * The not-ready return inside the try leaves the method before scheduleUpdateCount, so polling
     * stops there. Any parse exception is only logged; the label keeps its state and the next poll
     * is still scheduled.
     */
    private void showUpdateCount(String s) {
        try {
            if (isNotReady()) {
                return;
            }
            String updateCount = parseUpdateCount(s, baseCount);
            if (!TextUtils.isEmpty(updateCount)) {
                getViewHolder().updateCountText.setText(updateCount);
                setUpdateCountVisibility(View.VISIBLE);
            } else {
                setUpdateCountVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        scheduleUpdateCount();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadContent(false);
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        stopRefreshing();
        setProgressVisible(false);
        showNetworkError();
    }

    @Override
    protected void bindViewHolder(AdViewHolder viewHolder, Bundle savedInstanceState) {
        super.bindViewHolder(viewHolder, savedInstanceState);
        setupListeners((LiveBlogHolder) viewHolder);
        // The progress bar shows only while the list has no items, so rebinding after data was
        // loaded keeps the content visible.
        setProgressVisible(getRecyclerAdapter() == null || getRecyclerAdapter().getItemCount()==0);
    }

    @Override
    public void onItemClick(final int actionId, final RecyclerView.ViewHolder baseViewHolder,
                            View view, RecyclerView recyclerView) {
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Clearing analyticsSent lets the next resume track the screen again; the updates adapter's
     * video listeners get 0 here and 1 in resumeUpdates.
     */
    private void pauseUpdates() {
        analyticsSent = false;
        if (updatesAdapter != null) {
            updatesAdapter.notifyVideoListeners(0);
        }
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View v) {
        return new LiveBlogHolder(v, R.id.recyclerView);
    }

    private void resumeUpdates() {
        trackScreenView();
        if (updatesAdapter != null) {
            updatesAdapter.notifyVideoListeners(1);
        }
        // The fragment loads its own ad only when it was not opened from a detail screen.
        if (!isFromDetail) {
            loadAd(sectionNameEnglish, sectionNameEnglish);
        }
    }

    /**
     * Default polling delay of 10 seconds; onRootFeedLoaded replaces it.
     */
    private long refreshIntervalMs = 10 * 1000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        setupAdapters();
        setRefreshRate(5);
    }

    /**
     * Returns quietly when no view holder exists yet.
     */
    protected void stopRefreshing() {
        final LiveBlogHolder holder = getViewHolder();
        if (holder == null) {
            return;
        }
        holder.swipeRefresh.setRefreshing(false);
    }

    protected void setProgressVisible(boolean visible) {
        final LiveBlogHolder holder = getViewHolder();
        if (holder == null) {
            return;
        }
        holder.progressBar.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    @Override
    public void onDestroy() {
        // Removes only the pending poll. If refreshRunnable was never created, this is passed
        // null, which clears all callbacks on refreshHandler.
        refreshHandler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object result) {
        super.onResponseReceived(response, result);
        setProgressVisible(false);
        if (response.rawResponse.isFromCache()) {
            stopRefreshing();
        }
        if (result instanceof LiveBlogData) {
            liveBlogData = (LiveBlogData) result;
            applyLiveBlogData();
            setToolbarTitle(liveBlogData.getPwaTitle());
            // Restarts the poll timer after every load; scheduleUpdateCount clears any poll
            // already pending.
            scheduleUpdateCount();

        }
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);

        if (resumed) {
            resumeUpdates();
        } else {
            pauseUpdates();
        }
    }

    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        if (isNotReady()) {
            return;
        }

        config = appConfig.getUrls();
        refreshIntervalMs = appConfig.getPubSpecific().getLbRefreshRate() * 1000;
        loadContent(false);
    }

    @Override
    protected VolleyRequest<?> prepareRequest(VolleyRequest request) {
        // With no config yet, this starts loadContent(true), which goes to the root feed, and the
        // request is still passed on to super.
        if (config == null) {
            loadContent(true);
        }
        return super.prepareRequest(request);
    }

    /**
     * Shows progress first. Without config it only asks for the root feed, with this fragment as
     * listener, and returns. An empty content URL ends the call with no request. The request
     * always skips the cache; a reset also clears analyticsSent and limits retries to one.
     */
    protected void loadContent(boolean reset) {
        if (isNotReady()) {
            return;
        }
        setProgressVisible(true);
        if (config == null) {
            MasterFeedManager.getMasterManager(getActivity()).loadFeed(this);
            return;
        }
        String url = ContentUtils.buildMsidUrl(config, detailId);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The anonymous subclass gives each model instance that the request creates the current
        // config and detailId.
        VolleyRequest<LiveBlogData> request = new JsonBodyModelRequest<LiveBlogData>(
                LiveBlogData.class, url, this, this) {
            @Override
            protected LiveBlogData newModelInstance()
                    throws IllegalAccessException, java.lang.InstantiationException {
                LiveBlogData data = super.newModelInstance();
                data.setSource(config, detailId);
                return data;
            }
        };
        request.setShouldCache(false);
        if (reset) {
            analyticsSent = false;
            request.setMaxRetries(1);
        }
        dispatchRequest(request);
    }

    @Override
    public LiveBlogHolder getViewHolder() {
        return (LiveBlogHolder) super.getViewHolder();
    }

    @Override
    public void onRootFeedError(VolleyError volleyError) {
        if (isNotReady()) {
            return;
        }
        stopRefreshing();
        setProgressVisible(false);
        showNetworkError();
    }

    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public String getSectionNameEng() {
        return sectionNameEnglish;
    }

    @Override
    public String getSectionAdCode() {
        return sectionAdId;
    }

    @Override
    protected void showNetworkError() {
        // Shows the error only when the list is empty, so a failed refresh leaves earlier content
        // on screen.
        if (getRecyclerAdapter() == null || getRecyclerAdapter().getItemCount() == 0) {
            super.showNetworkError();
        }
    }
}
