/*
 * Shows a vertical news feed for one section and loads FeedResponse pages. On top of the base list
 * it adds an optional lead-story header, a banner for special section types and a market header
 * for section type 6. The native-ad autoplay decision is made twice from the same inputs: once for
 * the item adapter and once for each response object. Ads are collected only with the first page.
 * bindItems moves the first item of page 0 into the header adapter before the base class binds the
 * rest. Tracking sends one view event per visible session, and setPrefetchEnabled can switch off
 * prefetching of stories.
 */
package com.ixvevel.np.shared.newslist;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.config.SlotConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.spacing.SpacingItemDecoration;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.UserLocationManager;
import com.ixvevel.np.shared.analytics.LaunchTimeTracker;
import com.ixvevel.np.shared.business.BusinessHeaderAdapter;
import com.ixvevel.np.shared.business.HeaderBannerAdapter;
import com.ixvevel.np.shared.business.NewsListAdapter;
import com.ixvevel.np.shared.business.NewsVerticalListAdapter;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NativeAdBinder;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;
import app.request.JsonBodyModelRequest;

import java.util.List;

public class NewsListFragment extends com.ixvevel.np.shared.business.NewsListFragment {
    /**
     * Built lazily by getHeaderAdapter2 and shared by addAdapters and bindItems.
     */
    private NewsListAdapter headerAdapter;
    /**
     * Non-null only for special section types; bindItems checks it before showing the banner.
     */
    private HeaderBannerAdapter sectionAdapter;
    /**
     * Keeps the market header from being inserted a second time when page 0 is bound again.
     */
    private boolean headerShown = false;
    /**
     * Null until it is read from feed settings or set through setCachedHeaderFlag.
     */
    private Boolean cachedHeaderFlag;

    private void showHeaderOnce() {
        if (headerShown)
            return;

        if (getSectionType() == 6) {
            // The market header goes after the ad item adapter when one exists (index 1),
            // otherwise to the top (index 0).
            int index = getAdItemAdapter() != null ? 1 : 0;
            ((BaseDetailAdapter) getRecyclerAdapter()).addAdapterAt(index, new BusinessHeaderAdapter(publicationId, urlConfig.getMarketDataFeed()));
            // Set only once the insert has happened, so other section types keep checking and
            // doing nothing.
            headerShown = true;
        }
    }

    /**
     * Reads the feed setting once and caches it; stays false, uncached, while publicationId is
     * null.
     */
    private boolean isHeaderEnabled() {
        if (publicationId != null && cachedHeaderFlag == null) {
            cachedHeaderFlag = MasterFeedManager.getFeedSettings(getActivity()).isTopHeaderEnabled();
        }
        return cachedHeaderFlag != null && cachedHeaderFlag;
    }

    @Override
    protected ListAdapter<?> createItemAdapter() {
        NewsVerticalListAdapter adapter = new NewsVerticalListAdapter(publicationId);
        adapter.setSectionTag(getSectionLabel());
        adapter.setSectionAndFragment(getAdManager(), sectionKey, childFragmentManager, sectionName);
        SlotConfig slotConfig = MasterFeedManager.getFeedSettings(getActivity()).getCtnSlotConfig();
        // The autoplay decision depends on whether a header ad is present and on the ad slot
        // config from feed settings.
        boolean autoPlay = NativeAdBinder.shouldShowAd(getActivity(), hasHeaderAd, slotConfig);
        adapter.setAutoPlay(autoPlay);
        return adapter;
    }

