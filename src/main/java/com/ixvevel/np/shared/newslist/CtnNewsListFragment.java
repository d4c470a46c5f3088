/*
 * Shows a vertical news list for one section and adds several extras on top of the base list: an
 * optional lead-story header, a banner for special section types, a market header for section type
 * 6 and a tappable new-stories badge. addAdapters builds the adapter stack. bindItems then fills
 * it as each page arrives, moving the first item of page 0 into the header adapter before the rest
 * reaches the base class. isHeaderEnabled caches one feed setting, and both the adapter setup and
 * the view holder's card spacing read it. Responses, failures and resumes go to the base class and
 * are also reported to error tracking or analytics.
 */
package com.ixvevel.np.shared.newslist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.spacing.SpacingItemDecoration;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.analytics.LaunchTimeTracker;
import com.ixvevel.np.shared.business.BaseNewsActivity;
import com.ixvevel.np.shared.business.BusinessHeaderAdapter;
import com.ixvevel.np.shared.business.HeaderBannerAdapter;
import com.ixvevel.np.shared.business.NewsListAdapter;
import com.ixvevel.np.shared.business.NewsVerticalListAdapter;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;
import app.request.PageModelRequest;

import java.util.List;

public class CtnNewsListFragment extends BaseNewsActivity {

    /**
     * Created lazily by getHeaderAdapter3 and then reused, so addAdapters and bindItems work on
     * the same instance.
     */
    private NewsListAdapter headerAdapter;
    /**
     * Set only for special section types in addAdapters and null otherwise, which is why bindItems
     * checks it before use.
     */
    private HeaderBannerAdapter sectionAdapter2;
    /**
     * Guards showHeaderOnce so the market header is inserted at most once per fragment instance,
     * even when page 0 is bound again after a refresh.
     */
    private boolean headerShown = false;
    /**
     * Null means the setting has not been read yet; the Boolean object lets isHeaderEnabled tell
     * that apart from false.
     */
    private Boolean cachedHeaderFlag;

    /**
     * Inserts the header adapter once at the top of the list.
     */
    private void showHeaderOnce() {
        if (headerShown)
            return;

        if (getSectionType() == 6) {
            // When an ad item adapter exists, the market header goes right after it at position 1;
            // otherwise it goes to position 0.
            int index = getAdItemAdapter() != null ? 1 : 0;
            ((BaseDetailAdapter) getRecyclerAdapter()).addAdapterAt(index, new BusinessHeaderAdapter(publicationId, urlConfig.getMarketDataFeed()));
            // Set only after an insert, so for any other section type the check repeats on each
            // page-0 bind and does nothing.
            headerShown = true;
        }
    }

    /**
     * check for the header flag
     *
     * @return - the value of the flag
     */
    private boolean isHeaderEnabled() {
        // The feed setting is read once and cached; while publicationId is null nothing is
        // cached and this returns false.
        if (publicationId != null && cachedHeaderFlag == null) {
            cachedHeaderFlag = MasterFeedManager.getFeedSettings(getActivity()).isTopHeaderEnabled();
        }
        return cachedHeaderFlag != null && cachedHeaderFlag;
    }

    /**
     * Lazily creates the header adapter.
     *
     * @return instance of the header adapter
     */
    private NewsListAdapter getHeaderAdapter3() {
        if (headerAdapter == null) {
            // The adapter receives sectionName and the section label as they are at the first
            // call; later changes are not passed on.
            headerAdapter = new NewsListAdapter(publicationId, true, false, sectionName, getSectionLabel());
        }
        return headerAdapter;
    }

