/*
 * Shows a deals page as a two-column grid built from five stacked adapters: a title, deal cards, a
 * logo-section title, logos and a disclaimer. Loading runs in two steps. onLoadData asks
 * MasterFeedManager for the app config, and onRootFeedLoaded keeps its UrlConfig and requests the
 * deals JSON. onResponseReceived then stores the DealsData and pushes it into every adapter.
 * Pull-to-refresh repeats whichever step is still needed. A page-view analytics event is sent once
 * the data is bound and the fragment is resumed and visible, and isRequesting limits this to one
 * event per resume.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.deals;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.article.parser.ContentUtils;
import app.request.JsonBodyModelRequest;

import com.android.volley.Request;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.deals.DealsData;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.spacing.SpacingItemDecoration;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.adcontrol.AdvertorialManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.DetailListener;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.ErrorTracker;

import java.net.HttpURLConnection;

public class DealsDetailFragment extends RecyclerFragment implements SwipeRefreshLayout.OnRefreshListener,
        DetailListener, AdConfigListener {

    /**
     * Created in createAdapters during onCreate; bindResponse assumes all five are non-null.
     */
    private DealsTitleAdapter titleAdapter;
    private DealsCategoryAdapter categoryAdapter;
    private DealsTitleAdapter subtitleAdapter;
    private DealsLogoAdapter logoAdapter;
    private DealsDisclaimerAdapter disclaimerAdapter;

    private PublicationId publicationId;
    private String newsTitle;
    /**
     * Optional list position, appended to the analytics path as /Pos=<value>.
     */
    private String newsItemPosition;
    /**
     * Screen path handed in by the caller; when set, it replaces Home as the root of the analytics
     * path, and getScreenName returns it.
     */
    private String screenPath;

    private String detailId;
    private String sectionUrl;
    private String sectionName;
    private String sectionAdId;
    private String sectionNameEng;
    private String sectionNameEngParent;

    /**
     * Boxed so it can be cleared to null after the advertorial count is bumped, which stops a
     * second increment on later page views.
     */
    private Boolean advertItem;
    private boolean adShown;

    private MasterFeedManager masterFeedManager;
    /**
     * Null until the root feed loads; hasDetailData tests for it, so it decides whether a refresh
     * reloads the deals or the feed.
     */
    private UrlConfig urlConfig;
    private DealsData dealsData;
    /**
     * True once a page view has been tracked for the current resume; setResumed(false) resets it.
     */
    private boolean isRequesting;

    private void trackPageView() {
        // All four must hold: no event sent yet this resume, views ready, fragment visible and
        // data loaded. Both bindResponse and setResumed call this, so whichever happens last sends
        // the event.
        if (!isRequesting && !isNotReady() && isVisible2() && dealsData != null) {
            isRequesting = true;

            String eventPath = buildBestsellerPath();
            if (!TextUtils.isEmpty(newsItemPosition)) {
                // For position 3, the path gains the suffix /Pos=3.
                eventPath += "/Pos=" + newsItemPosition;
            }

            AnalyticsTracker.trackEventWithParams(getActivity(), eventPath, null);

            // An advertorial item is counted only once per opening
            if (advertItem != null && advertItem) {
                advertItem = null;
                AdvertorialManager.getInstance(getActivity()).incrementCount();
            }
        }
    }

    private void setupAdapters() {
        BaseDetailAdapter master = new BaseDetailAdapter();
        // The adapters must exist before addAdapters runs, and readArguments must already have set
        // publicationId, because each adapter constructor reads its languageId.
        createAdapters();
        addAdapters(master);
        setRecyclerAdapter(master);
    }

    private void setupRefresh() {
        if (isNotReady()) {
            return;
        }
        getViewHolder().swipeRefresh.setOnRefreshListener(this);
        // Since hasErrorState returns false, the progress bar is hidden here.
        getViewHolder().progressBar.setVisibility(hasErrorState() ? View.VISIBLE : View.GONE);
    }

    private boolean shouldShowEmpty(VolleyError error) {
        return hasErrorState() && isForbidden(error);
    }

    private void setLoadingVisible(boolean visible) {
        if (getViewHolder() == null) {
            return;
        }
        getViewHolder().progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void readArguments(Bundle args) {
        if (args == null) {
            return;
        }
        screenPath = args.getString("screenPath");
        publicationId = BundleBuilder.getEdition(args);

        detailId = args.getString("detailID");
        sectionUrl = args.getString("sectionUrl");

        sectionName = args.getString("sectionName");
        sectionNameEng = args.getString("sectionNameEng");
        sectionNameEngParent = args.getString("sectionNameEngParent");
        sectionAdId = args.getString("sectionAdID");

        newsTitle = args.getString("newsTitle");
        newsItemPosition = args.getString("news_item_position");

        // When the keys are absent, advertItem defaults to false and adShown to true.
        advertItem = args.getBoolean("advertItem", false);
        adShown = args.getBoolean("ad_shown", true);

        // A section object passed as JSON overrides sectionNameEng with its display name, and
        // fills sectionAdId only when no ad id was passed.
        SectionItem sectionItem = AppUtils.createItemFromJson(args.getString("sectionObject"));
        if (sectionItem != null) {
            if (TextUtils.isEmpty(sectionAdId)) {
                sectionAdId = sectionItem.getAdCategoryField();
            }
            sectionNameEng = sectionItem.getDisplayName();
        }
    }

    private String buildBestsellerPath() {
        String screenName = buildScreenPath() + "/bestseller";
        // The feed's title comes first, with newsTitle from the arguments as the fallback;
        // dealsData is non-null here because trackPageView checks it first.
        String title = ContentUtils.firstNonEmpty(dealsData.getTitle(), newsTitle);

        // The result begins with the screen path plus /bestseller, followed by the title and
        // detailId.
        return ContentUtils.joinNonEmpty("/", screenName, title, detailId);
    }

    private String buildScreenPath() {
        // The English section name is used when present; otherwise the plain sectionName is used.
        String sectionName = !TextUtils.isEmpty(sectionNameEng) ? sectionNameEng : this.sectionName;
        String categoryName = ContentUtils.joinNonEmpty("/", sectionNameEngParent, sectionName);

        // Example: screenPath Menu with categoryName News/Tech gives Menu/News/Tech; with no
        // screenPath it gives Home/News/Tech, and an empty categoryName leaves just Home.
        if (!TextUtils.isEmpty(screenPath)) {
            return screenPath + "/" + categoryName;
        }

        StringBuilder path = new StringBuilder("Home");
        if (!TextUtils.isEmpty(categoryName)) {
            path.append("/").append(categoryName);
        }

        return path.toString();
    }

    private void handleError(VolleyError error) {
        // The spinners are stopped first, so they clear on every failure, including those that
        // return early below.
        hideRefresh();
        setLoadingVisible(false);

        // Only failed GET requests get an error view; others just stop the spinners.
        if (error.getRawResponse() == null || error.getRawResponse().request == null || error.getRawResponse().request.getMethod() != Request.Method.GET) {
            return;
        }

        // The null checks above also cover isForbidden, which reads statusCode from the raw
        // response without a check of its own.
        if (shouldShowEmpty(error)) {
            ErrorTracker.showNetworkError(getActivity(), getViewHolder(), publicationId.languageId, 1);
        } else if (hasPendingRequests(error)) {
            showNetworkError();
        }
    }

    private void hideRefresh() {
        if (getViewHolder() == null) {
            return;
        }

        getViewHolder().swipeRefresh.setRefreshing(false);
    }

    private void bindResponse() {
        if (dealsData == null) {
            return;
        }

        titleAdapter.setTitle(dealsData.getTitle());
        categoryAdapter.replaceAll(dealsData.getCategories());

        // The second title adapter shows the logo section's heading from getLogoTitle.
        subtitleAdapter.setTitle(dealsData.getLogoTitle());
        logoAdapter.replaceAll(dealsData.getLogos());

        disclaimerAdapter.setData(dealsData);

        // Tracking happens only after binding, so the page view is tied to loaded data.
        trackPageView();
    }

    private void addAdapters(BaseDetailAdapter root) {
        root.addAdapter(titleAdapter);
        root.addAdapter(categoryAdapter);
        root.addAdapter(subtitleAdapter);
        root.addAdapter(logoAdapter);
        root.addAdapter(disclaimerAdapter);
    }

    private void initAdManager(Context context) {
        masterFeedManager = MasterFeedManager.getMasterManager(context);
    }

    @Override
    protected boolean hasPendingRequests(VolleyError error) {
        return hasErrorState();
    }

    private boolean hasErrorState() {
        return false;
    }

    private boolean isForbidden(VolleyError error) {
        return error.getRawResponse().statusCode == HttpURLConnection.HTTP_FORBIDDEN;
    }

    @Override
    protected void showNetworkError() {
        ThemeResolver.showNetworkError(getActivity(), getViewHolder(), publicationId);
    }

    @Override
    protected DetailViewHolder createViewHolder(View contentView) {
        return new DetailViewHolder(contentView, R.id.recyclerView);
    }

    @Override
    protected void bindViewHolder(RecyclerHolder holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        setupRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.deals_detail;
    }

    @Override
    public DetailViewHolder getViewHolder() {
        // The cast matches createViewHolder, which builds a DetailViewHolder.
        return (DetailViewHolder) super.getViewHolder();
    }

    @Override
    public String getScreenName() {
        return screenPath;
    }

    private boolean hasDetailData() {
        return urlConfig != null;
    }

    private void requestDetail() {
        if (isNotReady()) {
            return;
        }

        // Once urlConfig is known, the feed is not fetched again, and the deals are requested from
        // onRootFeedLoaded instead.
        if (!hasDetailData()) {
            masterFeedManager.loadFeed(this);
        }
    }

    private void requestDeals(boolean reload) {
        // An explicit sectionUrl takes precedence; otherwise the URL is built from the feed's
        // UrlConfig and detailId. No request is made when both yield nothing.
        String url = !TextUtils.isEmpty(sectionUrl) ? sectionUrl : ContentUtils.buildUrlWithCategory(urlConfig, detailId, null);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        VolleyRequest<DealsData> request = new JsonBodyModelRequest<DealsData>(DealsData.class, url, this, this) {
            @Override
            protected DealsData newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                DealsData data = super.newModelInstance();
                data.setUrls(urlConfig);
                return data;
            }
        };
        // Mode 1 is used for pull-to-refresh reloads and mode 0 for the first load.
        request.setRequestMode(0);
        if (reload) {
            request.setRequestMode(1);
        }

        dispatchRequest(request);
    }

    @Override
    public boolean isAdShown() {
        return adShown;
    }

    @Override
    public void onRefresh() {
        // A refresh restarts the config step if it never completed; otherwise it refetches only
        // the deals.
        if (hasDetailData()) {
            requestDeals(true);
        } else {
            requestDetail();
        }
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder vh, View view, RecyclerView parent) {

    }

    @Override
    protected void onRequestError(int errorCode) {
        super.onRequestError(errorCode);
        // Ends the pull-to-refresh spinner when the request errors.
        hideRefresh();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Starts the load chain; the deals request follows from onRootFeedLoaded.
        requestDetail();
    }

    @Override
    public String getSectionNameEng() {
        return sectionNameEng;
    }

    @Override
    protected boolean shouldHandleResponse(NetworkResponse response) {
        return true;
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        handleError(error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        // masterFeedManager must be set before onLoadData calls requestDetail.
        initAdManager(getActivity());
        setupAdapters();
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object data) {
        super.onResponseReceived(response, data);
        // An intermediate response keeps the refresh spinner running until the final one arrives,
        // but its data is still bound below.
        if (!response.isIntermediate()) {
            hideRefresh();
        }

        if (data instanceof DealsData) {
            dealsData = (DealsData) data;
            bindResponse();
        }
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        if (resumed && getActivity() != null) {
            trackPageView();
        } else {
            // Leaving the resumed state, or resuming without an activity, resets the flag so the
            // next resume can send a new page view.
            isRequesting = false;
        }
    }

    @Override
    public AdController getAdController() {
        return null;
    }

    @Override
    public String getSectionAdCode() {
        return sectionAdId;
    }

    protected void createAdapters() {
        titleAdapter = new DealsTitleAdapter(R.layout.deals_category_header, publicationId);
        categoryAdapter = new DealsCategoryAdapter(publicationId);
        subtitleAdapter = new DealsTitleAdapter(R.layout.deals_category_header, publicationId);
        logoAdapter = new DealsLogoAdapter();
        disclaimerAdapter = new DealsDisclaimerAdapter(R.layout.deals_category_disclaimer, publicationId);
    }

    @Override
    public void onRootFeedError(VolleyError error) {
        if (hasPendingRequests(error)) {
            showNetworkError();
        }
    }

    @Override
    public void onRootFeedLoaded(AppConfig response) {
        // A feed callback that arrives after urlConfig is set is ignored, so it does not request
        // the deals a second time.
        if (isNotReady() || hasDetailData()) {
            return;
        }

        urlConfig = response.getUrls();
        requestDeals(false);
    }

    protected class DetailViewHolder extends RecyclerHolder {

        private final View progressBar;
        private final SwipeRefreshLayout swipeRefresh;

        public DetailViewHolder(View contentView, int recyclerViewId) {
            super(contentView, recyclerViewId);
            progressBar = contentView.findViewById(R.id.progressbar);
            swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeToRefresh);

            // getDimension returns pixels as a float; the int cast drops the fraction.
            int margin = (int) DealsDetailFragment.this.getResources().getDimension(R.dimen.default_card_marginnew_half);
            getRecyclerView().addItemDecoration(new SpacingItemDecoration(margin, 2));
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            // Two-column grid; the adapter decides how many columns each item spans
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
            // Needs the master adapter that setupAdapters set in onCreate; its span lookup
            // receives the column count of 2.
            layoutManager.setSpanSizeLookup(DealsDetailFragment.this.getRecyclerAdapter().createSpanSizeLookup(layoutManager.getSpanCount()));

            return layoutManager;
        }
    }
}
