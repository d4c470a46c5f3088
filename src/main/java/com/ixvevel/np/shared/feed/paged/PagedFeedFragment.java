/*
 * Abstract list fragment that loads a feed page by page with PageModelRequest, where each
 * request's refresh code (stored as its section index) decides its ad, paging and slot options in
 * createRequestPage. readArguments resets the counters, and onSetup reads the per-slot counters
 * from ViewTracker and the mapping and city code from prefs. loadSection then goes through
 * refreshFeed to restore a saved position, force a refresh or load page 1. In onResponseReceived,
 * refresh-code-3 requests (the only code here that sets skipAds) insert a new section at the front
 * of pageSections and replace the adapter at index 0 of sectionAdapter. All other responses fill
 * or append sections in the base list. loadedPageIds, lastPageId and the feedStore counters tie
 * requests, pagination and failures together.
 */
package com.ixvevel.np.shared.feed.paged;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.request.PageModelRequest;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.PagedResponse;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.ViewTracker;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PagedFeedFragment extends BaseListFragment {

    private static final String ARG_FEED_SLOT_ID = "feed_slotid";
    protected static final String PREFERENCE_PERSONALIZED_MAPPING = "personalized_feed_mapping";
    private static final String KEY_CITY_CODE = "pref_city_code";
    /**
     * Pages already fetched by skip-ads requests, recorded in updatePagination. loadNextPage jumps
     * over them. The set is created in readArguments and cleared in onDestroy.
     */
    private Set<Integer> loadedPageIds;
    /**
     * Page of the last dispatched PageModelRequest. onRequestFailed resets it to -1 when that page
     * fails.
     */
    private int lastPageId = 0;

    /**
     * Comes from the arguments, defaulting to -1. It keys every ViewTracker call, forms part of
     * the cache key prefix and is sent as the request timestamp.
     */
    private long feedSlotId = -1;

    /**
     * The API mapping Id.
     */
    private String personalizedMapping;

    /**
     * The api user city code.
     */
    private String cityCode;

    /**
     * Sent as the request section only when the app is not native.
     */
    private String likeParamName;

    /**
     * Sections from skip-ads responses, newest first. getSections lists them ahead of the base
     * sections.
     */
    private List<List<NewsItem2>> pageSections;
    /**
     * Grows by one each time a refresh-code 0 or 1 response advances currentPage. It becomes the
     * page size for refresh codes outside 0 to 3.
     */
    private int newItemCount = 0;

    /**
     * Its index 0 always holds the adapter of the most recent skip-ads page.
     */
    private BaseDetailAdapter sectionAdapter;

    /**
     * Sent as the page size for refresh codes 0 to 3. It grows by one for each distinct skip-ads
     * page recorded.
     */
    private int pageSize = 1000;

    private String cacheKeyPrefix;

    /**
     * Set in onSetup from ViewTracker. While it is true, refreshFeed restores instead of loading.
     * It is cleared when a response arrives for an adsEnabled request, and only refresh code 2
     * sets that flag.
     */
    private boolean restoreTopPending;

    /**
     * Always 1 after onSetup.
     */
    private int savedTopIndex;

    /**
     * Stored count for this slot, read in onSetup. newPageRequest compares it with the page, and
     * the default refresh code treats -1 as having no stored state.
     */
    private int feedMode = -1;

    private ViewTracker feedStore;

    @Override
    protected boolean isAdsEnabled() {
        return true;
    }

    private void onRefreshDone() {
    }

    private void enableItemAnimatorDelayed() {
        // Puts the default animator back two seconds later. It pairs with disableItemAnimator in
        // the default refresh branch.
        getHandler().postDelayed(this::enableItemAnimator, 2000);
    }

    private PageModelRequest<?> newPageRequest(final int page) {
        // Returns null when the fragment is not ready. Every caller passes that null on, and it
        // ends up ignored in dispatchRequest.
        if (isNotReady()) {
            return null;
        }

        String key = buildCacheKey(page);
        PageModelRequest<FeedResponse> request = new PageModelRequest<FeedResponse>(FeedResponse.class, key, this, this) {
            @Override
            protected FeedResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                FeedResponse response = super.newModelInstance();
                response.setDataSource(getUrlConfig());
                response.setAutoPlay(true);
                if (page == 1) {
                    response.collectAds(section);
                }
                return response;
            }
        };

        request.setPage(page);
        request.setTimestamp(feedSlotId);
        request.setSourceUrl(cityCode);
        if (!AppUtils.isAppNative(getActivity())) {
            request.setTitle(personalizedMapping);
            request.setSection(likeParamName);
        }
        // Pages beyond the stored count use mode 5 and the rest use mode 4. For example, feedMode
        // -1 with page 1 gives 5, and feedMode 3 with page 2 gives 4. createRequestPage then
        // overrides this with mode 1 for refresh codes 0, 2 and 3.
        if (feedMode < page) {
            request.setRequestMode(5);
        } else {
            request.setRequestMode(4);
        }

        return request;
    }

    /**
     * A null request dispatches nothing and is returned as null.
     */
    private VolleyRequest<?> loadPage(int page, int refresh) {
        VolleyRequest<?> request = createRequestPage(page, refresh);
        if (request != null) {
            dispatchPageResult(request);
        }
        return request;
    }

    /**
     * Runs from the AdsManager callback registered in onLoadData, so the base load waits until
     * that callback fires.
     */
    private void onRefreshFinished() {
        super.onLoadData();

        if (!restoreTopPending)
            onRefreshDone();
    }


    /**
     * section is the refresh code. Codes other than 0 and 1 always bump lastPage. Codes 0 and 1
     * count only when the page moves forward: with currentPage 1, page 2 sets currentPage to 2 and
     * bumps lastPage and newItemCount, while a repeated page 2 changes nothing.
     */
    private void updatePageCounters(int section, int page) {
        if (section != 0 && section != 1) {
            lastPage++;
        } else if (currentPage < page) {
            currentPage = page;
            lastPage++;
            newItemCount++;
        }
    }

    private void enableItemAnimator() {
        if (getViewHolder() != null && getViewHolder().getRecyclerView() != null) {
            getViewHolder().getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        }
    }

    private void disableItemAnimator() {
        if (getViewHolder() != null && getViewHolder().getRecyclerView() != null) {
            getViewHolder().getRecyclerView().setItemAnimator(null);
        }
    }

    private void restoreTopPage(int count) {
        AppLogger.debug("CPStack", "restoreTopPage:" + count + " type: 2");

        // Refresh code 2 marks this as the restore request whose response clears
        // restoreTopPending. A null request is passed on and ignored.
        VolleyRequest<?> request = createRequestPage(count, 2);

        dispatchPageResult(request);
    }

    private void dispatchPageResult(VolleyRequest request) {
        if (request instanceof PageModelRequest) {
            PageModelRequest<?> pageRequest = (PageModelRequest<?>) request;
            // Records the page as counter C for every refresh code except 2 and 3.
            if (pageRequest.getSectionIndex() != 2 && pageRequest.getSectionIndex() != 3) {
                int pageId = pageRequest.getPage();

                feedStore.setCounterC(feedSlotId, pageId);
            }

        }
        dispatchRequest(request);
    }

    private VolleyRequest<?> loadNextPage(int page, boolean loadMore, int refresh) {
        // Skips pages that a refresh already loaded, bumping currentPage once per skip. Example:
        // with loadedPageIds {2, 3}, a call for page 2 adds 2 to currentPage, sets pageCount to 4
        // and loads page 4.
        if (loadedPageIds.contains(page)) {
            currentPage++;
            return loadNextPage(page + 1, loadMore, refresh);
        }
        pageCount = page;
        return loadPage(page, refresh);
    }

    private void refreshFeed(boolean forceRefresh) {

        // Without a URL config, the master feed is loaded with this fragment passed as the
        // callback, and no page is requested yet.
        if (urlConfig == null) {
            getMasterFeedManager().loadFeed(this);
        } else {
            // Priority order: a pending restore first, then a forced refresh with code 3, then
            // page 1 with code 1, but only when nothing has loaded yet. loadSubSection runs in
            // every case that has a config.
            if (restoreTopPending) {
                restoreTopPage(savedTopIndex);
            } else if (forceRefresh) {
                feedStore.getCount(feedSlotId);
                dispatchPageResult(createRequestPage(1, 3));
            } else if (currentPage == 0) {
                loadPage(1, 1);
            }
            loadSubSection();
        }
    }

    @Override
    protected void onAddAdapters(BaseDetailAdapter adapter) {
        // sectionAdapter must already exist, which createAdapters ensures.
        adapter.addAdapter(sectionAdapter);
    }

    @Override
    protected VolleyRequest<?> loadPageAt(int page, boolean loadMore) {
        // Ordinary paging from the base class always uses refresh code 0.
        return loadNextPage(page, loadMore, 0);
    }

    @Override
    protected void onRequestError(int error) {
        super.onRequestError(error);
        hideRefresh();
    }

    @Override
    protected void loadSection(boolean forceRefresh) {
        // Does nothing when detached. It also does nothing past page 1 unless forced; for example,
        // currentPage 2 without force returns here.
        if (getActivity() == null || (currentPage > 1 && !forceRefresh)) {
            return;
        }

        refreshFeed(forceRefresh);
    }

    @Override
    protected void onLoadData() {
        AdsManager.getInstance(getActivity()).addCallback(true, this::onRefreshFinished);
    }

    @Override
    protected List<List<NewsItem2>> getSections() {
        List<List<NewsItem2>> sections = new ArrayList<>();
        sections.addAll(pageSections);
        sections.addAll(super.getSections());
        return sections;
    }

    @Override
    protected void dispatchRequest(VolleyRequest request) {
        // The base dispatch always happens for a non-null request. A page equal to the previous
        // one only hides the refresh indicator and leaves lastPageId unchanged.
        if (request != null) {
            super.dispatchRequest(request);
            if (request instanceof PageModelRequest) {
                int page = ((PageModelRequest<?>) request).getPage();
                if (lastPageId == page) {
                    hideRefresh();
                    return;
                }
                lastPageId = page;
            }
        }
    }

    protected PageModelRequest<?> createRequestPage(int page, int refresh) {
        PageModelRequest<?> request = newPageRequest(page);

        AppLogger.debug("CPStack", "createRequestPage:" + page + " refresh:" + refresh);

        if (request != null) {

            // The refresh code is stored as the section index. updatePageCounters,
            // dispatchPageResult and updatePagination read it back later.
            request.setSectionIndex(refresh);

            request.setAdSlot(feedStore.getLastUrl());
            // Code 0 is paging, 1 is first load, 3 is forced refresh with skipAds and hasMore set,
            // and 2 is restore with adsEnabled. Code 1 keeps the mode 4 or 5 chosen in
            // newPageRequest.
            switch (refresh) {

                case 0:
                    request.setSkipAds(false);
                    request.setHasMore(false);
                    request.setSlotCount(0);
                    request.setPageSize(pageSize);
                    request.setRequestMode(1);
                    break;
                case 1:
                    request.setSkipAds(false);
                    request.setHasMore(false);
                    request.setSlotCount(1);
                    request.setPageSize(pageSize);
                    request.setTrackingEnabled(true);
                    break;
                case 3:
                    request.setSkipAds(true);
                    request.setHasMore(true);
                    request.setSlotCount(3);
                    request.setPageSize(pageSize);
                    request.setTrackingEnabled(true);
                    request.setRequestMode(1);
                    break;

                case 2:
                    request.setSkipAds(false);
                    request.setHasMore(false);
                    request.setAdsEnabled(true);
                    request.setSlotCount(2);
                    request.setPageSize(pageSize);
                    request.setTrackingEnabled(true);
                    request.setRequestMode(1);
                    break;

                default:
                    // Any other code uses newItemCount as the page size. Page 1 gets slot count 1
                    // and animations turned off only when feedMode is still -1.
                    request.setPageSize(newItemCount);
                    if (page == 1) {
                        if (feedMode == -1) {
                            disableItemAnimator();
                            request.setSlotCount(1);
                        } else {
                            request.setSlotCount(0);
                        }
                    } else {
                        request.setSlotCount(0);
                    }
                    break;
            }


        }
        return request;
    }

    protected String buildCacheKey(int page) {
        // Example: slot 7, mapping "m" and page 2 give "ctn/7/m/2". A null mapping is concatenated
        // as the text "null".
        return cacheKeyPrefix + personalizedMapping + "/" + page;
    }

    @Override
    protected void updatePagination(NetworkResponse response, Object data) {
        // Assumes every response came from a PageModelRequest. Each skip-ads page is recorded
        // once, so two refreshes of page 1 raise pageSize from 1000 to 1001 only.
        PageModelRequest<?> request = (PageModelRequest<?>) response.rawResponse.request;
        int page = request.getPage();
        updatePageCounters(request.getSectionIndex(), page);
        if (request.getSkipAds() && !loadedPageIds.contains(page)) {
            loadedPageIds.add(page);
            pageSize++;
        }
        super.updatePagination(response, data);

    }

    @Override
    protected void bindViewHolder(RecyclerFragment.RecyclerHolder holder, Bundle args) {
        super.bindViewHolder(holder, args);
    }

    @Override
    protected void createAdapters() {
        super.createAdapters();
        // sectionAdapter is created here because onAddAdapters adds it to the detail adapter.
        pageSections = new ArrayList<>(10);
        sectionAdapter = new BaseDetailAdapter();

    }

    @Override
    protected void readArguments(Bundle arg) {
        super.readArguments(arg);
        feedSlotId = arg.getLong(ARG_FEED_SLOT_ID, -1);
        // Example: slot 7 gives the prefix "ctn/7/".
        cacheKeyPrefix = "ctn/" + feedSlotId + "/";
        likeParamName = getString(R.string.ctn_photogallery_like_param);

        // Counters are reset on every argument read, so paging restarts from nothing.
        currentPage = 0;
        lastPage = 1;
        hasMore = 0;
        loadedPageIds = new HashSet<>();

    }

    @Override
    protected void onSetup() {
        super.onSetup();

        // feedStore must be set before any request is built, because createRequestPage and
        // dispatchPageResult both use it.
        feedStore = ViewTracker.getInstance(getActivity());

        feedMode = feedStore.getCount(feedSlotId);

        // Stored counts for this slot switch the first load into restore mode.
        restoreTopPending = feedStore.hasCounts(feedSlotId);

        savedTopIndex = feedStore.getDepth(feedSlotId);
        personalizedMapping = PrefsHelper.getString(getActivity(), PREFERENCE_PERSONALIZED_MAPPING);
        cityCode = PrefsHelper.getString(getActivity(), KEY_CITY_CODE);
        // restoring always starts from the first page
        savedTopIndex = 1;
    }

    @Override
    protected void onRequestFailed(VolleyError e) {
        super.onRequestFailed(e);
        if (e.getRawResponse() != null && e.getRawResponse().request != null) {
            // The logged page number is the request's sequence.
            int responseCode = e.getRawResponse().request.getSequence();
            String err = e.getMessage();

            if (!TextUtils.isEmpty(err)) {
                AppLogger.debug("CPStack", "page: " + responseCode
                        + "handleErrorResponse: " + err);
            }
        }

        Map<String, String> stopRequests = e.getRawResponse() != null ? e.getRawResponse().headers : null;
        // A stop_requests header on a request without skipAds sets lastPage to 0. Every other
        // failure, including one with no raw response, steps pageCount back by one.
        if (stopRequests != null && stopRequests.containsKey("stop_requests")
                && !((PageModelRequest<?>) e.getRawResponse().request).getSkipAds()) {
            lastPage = 0;
        } else {
            pageCount--;
        }
        VolleyRequest<?> request = e.getRawResponse() != null ? e.getRawResponse().request : null;
        // Clearing lastPageId lets the next dispatch of the failed page be treated as new.
        if (request instanceof PageModelRequest
                && lastPageId == ((PageModelRequest<?>) request).getPage()) {
            lastPageId = -1;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.debug("CPStack", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Assumes readArguments has already created the set.
        loadedPageIds.clear();
        super.onDestroy();
    }

    @Override
    protected void onResponseReceived(NetworkResponse r, Object data) {
        // Responses rejected by shouldIgnoreResponse leave pagination and the sections untouched.
        if (shouldIgnoreResponse(r)) {
            return;
        }
        updatePagination(r, data);
        PageModelRequest<?> request = (PageModelRequest<?>) r.rawResponse.request;
        // The section slot comes from the request's sequence, not from its refresh code.
        int sectionIndex = request.getSequence();
        int page = request.getPage();

        if (data instanceof PagedResponse) {

            PagedResponse response = (PagedResponse) data;
            updatePageState(r, response);
            // A mode 5 response in slot 0 turns animations back on after the delay.
            if (sectionIndex == 0 && request.getRequestMode() == 5) {
                enableItemAnimatorDelayed();
            }
            List<NewsItem2> sectionItems = (List<NewsItem2>) response.getItems();
            List<NewsItem2> sectionList;
            // Skip-ads pages get a new list at the front of pageSections. Other pages reuse the
            // list at their slot or append a new one; for example, with one list and sequence 3,
            // the new list lands at index 1.
            if (request.getSkipAds()) {

                sectionList = new ArrayList<>(sectionItems.size());
                pageSections.add(0, sectionList);

            } else {
                if (getSectionsList().size() > sectionIndex) {
                    sectionList = getSectionsList().get(sectionIndex);
                } else {
                    sectionList = new ArrayList<>(sectionItems.size());
                    getSectionsList().add(sectionList);
                }
            }
            sectionList.clear();
            for (NewsItem2 item : sectionItems) {

                // Only renderable items are kept in the section list.
                if (isRenderableItem(item)) {
                    sectionList.add(item);
                }
            }
            addItems(sectionList, true);
            if (request.getSkipAds()) {
                // The first kept item is logged when the response has at least one renderable item.
                if (!sectionList.isEmpty()) {
                    AppLogger.debug("CPStack_Rfsh", sectionList.get(0).getTitle().toString());
                }
                feedStore.setCounterD(feedSlotId, page);
                ListAdapter itemAdapter = createItemAdapter();
                itemAdapter.replaceAll(sectionItems);
                // Replaces the adapter at index 0 so the latest refreshed page sits first.
                sectionAdapter.removeAdapterAt(0); sectionAdapter.addAdapterAt(0, itemAdapter);
                // Refresh code 3 sets hasMore, so a forced refresh scrolls to page 0. Without
                // hasMore, onScrollTrack(0, 200) runs instead.
                if (!request.getHasMore()) {
                    onScrollTrack(0, 200);
                } else {
                    scrollToPage(0);
                }
            } else {
                bindItems(sectionIndex, sectionItems);
            }
            hideProgress();
        }

        // Only the restore request sets adsEnabled, so this ends restore mode even when the
        // payload is not a PagedResponse.
        if (request.getAdsEnabled()) {
            restoreTopPending = false;
            onRefreshDone();
        }

        super.onResponseReceived(r, data);

    }


    /**
     * Inner holder base left for subclasses; it only forwards to ListHolder.
     */
    public abstract class PagedFeedHolder extends ListHolder {

        public PagedFeedHolder(View itemView, int itemWidth) {
            super(itemView, itemWidth);

        }
    }
}
