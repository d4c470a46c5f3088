/*
 * Shows a paged news list in a RecyclerView built from nested adapters: an ad slot, an optional
 * header, a per-page container (mainAdapter) and a loading/shimmer row, all held by the outer
 * contentAdapter. onCreate reads the arguments and builds the adapters. onLoadData and
 * onRootFeedLoaded then call loadSection, which waits for the master feed's URL config before
 * requesting pages through loadPageAt and dispatchRequest. Responses move the shared paging state
 * (currentPage, pageCount, lastPage, hasMore) through updatePageState and updatePagination, and
 * the scroll listener reads that state to request the next page. A click on an article flattens
 * the loaded pages, inserts the header and ads, and opens the detail activity with a list of
 * sections.
 */
package com.ixvevel.np.shared.feed.paged;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.core.fragment.RecyclerFragment.RecyclerHolder;
import com.ixvevel.np.data.model.PagedResponse;
import com.ixvevel.np.data.model.ads.ArticleAdConfig;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.feed.home.widget.FeedItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.SectionList;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.AppComponent;
import com.ixvevel.np.shared.adcontrol.FullSizeFrequencyCap;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.ReadManager;
import com.ixvevel.np.shared.adcontrol.RecommendSections;
import com.ixvevel.np.shared.analytics.LaunchTimeTracker;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.cache.ArticleCache;
import com.ixvevel.np.shared.ibeat.IBeatUtils;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.business.AbstractFeedFragment;
import com.ixvevel.np.shared.business.LoadingAdapter;
import com.ixvevel.np.shared.business.OfflineNewsAdapter;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.web.FragmentHelper;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.render.AdListAdapter;
import com.ixvevel.np.shared.ui.ads.render.AdItemAdapter;
import com.ixvevel.np.shared.ui.ads.base.StickyAdView;
import com.ixvevel.np.shared.ui.fragment.home.widget.SectionChipView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.ErrorTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.request.JsonBodyModelRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Base Class for all Feed related {@link RecyclerView}
 */
