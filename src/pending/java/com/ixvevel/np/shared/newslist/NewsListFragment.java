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
import com.ixvevel.np.shared.feature.business.BaseNewsListFragment;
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

/**
 * Standard news list with an optional banner, a lead header item on the first page and a business
 * header for list type 6.
 */
public class NewsListFragment extends BaseNewsListFragment {
    private NewsListAdapter headerAdapter;
    private HeaderBannerAdapter sectionAdapter;
    private boolean headerShown = false;
    private Boolean cachedHeaderFlag;

    /**
     * Inserts the business header once, only for list type 6, after the top ad when there is one.
     */
    private void showHeaderOnce() {
        if (headerShown)
            return;

        if (getListType() == 6) {
            int index = getTopAd() != null ? 1 : 0;
            rootAdapter.insertAdapter(index, new BusinessHeaderAdapter(publicationInfo, pageConfig.getHeaderConfig()));
            headerShown = true;
        }
    }

    /**
     * Reads the feed setting once and caches it; stays false, uncached, while publicationInfo is
     * null.
     */
    private boolean isHeaderEnabled() {
        if (publicationInfo != null && cachedHeaderFlag == null) {
            cachedHeaderFlag = MasterFeedManager.getFeedSettings(getActivity()).isTopHeaderEnabled();
        }
        return cachedHeaderFlag != null && cachedHeaderFlag;
    }

    @Override
    protected ListAdapter<?> createItemAdapter() {
        NewsVerticalListAdapter adapter = new NewsVerticalListAdapter(publicationInfo);
        adapter.setSectionLabel(getSectionLabel());
        adapter.setSectionAndFragment(getListSource(), sectionKey, sectionId, sectionName);
        SlotConfig slotConfig = MasterFeedManager.getFeedSettings(getActivity()).getSlotConfig();
        // Autoplay follows whether the ad slot is allowed to show an ad.
        boolean autoPlay = NativeAdBinder.shouldShowAd(getActivity(), adSlot, slotConfig);
        adapter.setAutoPlay(autoPlay);
        return adapter;
    }

    @Override
    protected VolleyRequest<?> createRequest(final int page, Uri url) {
        Uri.Builder builder = url.buildUpon();
        // The first page, 0 or 1, sends no curpg parameter.
        if (page > 1) {
            builder.appendQueryParameter("curpg", String.valueOf(page));
        }
        final Class<FeedResponse> type = FeedResponse.class;
        String requestUrl = UserLocationManager.withCountryCode(getActivity(), builder.build().toString());
        return new JsonBodyModelRequest<FeedResponse>(type, requestUrl, this, this) {
            @Override
            protected FeedResponse newModelInstance() throws IllegalAccessException, InstantiationException {
                FeedResponse feedDto = super.newModelInstance();
                feedDto.setDataSource(NewsListFragment.this.getDataSource());
                SlotConfig slotConfig = MasterFeedManager.getFeedSettings(NewsListFragment.this.getActivity()).getSlotConfig();
                boolean autoPlay = NativeAdBinder.shouldShowAd(NewsListFragment.this.getActivity(), NewsListFragment.this.adSlot, slotConfig);
                feedDto.setAutoPlay(autoPlay);
                // Ads are collected only for the first page so later pages do not add them again.
                if (page <= 1) {
                    feedDto.collectAds(NewsListFragment.this.sectionItem);
                }
                return feedDto;
            }
        };
    }

    @Override
    protected String getSectionLabel() {
        String sourceScreen = getArguments().getString("screenPath");
        String sectionName = !TextUtils.isEmpty(this.sectionName) ? this.sectionName : sectionKey;
        if (sectionItem != null) {
            sectionName = sectionItem.getName();
        }
        String screenPath = (TextUtils.isEmpty(sourceScreen)) ? "Home" : sourceScreen;
        return screenPath + "/" + sectionName;
    }


    @Override
    protected void bindItems(int page, List<NewsItem2> list) {
        // Empty or null lists skip header handling, but the base binding still runs.
        if (list != null && list.size() > 0) {
            if (page == 0) {
                if (getListType() != 10) {
                    if (isHeaderEnabled()) {
                        if (list.size() > 0 && !AdViewHelper.headerItemDisabled) {
                            // The first item moves into the header and is removed from the list so
                            // it isn't shown twice.
                            getHeaderAdapter2().setHeaderItem((FeedItem) list.remove(0));
                        } else {
                            getHeaderAdapter2().setHeaderItem(null);
                        }
                    }
                    showHeaderOnce();
                }

                // Unlike CtnNewsListFragment, the banner is shown only on page 0.
                if (sectionAdapter != null) {
                    sectionAdapter.setBannerVisible(true);
                }
            }
        }
        super.bindItems(page, list);
    }

    /**
     * Lazily created and reused so the adapter added in addAdapters is the one filled by
     * bindItems.
     */
    public NewsListAdapter getHeaderAdapter2() {
        if (headerAdapter == null) {
            headerAdapter = new NewsListAdapter(publicationInfo, true, false, sectionName, getSectionLabel());
        }
        return headerAdapter;
    }

    protected void trackListView() {
        // One view per visible session; onStop and pausing reset listViewTracked.
        if (!listViewTracked && !isScreenHidden() && canTrack()) {
            listViewTracked = true;
            String sectionLabel = getSectionLabel();
            AnalyticsTracker.trackEvent(getActivity(), sectionLabel + "/list");
            AnalyticsTracker.trackNavigation(getActivity(), sectionLabel, true, false);
            AppsFlyerTracker.getInstance(getActivity()).trackEvent("all." + sectionName + ".viewed");
        }
    }

    /**
     * Overrides the cached feed setting; isHeaderEnabled then no longer reads the feed.
     */
    public void setCachedHeaderFlag(boolean value) {
        this.cachedHeaderFlag = value;
    }

    public class NewsViewHolder extends BaseNewsListFragment.NewsHolder {
        public final LanguageFontTextView errorText;

        public NewsViewHolder(View view, int recyclerResId) {
            super(view, recyclerResId);
            errorText = (LanguageFontTextView) view.findViewById(R.id.network_error_text);
            // Spacing only when the header is on.
            if (isHeaderEnabled()) {
                int spacing = (int) getResources().getDimension(R.dimen.default_card_margin);
                getRecyclerView().j(new SpacingItemDecoration(spacing, 2));
            }

        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, 1, false);
            layoutManager.F2(true);
            return layoutManager;
        }

    }

    protected boolean canTrack() {
        return true;
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View root) {
        launchTimeTracker = LaunchTimeTracker.create();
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
        // The top ad stays first; showHeaderOnce relies on this when choosing index 1.
        adapter.addAdapter(getTopAdAdapter());
        if (shouldShowBanner()) {
            sectionAdapter = new HeaderBannerAdapter(getActivity(), publicationInfo);
            adapter.addAdapter(sectionAdapter);
        }
        // Added before the base adapters so the lead item sits above the list.
        if (isHeaderEnabled())
            adapter.addAdapter(getHeaderAdapter2());

        super.addAdapters(adapter);
    }

    @Override
    public String getScreenName() {
        return getArguments().getString("screenPath");
    }

    @Override
    protected void onRequestFailed(VolleyError volleyError) {
        super.onRequestFailed(volleyError);
        handleLoadResult(null, volleyError);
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
        // Reset so the next time the screen shows, the view is recorded again.
        listViewTracked = false;
    }

    @Override
    protected void onResponse(NetworkResponse response, Object obj) {
        handleLoadResult(response, null);
        super.onResponse(response, obj);
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        if (resumed) {
            trackListView();
        } else {
            listViewTracked = false;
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
}