    @Override
    protected VolleyRequest<?> createRequest(final int page, Uri url) {
        Uri.Builder builder = url.buildUpon();
        // Pages 1 and below keep the URL as given; page 2 adds curpg=2.
        if (page > 1) {
            builder.appendQueryParameter("curpg", String.valueOf(page));
        }
        final Class<FeedResponse> type = FeedResponse.class;
        String requestUrl = UserLocationManager.withCountryCode(getActivity(), builder.build().toString());
        return new JsonBodyModelRequest<FeedResponse>(type, requestUrl, this, this) {
            @Override
            protected FeedResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                FeedResponse feedDto = super.newModelInstance();
                // The data source, the autoplay flag and, for the first page only, the section's
                // ads are set on each response object here.
                feedDto.setDataSource(NewsListFragment.this.getUrlConfig());
                SlotConfig slotConfig = MasterFeedManager.getFeedSettings(NewsListFragment.this.getActivity()).getCtnSlotConfig();
                // Recomputed for each response, so it uses hasHeaderAd as it is when this object
                // is created, not as it was when the item adapter was built.
                boolean autoPlay = NativeAdBinder.shouldShowAd(NewsListFragment.this.getActivity(), NewsListFragment.this.hasHeaderAd, slotConfig);
                feedDto.setAutoPlay(autoPlay);
                // Page 0 and page 1 both count as the first page here; later pages collect no ads.
                if (page <= 1) {
                    feedDto.collectAds(NewsListFragment.this.section);
                }
                return feedDto;
            }
        };
    }

    /**
     * Example: with no screenPath, no section and an empty sectionName, the label is "Home/"
     * followed by sectionKey.
     */
    @Override
    protected String getSectionLabel() {
        String sourceScreen = getArguments().getString("screenPath");
        String sectionName = !TextUtils.isEmpty(this.sectionName) ? this.sectionName : sectionKey;
        if (section != null) {
            sectionName = section.getName();
        }
        String screenPath = (TextUtils.isEmpty(sourceScreen)) ? "Home" : sourceScreen;
        return screenPath + "/" + sectionName;
    }


    @Override
    protected void bindItems(int page, List<NewsItem2> list) {
        // A null or empty list skips all header work and reaches the base class unchanged.
        if (list != null && list.size() > 0) {
            if (page == 0) {
                // Section type 10 gets neither header, but the banner below is still shown on page
                // 0.
                if (getSectionType() != 10) {
                    if (isHeaderEnabled()) {
                        if (list.size() > 0 && !AdViewHelper.headerItemDisabled) {
                            // Taking the first item out keeps the lead story out of the main list;
                            // a 15-item page leaves 14.
                            getHeaderAdapter2().setArticle((FeedItem) list.remove(0));
                        } else {
                            // With header items switched off globally, the header is emptied and
                            // the list stays whole.
                            getHeaderAdapter2().setArticle(null);
                        }
                    }
                    showHeaderOnce();
                }

                // Unlike CtnNewsListFragment, the banner is made visible only on page 0.
                if (sectionAdapter != null) {
                    sectionAdapter.setBannerVisible(true);
                }
            }
        }
        super.bindItems(page, list);
    }

    /**
     * Public and lazy; the first call fixes the section name and label the adapter is built with.
     */
    public NewsListAdapter getHeaderAdapter2() {
        if (headerAdapter == null) {
            headerAdapter = new NewsListAdapter(publicationId, true, false, sectionName, getSectionLabel());
        }
        return headerAdapter;
    }

    protected void trackListView() {
        // One view per visible session; onStop and pausing reset listEventSent.
        if (!listEventSent && isVisible2() && canTrack()) {
            listEventSent = true;
            String sectionLabel = getSectionLabel();
            AnalyticsTracker.trackEvent(getActivity(), sectionLabel + "/list");
            AnalyticsTracker.trackNavigation(getActivity(), sectionLabel, true, false);
            AppsFlyerTracker.getInstance(getActivity()).trackEvent("all." + sectionName + ".viewed");
        }
    }

    /**
     * Overrides the cached value, so isHeaderEnabled returns it without reading feed settings,
     * even while publicationId is null. Adapters and spacing that were already set up from the old
     * value stay as they were.
     */
    public void setCachedHeaderFlag(boolean value) {
        this.cachedHeaderFlag = value;
    }

    /**
     * Holds the error text and header view from fragment_news_list, and adds card spacing when the
     * header is enabled.
     */
    public class NewsViewHolder extends com.ixvevel.np.shared.business.NewsListFragment.NewsHolder {
        public final LanguageFontTextView errorText;
        public final View headerView;

        public NewsViewHolder(View view, int recyclerResId) {
            super(view, recyclerResId);
            errorText = (LanguageFontTextView) view.findViewById(R.id.network_error_text);
            headerView = view.findViewById(R.id.headerView);
            if (isHeaderEnabled()) {
                int spacing = (int) getResources().getDimension(R.dimen.default_card_margin);
                getRecyclerView().addItemDecoration(new SpacingItemDecoration(spacing, 2));
            }

        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            // Tells the RecyclerView library to recycle the item views into the view pool when the
            // RecyclerView is detached from its window.
            layoutManager.setRecycleChildrenOnDetach(true);
            return layoutManager;
        }

    }

    /**
     * Always true here; trackListView also requires that the fragment is visible and that no event
     * has been sent yet.
     */
    protected boolean canTrack() {
        return true;
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View root) {
        // Each new view holder gets a fresh launch-time tracker.
        analytics = LaunchTimeTracker.create();
        return new NewsViewHolder(root, R.id.recyclerView);
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder viewHolder, View view, RecyclerView parent) {
        super.onItemClick(position, viewHolder, view, parent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void addAdapters(BaseDetailAdapter adapter) {
        // The base list puts its top ad first (index 0); showHeaderOnce relies on this when choosing index 1.
        if (isSpecialType()) {
            sectionAdapter = new HeaderBannerAdapter(getActivity(), publicationId);
            adapter.addAdapter(sectionAdapter);
        }
        // The header adapter is added only if the flag is on at this point; a later
        // setCachedHeaderFlag call does not add it.
        if (isHeaderEnabled())
            adapter.addAdapter(getHeaderAdapter2());

        // The banner and the header are appended before super.addAdapters runs.
        super.addAdapters(adapter);
    }

    @Override
    public String getScreenName() {
        return getArguments().getString("screenPath");
    }

    @Override
    protected void onRequestFailed(VolleyError volleyError) {
        // The base class handles the failure before the error is reported.
        super.onRequestFailed(volleyError);
        reportListError(null, volleyError);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        listEventSent = false;
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object obj) {
        // The report has a null error and runs before the base class processes the response.
        reportListError(response, null);
        super.onResponseReceived(response, obj);
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        if (resumed) {
            trackListView();
        } else {
            listEventSent = false;
        }
    }

    @Override
    protected boolean isErrorReportable() {
        return true;
    }

    @Override
    protected String getAnalyticsScreen() {
        return "news";
    }

    /**
     * Defaults to true, so downloads follow the caller's flag until setPrefetchEnabled(false) is
     * called.
     */
    private boolean prefetchEnabled = true;

    /** Whether the list's stories are queued for offline reading. */
    public void setPrefetchEnabled(boolean prefetchEnabled) {
        this.prefetchEnabled = prefetchEnabled;
    }

    @Override
    public void addItems(List items, boolean downloadEnabled) {
        // Downloads are requested only when both flags are true; downloadEnabled true with
        // prefetchEnabled false passes false.
        super.addItems(items, downloadEnabled && prefetchEnabled);
    }

    /**
     * True when the fragment is detached or is currently being removed.
     */
    protected boolean isDetachedOrRemoved() {
        return isDetached() || isRemoving();
    }
}