public abstract class BaseListFragment extends AbstractFeedFragment implements AdConfigListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Highest zero-based page index requested so far. The scroll listener sets it to currentPage +
     * 1, and a refresh in loadSection reloads every page from 0 up to it.
     */
    protected int pageCount;
    protected FragmentManager childFragmentManager;
    /**
     * Index of the final page. updatePageState sets it to the response's page index minus one, and
     * the scroll listener stops requesting once currentPage reaches it.
     */
    protected int lastPage;
    /**
     * Holds the response's page count. The scroll listener uses it as a threshold: it loads more
     * once fewer than this many items lie past the last visible one.
     */
    protected int hasMore;
    /**
     * -1 means no page has been received yet. In that state loadSection requests only page 0, and
     * updatePageState raises the value as later pages arrive.
     */
    protected int currentPage = -1;
    protected SectionItem section;
    protected String sectionName;
    protected String sectionNameEng;
    protected String sectionId;
    protected String sectionAdCode;
    protected String sectionKey;
    /**
     * Set by reportListError. If it is still false in onStop, a List-Dropped event is sent
     * instead.
     */
    protected boolean listEventSent = false;
    protected boolean hasHeaderAd;
    protected boolean fromSearch;
    protected LaunchTimeTracker analytics;
    protected UrlConfig urlConfig;
    protected boolean dataLoaded;
    private int sectionType;
    /**
     * Per-page item lists, created empty in createAdapters. onItemClick walks them in order to
     * build one flat list for the detail screen.
     */
    private List<List<NewsItem2>> sections;
    private SingleItemAdapter adItemAdapter;
    private OfflineNewsAdapter offlineAdapter;
    private AdController adManager;
    private LoadingAdapter loadMoreAdapter;
    private Uri sectionUrl;
    private String subSectionUrl;
    private NewsItem2 headerItem;
    /**
     * Passed to AdListAdapter.loadAds. setAdFrequency can change it before ads are loaded.
     */
    private int adFrequency = 2;
    /**
     * Holds one ListAdapter per page, with the page index equal to the child position.
     * getContentAdapter returns this object, and addAdapters nests it inside contentAdapter.
     */
    private BaseDetailAdapter mainAdapter;
    private boolean homeAppLaunchSent;
    private boolean sendAnalyticsForCtn;
    private MasterFeedManager masterFeedManager;
    /**
     * Whether this section is from Home or deep linking
     */
    private boolean fromMainHome;
    /**
     * Outer adapter set on the RecyclerView by initAdapters. addAdapters fills it with the ad,
     * header, page and loading adapters.
     */
    protected BaseDetailAdapter contentAdapter;
    /**
     * Stays 0 until a page-0 failure stores ErrorTracker's error type here. showNetworkError then
     * passes it on.
     */
    private int errorCode = 0;
    /**
     * An error that could not be reported when it arrived. setResumed hands it back to
     * handleLoadError on the next resume.
     */
    private VolleyError lastError;
    /**
     * Once true, handleLoadError never reports again and only stores incoming errors.
     */
    private boolean errorReported;
    private SectionList sectionList;
    /**
     * Counts pull-to-refresh gestures. sendPaginationAnalytics reports the count and resets it to
     * 0.
     */
    private int pullToRefreshCount;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Called with the fixed arguments 8 and 0 on every scroll event, not with the real
            // deltas.
            onScrollTrack(8, 0);
            // The cast assumes the list uses a LinearLayoutManager.
            int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            // Worked example: with 40 items and the last visible position at 36, diff is 4. If
            // hasMore is 5 and currentPage 1 is below lastPage 3, loading continues below.
            int diff = mainAdapter.getItemCount() - last;
            if (diff < hasMore && (BaseListFragment.this.currentPage < BaseListFragment.this.lastPage)) {
                // start loading more if we have not reached the end of data
                if (BaseListFragment.this.currentPage < pageCount) {
                    // an earlier page is still outstanding: only continue at the very last item
                    if (last != mainAdapter.getItemCount() - 1
                            || !hasPendingRequest(BaseListFragment.this.pageCount)) {
                        return;
                    }
                }
                // Assigns pageCount and requests that page in one step, so pageCount always runs
                // one ahead of the last received page while that request is open.
                loadPageAt(pageCount = currentPage + 1, false);
            }
        }
    };

    /**
     * Does nothing unless the send_analytics_for_ctn argument was true. The page event's label is
     * one-based, so currentPage 2 sends "3". The refresh counter is reset only inside this guard.
     */
    private void sendPaginationAnalytics() {
        if (sendAnalyticsForCtn && getActivity() != null) {
            if (currentPage >= 0) {
                AnalyticsTracker
                        .trackEventWithCategory(getActivity(), "Non-PersonalisedFeed", "Pagination",
                                currentPage + 1 + "");
            }
            if (pullToRefreshCount > 0) {
                AnalyticsTracker.trackEventWithCategory(getActivity(), "Non-PersonalisedFeed",
                        "Pulltorefresh", pullToRefreshCount + "");
            }
            pullToRefreshCount = 0;
        }
    }

    /**
     * Inserts the article ad into the flat detail list after footerIndex, once every interval
     * items, up to the remaining cap count. Worked example: footerIndex 2, interval 3 and count 2
     * on 20 items give ads at 5 and then 5 + 3 + 1 = 9. The extra 1 steps over the ad that was
     * just inserted. Positions at or past the list end are skipped. Any exception is logged and
     * leaves the inserts made so far in place.
     */
    private void insertAds(Context context, List<NewsItem2> items, int footerIndex) {
        try {
            ArticleAdConfig mAdItem = FullSizeFrequencyCap.getInstance(getActivity()).getArticleConfig();
            if (mAdItem != null && mAdItem.getEnabled()) {

                int interval = mAdItem.getScreenCount();
                int count = FullSizeFrequencyCap.getInstance(context).getRemainingCount();
                // shift by one once an ad has been inserted
                int adConsume = 0;
                for (int i = 0; i < count; i++) {
                    footerIndex = footerIndex + interval + adConsume;
                    if (footerIndex < items.size()) {
                        items.add(footerIndex, mAdItem);
                        adConsume = 1;
                    }
                }

            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }

    }

    /**
     * Requests the list's MREC ad, or does nothing when the fragment is not ready or the section
     * has no ad code. getAdItemAdapter creates the ad adapter if it is missing, so this check also
     * instantiates it.
     */
    private void loadMrecAd() {
        if (isNotReady() || getAdItemAdapter() == null || TextUtils.isEmpty(getSectionAdCode())) {
            // No Ads loading
        } else {
            // Prefers the section object's ad category and falls back to the English section name
            // when no section JSON was passed.
            String adcode = section != null ? section.getAdCategoryField() : sectionNameEng;
            SingleItemAdapter adapter = getAdItemAdapter();
            if (adapter instanceof AdListAdapter) {
                ((AdListAdapter) adItemAdapter).loadAds(getActivity(), adcode, sectionNameEng, adFrequency, null, true);
            } else if (adapter instanceof AdItemAdapter) {
                ((AdItemAdapter) adItemAdapter).setAdLoaded(false);
                ((AdItemAdapter) adItemAdapter).requestAd(getActivity(), publicationId, adcode, "atf_list_mrec");
            }
        }
    }

    /**
     * Initialise all adapters to set up current view
     */
    private void initAdapters() {
        // Must run first: addAdapters reads mainAdapter and loadMoreAdapter, which createAdapters
        // assigns.
        createAdapters();

        addAdapters(contentAdapter);

        setRecyclerAdapter(contentAdapter);
    }

    /**
     * Returns false for null, for each listed type, and for override items of any type except 20.
     * For example, a type 20 override item returns true, while a type 5 override item returns
     * false.
     */
    public static boolean isRenderableItem(NewsItem2 item) {
        if (item != null) {
            switch (item.getType()) {
                case 1:
                case 15:
                case 19:
                case 23:
                case 25:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                    return false;
                default:
                    if (item.isOverride() && item.getType() != 20) {
                        return false;
                    }
                    return true;
            }
        }
        return false;
    }

    /**
     * A non-empty value from getCustomScreenPath wins; otherwise the "screenPath" argument is
     * used.
     */
    private String getScreenPath() {
        String screenPath = getCustomScreenPath();
        if (TextUtils.isEmpty(screenPath)) {
            screenPath = getArguments().getString("screenPath");
        }
        return screenPath;
    }

    protected abstract String getAnalyticsScreen();

    /**
     * Refreshes the section chips only for SectionList results and only when a sub-section URL is
     * set. The chips receive the map's values in insertion order.
     */
    private void updateSectionItems(Object result) {
        if (result instanceof SectionList && !TextUtils.isEmpty(getSubSectionUrl())) {
            LinkedHashMap<String, SectionItem> itemMap = ((SectionList) result).getItemMap();
            if (getViewHolder() != null && ((ListHolder) getViewHolder()).sectionChips != null) {
                ((ListHolder) getViewHolder()).sectionChips.updateSections(section, new ArrayList<>(itemMap.values()));
            }
        }
    }

    protected abstract VolleyRequest<?> createRequest(int nextPage, Uri feedUri);

    /**
     * Despite the name, this only forwards paged responses to IBeatUtils.reportFeed.
     */
    private void showArticleDetails(Object result) {
        if (result instanceof PagedResponse) {
            IBeatUtils.reportFeed(getActivity(), (PagedResponse) result);
        }
    }

    protected abstract ListAdapter<?> createItemAdapter();

    /**
     * PagedFeedFragment subclasses skip the lastPage and currentPage updates in updatePageState.
     */
    private boolean isSpecialFeed() {
        return this instanceof PagedFeedFragment;
    }

    private boolean isListEmpty() {
        // True when there is no page container, it has no page adapters, or the first page's
        // adapter is empty.
        return mainAdapter == null || mainAdapter.getAdapters().size() == 0 || mainAdapter.getAdapterAt(0).getItemCount() == 0;
    }

    /**
     * Try restoring scroll to saved position
     *
     * @param targetPosition
     */
    private void restoreScroll(int targetPosition) {
        // Reached only from the delayed path in scrollToPage, so it may reschedule itself while
        // layout is still being computed. The default animator comes back only on this path.
        scrollToPage(targetPosition);
        if (getViewHolder() != null && getViewHolder().getRecyclerView() != null) {
            getViewHolder().getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        }

    }

    /**
     * Label used when reporting list errors and opening sections
     *
     * @return Label, empty by default
     */
    protected String getSectionLabel() {
        return "";
    }

    /** {@inheritDoc} */
    @Override
    public void onRefresh() {
        // A refresh reloads every known page through loadSection(true) and also fires a tracking
        // event with an empty label.
        pullToRefreshCount++;
        loadSection(true);
        AnalyticsTracker.trackEventWithCategory(getActivity(), "Non-PersonalisedFeed",
                "Pulltorefresh", "");
    }

    public void handleLoadError(VolleyError error) {
        try {
            // Reports at most once per fragment, and only while it is visible, reportable (false
            // in this class) and still showing no items. In every other case the error is stored,
            // so a null error clears the stored one.
            if (!errorReported && error != null && isVisibleAndReady() && isErrorReportable() && isListEmpty()) {
                ErrorTracker.trackError("ListLoadIssue", getActivity(), error, getSectionLabel());
                lastError = null;
                errorReported = true;
            } else {
                lastError = error;
            }

        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    protected void reportListError(NetworkResponse response, VolleyError error) {
        if (analytics != null && getActivity() != null) {
            String name = sectionName;
            // Adds the failing request's URL to the section name, taken from the response if
            // present and otherwise from the error.
            if (response != null && response.rawResponse != null) {
                name = name + " - " + response.rawResponse.request.getUrl();
            } else if (error != null && error.getRawResponse() != null && error.getRawResponse().request != null) {
                name = name + " - " + error.getRawResponse().request.getUrl();
            }
            analytics
                    .setError(response)
                    .setScreenType(getAnalyticsScreen())
                    .setScreen("List")
                    .setScreenName(name)
                    .sendForPublication(getActivity(), publicationId);
            // Clearing analytics makes later reportListError and sendListDropped calls no-ops, so
            // the screen is reported once.
            analytics = null;
            listEventSent = true;
        }
    }

    protected boolean isErrorReportable() {
        return false;
    }

    protected void updateProgress(boolean visible) {
        if (visible) {
            showProgress2();
        } else {
            hideProgress();
        }
    }

    /**
     * Page indices are zero-based here, while createRequest receives the one-based number:
     * loadPageAt(0) builds the request with 1 and tags it as page 0. When createRequest returns
     * null, nothing is dispatched and null is returned.
     */
    protected VolleyRequest<?> loadPageAt(int toLoadPage, boolean refresh) {
        VolleyRequest<?> request = createRequest(toLoadPage + 1, getSectionUri());
        if (request != null) {

            request.setPage(toLoadPage);

            if (toLoadPage == 0) {
                // Only the first page gets NORMAL priority; later pages keep the request's
                // default.
                request.setPriority(VolleyRequest.Priority.NORMAL);
            }
            if (refresh) {

                // A request mode of 1 marks a pull-to-refresh. prepareRequest and updatePagination
                // check for this value.
                request.setRequestMode(1);
            }
            dispatchRequest(request);
        }
        return request;
    }

    protected void sendListDropped() {
        // Sent only if analytics has not already been cleared by reportListError.
        if (analytics != null && getActivity() != null) {
            String name = sectionName;
            analytics.setScreenType(getAnalyticsScreen())
                    .setScreen("List-Dropped")
                    .setScreenName(name)
                    .sendForPublication(getActivity(), publicationId);
        }
    }

    protected SectionList getSectionFeed() {
        return sectionList;
    }

    /**
     * Loads sub section list/ chips
     */
    protected void loadSubSection() {
        // Nothing is requested when no sub-section URL was passed, because readArguments defaults
        // it to "".
        if (!TextUtils.isEmpty(subSectionUrl)) {
            VolleyRequest<?> request = createSectionRequest(getSubSectionUrl());
            if (request != null) {
                dispatchRequest(request);
            }
        }
    }

    public void setAdFrequency(int frequency) {
        this.adFrequency = frequency;
    }

    /**
     * Creates the request for the sub section list
     *
     * @param url Sub section url
     * @return Request for the sub section list
     */
    public VolleyRequest<?> createSectionRequest(String url) {

        // This fragment acts as both the success and the error listener, so the SectionList result
        // reaches onResponseReceived and then updateSectionItems.
        return new JsonBodyModelRequest<>(SectionList.class, url, this, this);
    }

    public void setHeaderItem(NewsItem2 item) {
        this.headerItem = item;
    }

    /** {@inheritDoc} */
    @Override
    protected void onRequestError(int toLoadPage) {
        // Clears the shimmer row for the failed page and stops the swipe spinner.
        super.onRequestError(toLoadPage);
        if (loadMoreAdapter != null) {
            loadMoreAdapter.dismissPendingPosition(toLoadPage);
        }
        hideRefresh();
    }

    /**
     * Loads all pages
     *
     * @param refresh
     */
    protected void loadSection(boolean refresh) {
        if (getActivity() == null) {
            return;
        }
        // Without the URL config the master feed is loaded first. Its callback onSectionLoaded
        // calls this method again once urlConfig is set.
        if (urlConfig == null) {
            masterFeedManager.loadFeed(this);
        } else {
            if (canPaginate()) {
                // Worked cases: with currentPage -1, only page 0 is loaded and the refresh flag is
                // dropped. With pageCount 0, page 0 is reloaded with the flag. With pageCount 2,
                // pages 0, 1 and 2 are each requested.
                if (currentPage == -1) {
                    loadPageAt(0, false);
                } else if (pageCount == 0) {
                    loadPageAt(pageCount, refresh);
                } else {
                    // Once pages exist, a refresh reloads every page from 0 to pageCount so
                    // that no page keeps stale data.
                    for (int i = 0; i <= pageCount; i++) {
                        loadPageAt(i, refresh);
                    }
                }
                // Runs after the page requests are dispatched, not after they complete.
                onPostLoad();
                loadSubSection();
            }
        }
    }

    /**
     * Whether pages may be requested at all
     *
     * @return false if no page has to be loaded, true otherwise
     */
    protected boolean canPaginate() {
        return true;
    }

    /**
     * Sets the index of the last loaded page
     *
     * @param page
     */
    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    /**
     * A hook for any processing needed just after page loading starts
     */
    protected void onPostLoad() {
        // NO-OP
    }

    /**
     * Returns the page adapter at the given position, creating and adding it when missing
     *
     * @param pagePosition
     * @return
     */
    @SuppressWarnings("unchecked")
    protected ListAdapter<?> getOrCreateAdapter(int pagePosition) {
        // The page index is the child position inside mainAdapter. A new adapter is appended at
        // the end, so it lands at pagePosition only if every earlier page already has one. For
        // example, with one child, asking for page 3 puts the new adapter at position 1.
        ListAdapter<?> listAdapter;
        if (mainAdapter.getAdapterCount() > pagePosition) {
            listAdapter = (ListAdapter<?>) mainAdapter.getAdapterAt(pagePosition);
        } else {
            listAdapter = createItemAdapter();
            mainAdapter.addAdapter(listAdapter);
        }
        return listAdapter;
    }

    /**
     * Whether this is selected from MainHome section list or not
     *
     * @param fromMainHome True is yes false otherwise
     */
    public void setFromMainHome(boolean fromMainHome) {
        this.fromMainHome = fromMainHome;
    }

    /**
     * Resets all listers of views and adapters before a fragment going to detached
     */
    @Override
    public void resetState() {
        // Detaches listeners and the adapter before super runs. A fresh view pool keeps old view
        // holders from being reused, and pending pagination analytics are sent here.
        if (((ListHolder) getViewHolder()).swipeRefresh != null) {
            ((ListHolder) getViewHolder()).swipeRefresh.setOnRefreshListener(null);
        }
        getViewHolder().getRecyclerView().removeOnScrollListener(scrollListener);
        getViewHolder().getRecyclerView().setAdapter(null);
        getViewHolder().getRecyclerView().setRecycledViewPool(new RecyclerView.RecycledViewPool());
        sendPaginationAnalytics();
        super.resetState();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public AdController getAdManager() {
        return adManager;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public UrlConfig getUrlConfig() {
        return urlConfig;
    }

    /**
     * Shows progress view of page
     */
    protected void showProgress2() {
        // Holder and view may both be absent before the view exists or when the layout lacks a
        // progress bar.
        ListHolder holder = (ListHolder) getViewHolder();
        if (holder != null && holder.progressBar != null) {
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onLoadData() {
        // First load without the refresh flag; loadSection may still wait for the master feed
        // first.
        super.onLoadData();

        loadSection(false);
    }

    public LoadingAdapter getLoadMoreAdapter() {
        return loadMoreAdapter;
    }

    /**
     * Whether the content adapter is added to the list
     *
     * @return True to add the content adapter
     */
    protected boolean showsLoadMore() {
        return true;
    }

    protected LoadingAdapter getHeaderAdapter() {
        return null;
    }

    protected boolean showsAds() {
        return true;
    }

    protected List<List<NewsItem2>> getSections() {
        return this.sections;
    }

    // true when the response can't be handled: no activity or no request info
    protected boolean shouldIgnoreResponse(NetworkResponse result) {
        return getActivity() == null || result.rawResponse == null || result.rawResponse.request == null;
    }

    protected List<List<NewsItem2>> getSectionsList() {
        return sections;
    }

    /**
     * Hook called on every scroll event
     *
     * @param dx First value
     * @param dy Second value
     */
    protected void onScrollTrack(int dx, int dy) {
    }

    /**
     * Whether this section is of special type
     *
     * @return True / False
     */
    protected boolean isSpecialType() {
        // Only section types 24 and 25 count as special.
        return sectionType == 24 || sectionType == 25;
    }

    public MasterFeedManager getMasterFeedManager() {
        return masterFeedManager;
    }

    /** {@inheritDoc} */
    @Override
    protected VolleyRequest prepareRequest(VolleyRequest request) {
        RecyclerHolder lr = getViewHolder();
        if (lr != null) {
            // The full-page progress shows only while the page container has no items; later pages
            // rely on the shimmer row instead.
            updateProgress(getContentAdapter().getItemCount() <= 0);
        }
        // A request for an already-known page is replaced by a new request from loadPageAt, which
        // dispatches it itself and keeps the pull-to-refresh mode. Only pages beyond pageCount go
        // through super.
        if (pageCount >= request.getPage()) {
            return loadPageAt(request.getPage(), request.getRequestMode() == 1);
        }
        return super.prepareRequest(request);
    }

    /**
     * Binds content items to List
     *
     * @param index Current Index being loaded
     * @param items List of items to bind
     */
    @SuppressWarnings("unchecked")
    protected void bindItems(int index, List<NewsItem2> items) {
        // The page adapter is created on demand. Binding is skipped when the fragment has no
        // context.
        ListAdapter<?> adapter = getOrCreateAdapter(index);
        if (!(adapter instanceof ListAdapter) || getContext() == null) {
            return;
        }
        ((ListAdapter<NewsItem2>) adapter).setItems(getContext(), items);
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /** {@inheritDoc} */
    @Override
    protected void dispatchRequest(VolleyRequest volleyRequest) {
        // Only pages after the first are registered as pending rows in loadMoreAdapter. Page 0
        // relies on the progress view set in prepareRequest.
        if (volleyRequest.getPage() > 0) {
            this.loadMoreAdapter.addPendingPosition(volleyRequest.getPage());
        }
        super.dispatchRequest(volleyRequest);
    }

    public String getSectionAdCode() {
        return sectionAdCode;
    }

    public int getSectionType() {
        return sectionType;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean shouldHandleResponse(NetworkResponse result) {
        // The swipe spinner stops for every response before super decides whether to handle it.
        hideRefresh();
        return super.shouldHandleResponse(result);
    }

    /**
     * For items still to be loaded a shimmering layout
     *
     * @return Shimmering layout ids
     */
    protected int getShimmerLayout() {
        return R.layout.shimmer_item;
    }

    public String getSectionNameEng() {
        return sectionNameEng;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean hasPendingRequests(VolleyError error) {
        // Ignores the error itself. It is true when nothing is displayed yet: no recycler adapter,
        // an empty recycler adapter, or an empty page container. Callers use it to decide on a
        // full-screen error.
        return getRecyclerAdapter() == null || getRecyclerAdapter().getItemCount() == 0 || mainAdapter.getItemCount() == 0;
    }

    public String getSubSectionUrl() {
        return subSectionUrl;
    }

    /** {@inheritDoc} */
    @Override
    protected void showNetworkError() {

        // errorCode is still 0 unless onRequestFailed recorded a page-0 failure.
        ErrorTracker.showNetworkError(getActivity(), getViewHolder(), publicationId.languageId, errorCode);
    }

    /**
     * Returns the ad adapter that is put at the start of the list
     *
     * @return Ad adapter
     */
    public SingleItemAdapter getAdItemAdapter() {
        // Created once and then reused. The DFP flag picks AdItemAdapter with the middle layout;
        // otherwise AdListAdapter is used. Both take adManager, so this must run after
        // readArguments has created it.
        if (adItemAdapter == null) {
            if (AdViewHelper.dfpEnabled) {
                AdItemAdapter adAdapter = new AdItemAdapter(R.layout.detail_ad_dfp_middle, adManager);
                adAdapter.setPublicationId(publicationId);
                adAdapter.setRefreshOnResume(true);
                adItemAdapter = adAdapter;
            } else {
                adItemAdapter = new AdListAdapter(adManager);
            }
        }
        return adItemAdapter;
    }

    /** {@inheritDoc} */
    @Override
    public String getDownloadKey() {
        // Joined with no separator, for example "prefetch-" + plid + sectionId.
        return "prefetch-" + publicationId.plid + sectionId;
    }

    /**
     * Lazily created adapter that follows the connection state
     *
     * @return {@link OfflineNewsAdapter}
     */
    public OfflineNewsAdapter getOfflineAdapter() {
        // The subtitle state is set from the connection at creation time; onNetworkChanged keeps
        // it updated afterwards.
        if (offlineAdapter == null) {
            offlineAdapter = new OfflineNewsAdapter(getActivity(), publicationId);
            offlineAdapter.setShowSubtitle(isNetworkConnected());
        }
        return offlineAdapter;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: readArguments creates adManager and the section fields, and initAdapters
        // then needs them for the ad adapter.
        readArguments(getArguments());
        initAdapters();
        onSetup();
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        // adManager is nulled, so getAdManager returns null after destroy.
        adManager.destroy();
        adManager = null;
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        NetworkRecyclerAdapter adapter = getRecyclerAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            // Rebinds every existing row when the fragment becomes visible again.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
        super.onStart();
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        getAdManager().pause();
        // Turning deferred mode off mirrors setResumed, which turns it on while resumed.
        if (adManager != null) {
            adManager.setDeferredMode(false);
        }
        super.onStop();
        if (!listEventSent) {
            sendListDropped();
        }
        // Cleared on every stop, so it has to be set again after the next start.
        dataLoaded = false;
    }

    public Uri getSectionUri() {
        return sectionUrl;
    }

    /** {@inheritDoc} */
    @Override
    protected void onResponseReceived(NetworkResponse result, Object data) {
        // Responses without an activity or request info are dropped before any processing.
        if (shouldIgnoreResponse(result)) {
            return;
        }
        updateSectionItems(data);
        showArticleDetails(data);
        // The launch-speed response is recorded only when the fragment was opened with the
        // homeAppLaunchSend argument.
        if (homeAppLaunchSent) {
            final AppComponent c = (AppComponent) ServiceLocator.get(getActivity());
            c.getLaunchSpeedManager().recordLaunchResponse(getActivity(), result);
        }
        super.onResponseReceived(result, data);
    }

    /**
     * Called before setup of views
     */
    protected void onSetup() {
        // NO-OP
    }

    /** {@inheritDoc} */
    @Override
    public AdItem getAdSection() {
        // During readArguments adManager is still null on the first call, so the base ad section
        // is used to create it.
        if (adManager == null) {
            return super.getAdSection();
        }
        return adManager.getAdItem();
    }

    /** {@inheritDoc} */
    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        if (adManager != null) {
            // Deferred mode follows the resumed state.
            adManager.setDeferredMode(resumed);
        }
        if (resumed && getActivity() != null) {
            ActivityStateManager.getInstance(getActivity()).notifyAdResumed();
            InterstitialAdManager.triggerAdCheck(getActivity(), sectionNameEng);

            // An error kept while the fragment was hidden gets another chance to be reported once
            // it is visible.
            if (lastError != null) {
                handleLoadError(lastError);
            }

        } else {
            // Also reached when resumed is true but the activity is gone.
            dataLoaded = false;
        }
    }

    public boolean isFromMainHome() {
        return fromMainHome;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean hasBackStack() {
        // FragmentHelper gets the first chance to handle back before the base check.
        return FragmentHelper.handleBack(this) || super.hasBackStack();
    }

    @Override
    public void onRootFeedError(VolleyError error) {
        // A master-feed failure shows the error screen only when no items are displayed.
        if (!hasPendingRequests(error)) {
            return;
        }
        showNetworkError();
    }

    /** {@inheritDoc} */
    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        // Setting urlConfig ends the wait in loadSection, so the call below it proceeds to page
        // requests.
        urlConfig = appConfig.getUrls();
        sectionKey = appConfig.getAppList().getLanguageNameEng();
        // hasHeaderAd keeps its previous value when the config has no publication-specific part.
        if (appConfig.getPubSpecific() != null) {
            hasHeaderAd = appConfig.getPubSpecific().getAtfMrecEnabled();
        }
        sectionList = appConfig.getSectionAll();
        loadMrecAd();
        loadSection(false);

    }

    protected void scrollToPage(final int targetPosition) {
        if (getViewHolder() != null && getViewHolder().getRecyclerView() != null) {

            // Animations are removed so the jump is immediate; restoreScroll puts the default
            // animator back.
            getViewHolder().getRecyclerView().setItemAnimator(null);
            if (getViewHolder().getRecyclerView().isComputingLayout()) {
                // Scrolling during a layout pass is deferred by 1000 ms and then retried through
                // restoreScroll.
                getHandler().postDelayed(() -> restoreScroll(targetPosition), 1000);
            } else {
                getViewHolder().getRecyclerView().getLayoutManager().scrollToPosition(targetPosition);
            }
        }
    }

    /**
     * Screen path override; when empty the path from the arguments is used
     *
     * @return Partial or full URL
     */
    protected String getCustomScreenPath() {
        return null;
    }

    protected void onAddAdapters(BaseDetailAdapter adapter) {
        // no-op
    }

    /**
     * Holds the list screen's optional views. Any of them is null when the layout lacks its id,
     * which is why callers check for null.
     */
    public static abstract class ListHolder extends RecyclerHolder {
        public final View              progressBar;
        public final SwipeRefreshLayout  swipeRefresh;
        public final SectionChipView    sectionChips;
        public final StickyAdView       stickyAdView;

        public ListHolder(View view, int loadingID) {
            super(view, loadingID);
            progressBar = view.findViewById(R.id.progressbar);
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
            sectionChips = view.findViewById(R.id.sectionChipView);
            stickyAdView = (StickyAdView) view.findViewById(R.id.stickyAdView);
        }
    }

    protected boolean isAdsEnabled() {
        return false;
    }

    @Override
    protected RecyclerHolder createViewHolder(View view) {
        return null;
    }

    @Override
    protected void bindViewHolder(RecyclerHolder holder, Bundle savedState) {
        // Resumes ads, routes ad events to the sticky ad view, and attaches the refresh, chip and
        // scroll listeners. resetState removes the scroll listener and the refresh listener again.
        super.bindViewHolder(holder, savedState);
        getAdManager().resume();
        ListHolder lHolder = (ListHolder) holder;
        if (adItemAdapter != null) {
            if (adItemAdapter instanceof AdListAdapter) {
                ((AdListAdapter) adItemAdapter).setViewListener(lHolder.stickyAdView);
            } else if (adItemAdapter instanceof AdItemAdapter) {
                ((AdItemAdapter) adItemAdapter).setPublicationId(publicationId);
                ((AdItemAdapter) adItemAdapter).setAdEventListener(lHolder.stickyAdView);
                ((AdItemAdapter) adItemAdapter).setRefreshOnResume(true);
            }
        }
        if (lHolder.swipeRefresh != null) {
            lHolder.swipeRefresh.setOnRefreshListener(this);
        }
        updateProgress(getContentAdapter().getItemCount() <= 0);

        // Chips are wired only when a sub-section URL was passed.
        if (lHolder.sectionChips != null && !TextUtils.isEmpty(subSectionUrl)) {
            lHolder.sectionChips.setupRecycler(publicationId, this);
        }
        holder.getRecyclerView().addOnScrollListener(scrollListener);
    }

    protected void createAdapters() {
        sections = new ArrayList<>(10);
        mainAdapter = new BaseDetailAdapter();
        // Tapping the failed-load row flushes the pending requests to retry them.
        loadMoreAdapter = new LoadingAdapter(getShimmerLayout(), R.layout.item_load_more_failed, () -> flushPendingRequests());
        contentAdapter = new BaseDetailAdapter();
    }

    protected void readArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        // A null bundle returns early and leaves every field, including adManager and
        // masterFeedManager, unset.
        homeAppLaunchSent = arguments.getBoolean("homeAppLaunchSend", false);
        // A missing URL is parsed from "".
        sectionUrl = Uri.parse(arguments.getString("sectionUrl", ""));
        subSectionUrl = arguments.getString("subSectionUrl", "");
        sectionType = arguments.getInt("sectionType");
        sectionName = arguments.getString("sectionName");
        sectionNameEng = arguments.getString("sectionNameEng");
        sectionId = arguments.getString("sectionID");
        sectionAdCode = arguments.getString("sectionAdCde");
        // Defaults to true, so a fragment opened without the flag is treated as coming from the
        // home list.
        fromMainHome = arguments.getBoolean("isFromMainHome", true);
        sendAnalyticsForCtn = arguments.getBoolean("send_analytics_for_ctn", false);
        section = AppUtils.createItemFromJson(arguments.getString("sectionObject"));
        this.childFragmentManager = getChildFragmentManager();
        // getAdSection falls back to super here because adManager is not yet assigned on the first
        // call.
        adManager = AdsManager.getInstance(getActivity()).createAdLayout(getActivity(), publicationId, getAdSection());
        adManager.applyConfig(section);
        adManager.setBlockName("articlelist");
        masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        // Launch timing is recorded with a null response so the launch measurement still completes
        // on failure.
        if (homeAppLaunchSent && getActivity() != null) {
            final AppComponent appComponent = (AppComponent) ServiceLocator.get(getActivity());
            appComponent.getLaunchSpeedManager().recordLaunchResponse(getActivity(), null);
        }

        hideRefresh();
        hideProgress();
        // A full-screen error is shown only for a failed page 0 while nothing is displayed;
        // failures on later pages rely on the load-more row.
        if (error.getRawResponse() != null && error.getRawResponse().request != null
                && error.getRawResponse().request.getPage() == 0 && hasPendingRequests(error)) {
            errorCode = ErrorTracker.getErrorType(error);
            showNetworkError();
        }

        if (error.getRawResponse() != null && error.getRawResponse().request != null) {
            // The failed page's pending row is removed here, whereas updatePagination dismisses it
            // after a successful response.
            loadMoreAdapter.removePendingPosition(error.getRawResponse().request.getPage());
        }
        handleLoadError(error);
    }

    protected void updatePagination(NetworkResponse result, Object data) {

        // The spinner stops for pull-to-refresh requests and for network responses; a cached
        // response to a normal request leaves it running.
        if (result.rawResponse.request.getRequestMode() == 1 || !(result.rawResponse.isFromCache())) {
            hideRefresh();
        }

        loadMoreAdapter.dismissPendingPosition(result.rawResponse.request.getPage());
    }

    @Override
    protected int getNavigationIcon() {
        return WidgetDrawables.getBackArrowIcon(getActivity());
    }

    protected void updatePageState(NetworkResponse result, PagedResponse resultData) {
        // PagedFeedFragment subclasses keep their own currentPage and lastPage; only hasMore and
        // the header are set for them.
        boolean specialFeed = isSpecialFeed();
        hasMore = resultData.getPageCount();
        int toLoadPage = result.rawResponse.request.getPage();
        if (!specialFeed) {
            // For example, a page index of 5 gives lastPage 4.
            lastPage = resultData.getPageIndex() - 1;
            // currentPage only grows, so reloading page 0 after page 3 leaves it at 3.
            if (currentPage < toLoadPage) {
                currentPage = toLoadPage;
            }
        }
        // Only the first page of a FeedResponse supplies the header item that onItemClick may
        // insert into the detail list.
        if (toLoadPage == 0 && resultData instanceof FeedResponse) {
            setHeaderItem(resultData.getDisplayInfo());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onNetworkChanged(NetworkInfo networkInfo, boolean connected) {
        super.onNetworkChanged(networkInfo, connected);
        getOfflineAdapter().setShowSubtitle(connected);
    }

    /**
     * Hide progress Section of the screen
     */
    protected void hideProgress() {
        ListHolder holder = (ListHolder) getViewHolder();
        if (holder != null && holder.progressBar != null) {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hide refresh progress bar for a page
     */
    protected void hideRefresh() {
        ListHolder holder = (ListHolder) getViewHolder();
        if (holder != null && holder.swipeRefresh != null) {
            holder.swipeRefresh.setRefreshing(false);
        }
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder viewHolder, View view, RecyclerView recycler) {
        NetworkRecyclerAdapter adapter = (NetworkRecyclerAdapter) recycler.getAdapter();
        Object item = adapter.getItem(position);

        if (item instanceof SectionItem) {
            SectionItem section = (SectionItem) item;
            // Tapping a chip that is already selected does nothing.
            if (!section.isSectionChipSelected()) {
                String title = getSectionLabel();
                if (TextUtils.isEmpty(title)) {
                    title = section.getDisplayName();
                }
                section.setEnabledFlag(true);
                // The ad section is copied before the chip's data is added, so this fragment's own
                // ad section is unchanged.
                AdItem adItem = AdItem.copyOf(getAdSection());
                adItem.addFromItem(section);
                NavigationHelper.openSectionByType(getActivity(), null, section, sectionAdCode, null, publicationId, title, adItem, "webviewother");
            }
            return;
        } else {
            NewsItem2 newsItem = (NewsItem2) item;
            NewsItem2 clickedItem = null;

            clickedItem = (NewsItem2) adapter.getItem(position);

            if (newsItem != null && !(newsItem instanceof FeedItem)
                    && newsItem.getType() != 33
                    && newsItem.getType() != 34
                    && newsItem.getType() != 32
                    && newsItem.getType() != 1
                    && newsItem.getType() != 23
                    && newsItem.getType() != 35

            ) {
                if (newsItem.getType() == 31) {
                    // Only newsItem is swapped for the cached copy; clickedItem keeps the
                    // adapter's instance for the lookup in the page lists below.
                    newsItem = ArticleCache.getCached(getActivity(), newsItem);
                }

                // Override items with a deep link, except type 20, leave through cross navigation
                // instead of opening the detail pager.
                if (!TextUtils.isEmpty(newsItem.getDeepLink()) && newsItem.isOverride() && newsItem.getType() != 20) {
                    if (newsItem.getType() == 41 || newsItem.getType() == 41) {
                        NavigationHelper.sendBannerTapEvent(getActivity(), newsItem.getTitle(), sectionNameEng);
                    }
                    NavigationHelper.sendCrossNavigation(getActivity(), newsItem, sectionName);
                    return;
                } else {

                    if (newsItem.getType() == 20) {
                        ((FeedItem) newsItem).getVideoDataItems().setStatus(0);
                    }
                    ReadManager.getInstance(getActivity()).markRead(newsItem.getUID());

                    List<NewsItem2> all = new ArrayList<>();
                    // Falls back to the adapter position when no page list contains the clicked
                    // item.
                    int index = position;
                    NewsItem2 header = NavigationHelper.isNewItemOnline(getActivity(), newsItem, headerItem) ? headerItem : null;
                    try {
                        int itemCount = 0;
                        for (List<NewsItem2> sectionItems : getSections()) {
                            if (sectionItems.contains(clickedItem)) {
                                // Worked example: with pages of 10 and 8 items, the third item of
                                // the second page gives index 2 + 10 = 12. itemCount sums only the
                                // pages before the one holding the item.
                                index = sectionItems.indexOf(clickedItem) + itemCount;
                            } else {
                                itemCount += sectionItems.size();
                            }
                            all.addAll(sectionItems);
                        }
                        // The header goes right after the clicked item, and only when that slot
                        // lies inside or at the end of the flat list.
                        if (header != null && (index + 1) > 0 && (index + 1) <= all.size()) {
                            all.add(index + 1, header);
                        }

                        // Ads are placed after the clicked item, so the items before it keep their
                        // positions.
                        insertAds(getActivity(), all, index);

                    } catch (Exception e) {
                        AppLogger.printException(e);
                    }

                    SectionItem item2 = null;
                    try {
                        item2 = SectionItem.class.newInstance();
                        // Without a section object, a section is built from the name, English name
                        // and id arguments; otherwise it is copied from the section's JSON.
                        // Failures are logged.
                        if (section == null) {
                            item2.setName(sectionName);
                            item2.setSectionNameEnglish(sectionNameEng);
                            item2.setUid(sectionId);
                            item2.parseJson(item2.toString());
                        } else {
                            item2.parseJson(section.getJson());
                        }
                    } catch (Exception e) {
                        AppLogger.printException(e);
                    }

                    DetailSection selected = null;
                    if (item2 != null) {
                        selected = new DetailSection(item2);
                    } else {
                        selected = new DetailSection(null);
                    }
                    List<DetailSection> sections = new LinkedList<>();
                    List<List<NewsItem2>> sectionItems = new ArrayList<>();
                    selected.setItemLists((List) sectionItems);
                    sectionItems.add(all);

                    // Opened from home with a section list: one pager section is built for each
                    // selected section id that exists in the map and passes shouldShowSection. The
                    // current section reuses selected.
                    if (fromMainHome && sectionList != null) {
                        LinkedHashMap<String, SectionItem> itemMap = sectionList.getItemMap();
                        for (String sectionId : RecommendSections.getInstance(getActivity()).getSelectedSectionIds(getActivity())) {
                            if (!TextUtils.isEmpty(sectionId) && itemMap.containsKey(sectionId)) {
                                SectionItem element = itemMap.get(sectionId);
                                if (NavigationHelper.shouldShowSection(element, isAdsEnabled())) {
                                    if (item2.getUid().equals(element.getUid())) {
                                        // index is increased by the number of sections placed
                                        // before the current one. For example, when two sections
                                        // come first, index grows by 2.
                                        index += sections.size(); // from previous sections
                                        sections.add(selected);
                                    } else {
                                        DetailSection section = new DetailSection(element);
                                        sections.add(section);
                                        element.getType();
                                    }
                                }
                            }
                        }
                    }

                    // Falls back to the current section alone when no home section matched.
                    if (sections.size() == 0) {
                        sections.add(selected);
                    }
                    Bundle bundle = BundleBuilder.pageBundle(index, sectionId, sectionAdCode);
                    bundle.putString("screenPath", getScreenPath());

                    bundle = BundleBuilder.putAdSection(BundleBuilder.putEdition(bundle, publicationId), getAdSection());

                    bundle.putString("category_name", "InlineVideos");
                    bundle.putString("video_source", "InlineVideos");
                    bundle.putString("video_event_label", "InlineVideos");

                    bundle.putString("sectionObject", item2.toString());
                    bundle.putBoolean("is_from_search", fromSearch);
                    bundle.putString("sectionNameEng", sectionNameEng);
                    bundle.putString("sectionAdID", item2.getAdCategoryField());
                    bundle.putString("args_key_widget_type", "");

                    openContentActivity(bundle, sections);
                }
            }
        }
    }

    /**
     * Opens the activity based on content
     *
     * @param bundle Information about the section
     * @param all List of sections
     */
    private void openContentActivity(Bundle bundle, List<DetailSection> all) {

        // The section list is not put into the bundle. FloatingArgs.store returns an index, and
        // only that index is handed to the activity.
        int index = FloatingArgs.store(all);

        bundle.putString("section_name_for_ads_webviews", "webviewother");

        FragmentContentActivity
                .start(getActivity(), bundle, "news_detail_content", index);
    }

    /** {@inheritDoc} */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    /**
     * Adds all view adapters to the {@link BaseDetailAdapter} class so that all views are added to
     * {@link RecyclerView} in correct order
     *
     * @param adapter Adapter to add all adapters to
     */
    protected void addAdapters(BaseDetailAdapter adapter) {
        // ad
        if (showsAds()) {
            // Placed at position 0, so the ad stays first even if adapters were added earlier.
            adapter.addAdapterAt(0, getAdItemAdapter());
        }

        // header item
        if (getHeaderAdapter() != null) {
            adapter.addAdapter(getHeaderAdapter());
        }

        // content list
        if (showsLoadMore()) {
            // The hook runs just before the page container, so anything it adds sits between the
            // header and the pages.
            onAddAdapters(adapter);
            adapter.addAdapter(getContentAdapter());
        }

        // loading state
        adapter.addAdapter(loadMoreAdapter);
    }

    /**
     * Returns the per-page container mainAdapter, not the outer contentAdapter field.
     */
    public BaseDetailAdapter getContentAdapter() {
        return this.mainAdapter;
    }

}
