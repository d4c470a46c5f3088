/*
 * Base for election pages. It loads the app's URL config, then the election page config, finds the
 * state named by the detailID argument and hands it to subclasses through onItemLoaded.
 * startLoading asks MasterFeedManager for the root feed when urlConfig is unset, and
 * onRootFeedLoaded continues with loadData. loadData reuses the cached pageData or requests it,
 * and onResponseReceived caches the result before onDataLoaded runs. Pull-to-refresh calls
 * loadData(true), which re-runs onDataLoaded on the cached config with refresh set instead of
 * fetching the config again.
 */
package com.ixvevel.np.shared.election.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.article.parser.ContentUtils;
import app.request.JsonBodyModelRequest;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.election2.ElectionPageConfig;
import com.ixvevel.np.data.model.election2.StateSummary;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ads.fragment.BaseAdFragment;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ui.widget.BottomBackFillAdView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.ErrorTracker;
import com.ixvevel.np.shared.web.FragmentHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public abstract  class ElectionBaseFragment <T extends ElectionBaseFragment.Holder> extends  BaseAdFragment<T> implements AdConfigListener {

    // Feed url used when the config has no election root feed url
    public static String defaultTitle = "";
    private String sectionName;
    private String sectionNameEng;
    private String detailId;

    /**
     * View holder with a progress bar, a swipe refresh layout and a bottom ad. Each can be null if
     * the layout lacks its id, which setProgressVisible and hideRefresh check for.
     */
    public static class Holder extends BaseAdFragment.AdViewHolder {

        public final SwipeRefreshLayout refreshLayout;
        public final View progressBar;
        private final BottomBackFillAdView adView2;

        public Holder(View view, int listId) {
            super(view, listId);
            progressBar = view.findViewById(R.id.progressbar);
            refreshLayout = view.findViewById(R.id.swipeToRefresh);
            adView2 = view.findViewById(R.id.bottomAdView);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }
    }

    /**
     * Cached after the first successful response and never cleared in this class, so later loads
     * and refreshes reuse it.
     */
    private ElectionPageConfig pageData;
    /**
     * Set by onRootFeedLoaded; null means the root feed has not arrived yet.
     */
    private UrlConfig urlConfig;

    @Override
    protected final void onLoadData() {
        super.onLoadData();
       startLoading();
    }

    protected void setProgressVisible(boolean visible) {
        if (getViewHolder() == null || getViewHolder().progressBar == null) return;
        getViewHolder().progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected String getSectionNameEng() {
        return sectionNameEng;
    }


    @Override
    protected boolean hasPendingRequests(VolleyError error) {
        return isListEmpty() && isForbidden(error);
    }

    @Override
    protected void showNetworkError() {
        ThemeResolver.showNetworkError(getActivity(), getViewHolder(), publicationId);
    }

    @Override
    protected int getNavigationIcon() {
        return WidgetDrawables.getBackArrowIcon(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_election;
    }

    private boolean isListEmpty() {
        // Counts as empty when no adapter has been set.
        return getRecyclerAdapter() == null || getRecyclerAdapter().getItemCount() == 0;
    }

    private boolean isForbidden(VolleyError error) {
        // False when the error carries no raw response.
        return error.getRawResponse() != null && error.getRawResponse().statusCode == HttpURLConnection.HTTP_FORBIDDEN;
    }

    private boolean hasModel() {
        return urlConfig != null;
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        handleError(error);
    }

    /**
     * Acts only on the first attempt's response; when the retry count is above 0, the spinners are
     * hidden and nothing else happens. An empty list with a 403 response opens the login error
     * view.
     */
    private void handleError(VolleyError error) {
        hideRefresh();
        setProgressVisible(false);

        if (error.getRawResponse() != null && error.getRawResponse().request != null &&
                error.getRawResponse().request.getRetryPolicy().getCurrentRetryCount() == 0) {

            if (shouldShowLogin(error)) {
                openLogin();
            } else if (hasPendingRequests(error)) {
                showNetworkError();
            }
        }
    }

    private void hideRefresh() {
        if (getViewHolder() == null ||
                getViewHolder().refreshLayout == null) return;

        getViewHolder().refreshLayout.setRefreshing(false);
    }

    private boolean shouldShowLogin(VolleyError error) {
        return isListEmpty() && isForbidden(error);
    }

    private void openLogin() {
        ErrorTracker.showNetworkError(
                getActivity(),
                getViewHolder(),
                publicationId.languageId,
                1
        );
    }

    /**
     * Shows progress first. Without a URL config, loading waits for onRootFeedLoaded; otherwise it
     * starts at once.
     */
    private void startLoading() {
        setProgressVisible(true);

        if (urlConfig == null) {
            MasterFeedManager.getMasterManager(getActivity()).loadFeed(this);
        } else {
            loadData(false);
        }
    }

    /**
     * With pageData cached, no request is sent and onDataLoaded runs right away with the given
     * refresh flag. Otherwise the page config is requested from the root feed URL, falling back to
     * defaultTitle when that URL is empty; the refresh flag is not carried into this request.
     */
    private void loadData(boolean refresh) {

        ElectionPageConfig cached = pageData;

        if (cached == null) {

            String url = urlConfig.getElectionRootFeedUrl();

            if (TextUtils.isEmpty(url)) {
                url = defaultTitle;
            }

            dispatchRequest(new JsonBodyModelRequest<>(
                    ElectionPageConfig.class,
                    url,
                    this,
                    this
            ));

        } else {
            onDataLoaded(cached, refresh);
        }
    }

    private void trackScreenView() {
        // The screen path is the chosen screen name, a slash, then detailId.
        String screen = ContentUtils.firstNonEmpty(getAnalyticsScreenName(), "Election") + "/" + detailId;
        AnalyticsTracker.trackEvent(getActivity(), screen);
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object data) {
        // Runs for every response, and the refresh spinner is hidden before the type check, so
        // subclass responses also stop it.
        super.onResponseReceived(response, data);

        hideRefresh();

        if (!(data instanceof ElectionPageConfig)) return;

        ElectionPageConfig page = (ElectionPageConfig) data;

        pageData = page;

        onDataLoaded(page, response.isRefresh());
    }

    private void onDataLoaded(ElectionPageConfig data, boolean refresh) {

        // Ad positions from the section's ad config are applied to the page config before the
        // state is looked up.
        data.applyPositions(
                MasterFeedManager.getAdsConfig(getActivity()).getSection(data.getAdSection()),
                data.getAdCode()
        );

        StateSummary item = data.getStateByKey(detailId);

        // A missing state, or one without a landing URL, stops here: no title, no tracking and no
        // onItemLoaded.
        if (item == null || TextUtils.isEmpty(item.getLandingUrl())) return;

        AppUtils.showFragmentMessage(
                this,
                getTitle(item),
                publicationId.languageId
        );

        trackLoad(data);

        onItemLoaded(item, refresh);
    }

    private void trackLoad(ElectionPageConfig data) {
        // Skipped when there is no ad manager; otherwise the three subtitles become the parts of
        // the ad item.
        if (getAdManager() == null) return;

        AdItem item = new AdItem();
        item.addPart(data.getSubtitle1());
        item.addPart(data.getSubtitle2());
        item.addPart(data.getSubtitle3());

        getAdManager().setAdItem(item);
    }

    /**
     * Hook for subclasses, called once the state is found, on first load and on refresh.
     */
    protected void onItemLoaded(StateSummary item, boolean refresh) {

    }

    /**
     * The detail_page_title argument, when present, overrides the state's display name.
     */
    private String getTitle(StateSummary item) {
        Bundle args = getArguments();
        if (args != null && args.getString("detail_page_title") != null) {
            return args.getString("detail_page_title");
        }
        return item.getDisplayName();
    }

    @Override
    public void onRootFeedLoaded(AppConfig configModel) {
        // Ignored while the fragment is not ready or once urlConfig is set, so repeated feed
        // callbacks do not load twice.
        if (isNotReady() || hasModel()) return;
        urlConfig = configModel.getUrls();

        loadData(false);
    }

    @Override
    public void onRootFeedError(VolleyError error) {
        // A root feed error shows the network error view only when the list is empty and the
        // status is 403.
        if (hasPendingRequests(error)) showNetworkError();
    }

    @Override
    protected final void bindViewHolder(T holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        setupRefresh(holder);
    }

    /**
     * Before the URL config arrives, a refresh only stops the spinner.
     */
    protected void onRefresh() {
        if (urlConfig == null) {
            hideRefresh();
        } else {
            loadData(true);
        }
    }

    protected void setupRefresh(T holder) {

        holder.refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    /**
     * Returns the given list, or a new empty list for null.
     */
    protected List<String> ensureList(List<String> data) {
        return data != null ? data : new ArrayList<>();
    }

    /**
     * Returns null until the page config has loaded.
     */
    protected StateSummary getDetailItem() {
        ElectionPageConfig page = pageData;
        if (page == null) return null;
        return page.getStateByKey(detailId);
    }

    protected void loadAdsData(String pageId) {
        // Sets up the bottom ad. Any exception from the setup is logged and does not propagate.
        if (getViewHolder() == null) return;

        try {
            ((Holder) getViewHolder()).adView2.setup(getAdManager(), pageId, sectionNameEng, 6);
        } catch (Exception e) {

            AppLogger.printException(e);
        }

    }

    protected abstract void setupAdapter();

    @Override
    public T getViewHolder() {
        return super.getViewHolder();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        setupAdapter();
    }

    protected UrlConfig getUrlConfig() {
        return urlConfig;
    }

    /**
     * With null arguments the fields stay null. Otherwise both section names default to
     * "Election", and detailId is null when detailID is absent.
     */
    protected void readArguments(Bundle args) {
        if (args == null) return;
        sectionName = args.getString("sectionName", "Election");
        sectionNameEng = args.getString("sectionNameEng", "Election");
        detailId = args.getString("detailID");

    }

    protected abstract String getAnalyticsScreenName();

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        if (resumed) {
             trackScreenView();
        }
    }

    @Override
    protected T createViewHolder(View view) {
        return (T) new Holder(view, R.id.recyclerView);
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    protected boolean hasBackStack() {
        return FragmentHelper.handleBack(this) || super.hasBackStack();
    }

    /**
     * A copy of one filter's values for the filter pickers, which add their default label to the
     * list they are given; a filter the catalog lacks gives an empty list.
     */
    protected List<String> toFilterList(List<String> values) {
        return values != null ? new ArrayList<>(values) : new ArrayList<>();
    }

    protected ElectionPageConfig getPageData() {
        return pageData;
    }
}