    private void hideNewStoriesBadge() {
        // The view holder is missing before the view exists and after it is gone, and the delayed
        // post from onScrollTrack can arrive in either state.
        if (getViewHolder() != null) {
            CtnNewsViewHolder holder = (CtnNewsViewHolder) getViewHolder();
            holder.newStoriesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "screen/section". The screen is the screenPath argument, or "Home" when that is null
     * or empty. The section is section.getName() when a section is set, else sectionName, else
     * sectionKey. Example: no screenPath, sectionName "Sports" and no section give "Home/Sports".
     * getArguments() must not be null.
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
    protected void onScrollTrack(int current, int total) {
        // Every scroll report schedules the badge to hide after total milliseconds; current is not
        // used.
        getHandler().postDelayed(() -> hideNewStoriesBadge(), total);
    }


    /**
     * Moves the first item into the header adapter on the first page.
     *
     * @param page page index
     * @param list items to be shown
     */
    @Override
    protected void bindItems(int page, List<NewsItem2> list) {
        // Section type 10 and empty pages skip all header and banner work and go straight to the
        // base class.
        if (getSectionType() != 10 && list.size() > 0) {

            if (page == 0) {
                if (isHeaderEnabled()) {
                    if (list.size() > 0 && !AdViewHelper.headerItemDisabled) {
                        // remove(0) takes the lead story out of the page so the list does not show
                        // it a second time; a 20-item page leaves 19 for the list.
                        getHeaderAdapter3().setArticle((FeedItem) list.remove(0));
                    } else {
                        // When header items are switched off globally, the header is cleared and
                        // the list keeps all its items.
                        getHeaderAdapter3().setArticle(null);
                    }
                }
                // Runs on every non-empty page 0 even when the header flag is off, because the
                // market header depends only on the section type.
                showHeaderOnce();

            }

            // Unlike NewsListFragment, the banner is made visible on every non-empty page, not
            // only page 0.
            if (sectionAdapter2 != null) {
                sectionAdapter2.setBannerVisible(true);
            }
        }
        // Always reached, so the base class binds whatever remains of the list, including empty
        // pages.
        super.bindItems(page, list);
    }

    @Override
    protected boolean shouldHandleResponse(NetworkResponse response) {
        // Responses to PageModelRequest requests are rejected here, and super is not consulted for
        // them.
        return !(response.rawResponse.request instanceof PageModelRequest) && super.shouldHandleResponse(response);

    }

    @Override
    protected String buildCacheKey(int pageNumber) {
        isSpecialType();
        return super.buildCacheKey(pageNumber);
    }

    /**
     * Holds the error text and new-stories views from ctn_fragment_news_list and wires the badge
     * to reload page 0.
     */
    public class CtnNewsViewHolder extends BaseNewsHolder {

        public final LanguageFontTextView errorText;
        public final TextView newStoriesText;
        public final RelativeLayout newStoriesContainer;

        public CtnNewsViewHolder(View view, int recyclerResId) {
            super(view, recyclerResId);

            errorText = (LanguageFontTextView) view.findViewById(R.id.network_error_text);
            newStoriesText = (TextView) view.findViewById(R.id.news_stories_text);
            newStoriesContainer = (RelativeLayout) view.findViewById(R.id.new_stories_container);

            // The badge text comes from the feed state when the holder is created, not from the
            // list data.
            newStoriesText.setText(MasterFeedManager.getFeedState(getActivity()).getCtn_new_stories_available());
            newStoriesContainer.setOnClickListener((v) -> onRefreshClicked(v));

            // Card spacing is added only when the header is enabled, using the same cached flag as
            // addAdapters.
            if (isHeaderEnabled()) {
                int spacing = (int) getResources().getDimension(R.dimen.default_card_margin);
                getRecyclerView().addItemDecoration(new SpacingItemDecoration(spacing, 2));
            }

        }

        private void onRefreshClicked(View view) {
            // Reloading from page 0 sends bindItems down its page-0 path again; headerShown keeps
            // the market header from being added twice.
            CtnNewsListFragment.this.loadPageAt(0, false);
            newStoriesContainer.setVisibility(View.GONE);
            // The category is "RefreshButton-" followed by the selected language names, and the
            // label is "list-" followed by the section name.
            AnalyticsTracker.trackEventWithCategory(getActivity(), "RefreshButton-" + AppUtils.getSelectedLanguageNames(getActivity()), "Tap", "list-" + sectionName);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Whether the list view of this screen is tracked.
     */
    protected boolean canTrack() {
        return true;
    }

    @Override
    protected ListAdapter<?> createItemAdapter() {
        NewsVerticalListAdapter adapter = new NewsVerticalListAdapter(publicationId);
        adapter.setSectionTag(getSectionLabel());
        adapter.setSectionAndFragment(getAdManager(), sectionKey, childFragmentManager, sectionName);
        // Autoplay is always on here, whereas NewsListFragment derives it from the ad slot config.
        adapter.setAutoPlay(true);
        return adapter;
    }

    /**
     * Tracks that the list screen has been viewed.
     */
    private void trackListView() {
        // Unlike the other lists there is no listEventSent guard, so every resume records the
        // view again.
        if (canTrack() && getActivity() != null) {
            listEventSent = true;
            String sectionLabel = getSectionLabel();
            AnalyticsTracker.trackEvent(getActivity(), sectionLabel + "/list");
            AnalyticsTracker.trackNavigation(getActivity(), sectionLabel, true, false);
            // The AppsFlyer event name uses sectionName rather than the full label, for example
            // all.Sports.viewed.
            AppsFlyerTracker.getInstance(getActivity().getApplicationContext()).trackEvent("all." + sectionName + ".viewed");
        }
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View root) {
        // A new launch-time tracker replaces the previous one each time a view holder is created.
        analytics = LaunchTimeTracker.create();
        return new CtnNewsViewHolder(root, R.id.recyclerView);
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder viewHolder, View view, RecyclerView parent) {
        super.onItemClick(position, viewHolder, view, parent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.ctn_fragment_news_list;
    }

    @Override
    protected void addAdapters(BaseDetailAdapter adapter) {
        // The base list puts its top ad first, and showHeaderOnce uses this to place its header at
        // index 1.
        if (isSpecialType()) {
            sectionAdapter2 = new HeaderBannerAdapter(getActivity(), publicationId);
            adapter.addAdapter(sectionAdapter2);
        }
        // The header adapter is added only if the flag is on at this moment; bindItems writes into
        // the same lazily created instance.
        if (isHeaderEnabled())
            adapter.addAdapter(getHeaderAdapter3());
        super.addAdapters(adapter);
    }

    @Override
    public String getScreenName() {
        return getArguments().getString("screenPath");
    }

    @Override
    protected void onRequestFailed(VolleyError volleyError) {
        // The base class handles the failure first, and only then is the error reported.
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
    protected void onResponseReceived(NetworkResponse response, Object obj) {
        // The report has a null error and runs before the base class processes the response.
        reportListError(response, null);
        super.onResponseReceived(response, obj);
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);

        // Pausing is not handled here, so nothing is reset between visible sessions.
        if (resumed) {
            trackListView();
        }
    }

    @Override
    public void onRootFeedLoaded(AppConfig config) {
        super.onRootFeedLoaded(config);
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
