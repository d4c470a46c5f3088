/*
 * Shows a news list built from sections the user picks in a chip view. It offers two layouts: one
 * combined list, or one block per section. onCreate reads the arguments and builds a nested
 * adapter tree. Loading first fetches the app config through MasterFeedManager; its callback
 * stores urlConfig, starts ads and requests the chip model. The chip response decides the selected
 * ids, then fires one combined feed request into primaryGroup and one MatchRequest per section
 * into VideoSection adapters in secondaryGroup. Clicks open a section, an external link, a
 * slideshow or a detail pager whose lists are assembled from these adapters.
 */
package com.ixvevel.np.shared.selectivenews;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.ads.ArticleAdConfig;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.selective.SectionChipModel;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.FullSizeFrequencyCap;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.ReadManager;
import com.ixvevel.np.shared.adcontrol.UserLocationManager;
import com.ixvevel.np.shared.analytics.LaunchTimeTracker;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.cache.ArticleCache;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ibeat.IBeatUtils;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.requests.MatchRequest;
import com.ixvevel.np.shared.business.NewsListAdapter;
import com.ixvevel.np.shared.business.NewsVerticalListAdapter;
import com.ixvevel.np.shared.business.OfflineNewsAdapter;
import com.ixvevel.np.shared.ads.fragment.BaseAdFragment;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.feed.paged.BaseListFragment;
import com.ixvevel.np.shared.topnews.VideoSection;
import com.ixvevel.np.shared.topnews.SectionTitleAdapter;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.ads.render.AdListAdapter;
import com.ixvevel.np.shared.ui.fragment.selective.adapters.SelectiveNewsChipView;
import com.ixvevel.np.shared.ui.fragment.selective.adapters.SelectiveNewsHeaderAdapter;
import com.ixvevel.np.shared.ui.fragment.selective.adapters.SelectiveNewsOptionsAdapter;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.ErrorTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;
import app.request.JsonBodyModelRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Network results arrive through the base class callbacks. Refreshes, config results and the
 * layout option come through the three listener interfaces.
 */
public class SelectiveNewsListFragment extends BaseAdFragment implements SwipeRefreshLayout.OnRefreshListener, AdConfigListener, SelectiveNewsOptionsAdapter.OptionSelectListener {

    /**
     * Display info from the last combined feed response. buildItems adds it to the detail lists
     * only when NavigationHelper.isNewItemOnline accepts it for the clicked item.
     */
    private FeedItem pendingItem;

    /**
     * Holds one of primaryGroup or secondaryGroup at a time: attachAdapters adds one, and
     * swapAdapter removes one before adding the other.
     */
    private BaseDetailAdapter contentGroup;
    private BaseDetailAdapter primaryGroup;   // combined single-section list
    private BaseDetailAdapter secondaryGroup; // per-section list
    /**
     * Top-level composite set on the RecyclerView; its children appear as rows in the order
     * attachAdapters adds them.
     */
    private BaseDetailAdapter rootAdapter;

    private OfflineNewsAdapter statusAdapter;
    private SingleItemAdapter adAdapter;

    private SelectiveNewsHeaderAdapter headerAdapter;
    private SelectiveNewsOptionsAdapter chipAdapter;

    /**
     * Both maps are keyed by section uid and filled by bindSection. populateSections clears them
     * before rebinding, and refreshSectionItem, onItemClick and buildItems read them.
     */
    private HashMap<String, NetworkRecyclerAdapter> adaptersByKey;
    private HashMap<String, DetailSection> modelsByKey;

    /**
     * Limits screen analytics to one send per resume; setResumed resets it when the fragment is
     * not resumed.
     */
    private boolean screenTracked;

    private SectionItem section;
    private String screenPath;
    /**
     * Set from the app config in applyResponse. Its presence is what hasPageInfo checks, which
     * switches refresh from the config load to the chip request.
     */
    private UrlConfig urlConfig;
    private String adCode;

    private MasterFeedManager masterFeedManager;

    /**
     * Read-more URL from the config translations; bindSectionModel puts each section name in place
     * of its <section> placeholder.
     */
    private String adUrlTemplate;
    /**
     * Created with each view holder and cleared after the first load result is reported, so each
     * view sends at most one timing event.
     */
    private LaunchTimeTracker perfTracker;

    /**
     * Ad placement state kept between computeAdSlot calls and between clicks. While
     * remainingAdSlots is below 1, computeAdPosition returns -1 without placing anything.
     */
    private int remainingAdSlots = -1;
    private boolean adInserted;

    @Override
    protected void onLoadData() {
        // Loading starts with the app config; every later request follows from its callback or
        // from a refresh.
        super.onLoadData();
        loadInitial();
    }

    @Override
    public void onRootFeedError(VolleyError error) {
        // The error screen is shown only when isEmptyState holds, that is, the chip picker is
        // hidden and the list has no rows.
        if (hasPendingRequests(error)) {
            showNetworkError();
        }
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder, View view, RecyclerView listView) {
        // specAt maps the flat position to a child adapter and its local index. Section title rows
        // resolve to their DetailSection through modelsByKey rather than to an adapter item.
        final NetworkRecyclerAdapter.ItemSpec itemSpec = getRecyclerAdapter().specAt(position);
        final int pos = itemSpec.startPosition;
        final NetworkRecyclerAdapter adapter = itemSpec.adapter;
        if (adapter instanceof SectionTitleAdapter) {
            final String sectionUid = ((SectionTitleAdapter) adapter).getUid();
            onItemClicked(modelsByKey.get(sectionUid), pos, adapter, holder);
        } else {
            onItemClicked(adapter.getItem(pos), pos, adapter, holder);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list_selective;
    }

    @Override
    protected void bindViewHolder(BaseAdFragment.AdViewHolder holder, Bundle bundle) {
        super.bindViewHolder(holder, bundle);
        // Runs after the base binding because configureRefresh uses the holder's refresh layout
        // and progress bar.
        configureRefresh();
    }

    @Override
    public String getScreenName() {
        return screenPath;
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        // The timing event is sent before the error UI, so its name includes the URL of the failed
        // request when one is available.
        reportLoadResult(null, error);
        handleListError(error);
    }

    private void readArguments(Bundle bundle) {
        // With no arguments, all these fields stay null. section is parsed only from a non-empty
        // JSON string, and most loading and tracking code reads it.
        if (bundle == null) {
            return;
        }
        adCode = bundle.getString("sectionAdCde");
        screenPath = bundle.getString("screenPath");
        String sData = bundle.getString("sectionObject");
        if (!TextUtils.isEmpty(sData)) {
            section = AppUtils.createItemFromJson(sData);
        }
    }

    @Override
    public void onRefresh() {
        // Once urlConfig is known, a pull-to-refresh re-requests the chip model in first-page
        // mode; before that it retries the config load.
        if (hasPageInfo()) {
            loadPage(true);
        } else {
            loadInitial();
        }
    }

    /**
     * applyResponse stores urlConfig and the read-more template, loads ads and requests the chip
     * model without first-page mode.
     */
    @Override
    public void onRootFeedLoaded(AppConfig config) {
        // Once urlConfig is set, later config callbacks are ignored. A refresh goes through
        // loadPage instead.
        if (isNotReady() || hasPageInfo()) {
            return;
        }
        applyResponse(config);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments are read first because ad loading, URLs and tracking use section. The adapter
        // tree is built here, before createViewHolder runs.
        readArguments(getArguments());
        initHelper();
        setupList();
    }

    private void initHelper() {
        masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object result) {
        super.onResponseReceived(response, result);

        VolleyRequest r = response.rawResponse.request;
        // Request mode 1 marks a first-page or pull-to-refresh request; only responses to those
        // stop the refresh spinner.
        if (r.getRequestMode() == 1) {
            stopRefreshing();
        }

        // MatchRequest is checked first because its result is also a FeedResponse. Section results
        // go to that section's adapter, other FeedResponses fill the combined list, and a
        // SectionChipModel is the chip list from loadPage.
        if (r instanceof MatchRequest) {
            SectionItem section = ((MatchRequest) r).getSection();
            FeedResponse fr = (FeedResponse) result;
            refreshSectionItem(section, fr);
            hideProgress();
        } else if (result instanceof FeedResponse) {
            onArticlesLoaded((FeedResponse) result);
            reportLoadResult(response, null);
            hideProgress();
        } else if (result instanceof SectionChipModel) {
            SectionChipModel data = (SectionChipModel) result;
            handleSelectionResult(data, r.getRequestMode() == 1);
        }
    }

    private void handleSelectionResult(SectionChipModel data, boolean firstPage) {
        if (isNotReady()) {
            return;
        }
        // With at least one selected id, the picker is hidden and both lists load; with none, the
        // picker stays in front so the user can choose. firstPage passes on so the section
        // requests keep mode 1.
        Set<String> chipSet = SelectiveNewsChipView.Companion.getSelectedIds(getActivity(), data);
        showChips(data, chipSet);
        if (chipSet != null && chipSet.size() > 0) {
            applySections(chipSet, data, firstPage);
        } else {
            setContentVisible(true);
            hideProgress();
        }
    }

    private void handleListError(VolleyError ex) {
        stopRefreshing();
        hideProgress();
        // Error screens are considered only for a request that had not been retried. A 403 on an
        // empty list gets ErrorTracker's screen with code 1, and any other error on an empty list
        // gets the themed error screen.
        if (ex.getRawResponse() != null && ex.getRawResponse().request != null && ex.getRawResponse().request.getRetryPolicy().getCurrentRetryCount() == 0) {
            if (isNotAuthorizedEmpty(ex)) {
                ErrorTracker.showNetworkError(getActivity(), getViewHolder(), publicationId.languageId, 1);
            } else if (hasPendingRequests(ex)) {
                showNetworkError();
            }
        }
    }

    @Override
    protected boolean hasPendingRequests(VolleyError ex) {
        // Ignores the error and answers whether the list is empty, so handleListError and
        // onRootFeedError show errors only over an empty list.
        return isEmptyState();
    }

    @Override
    protected void setResumed(boolean resume) {
        super.setResumed(resume);
        // A resume with a ready view tracks the screen, notifies ad resume and runs the
        // interstitial check. Any other call, including a resume before the view is ready, clears
        // screenTracked so the next ready resume tracks again.
        if (resume && !isNotReady()) {
            trackScreenView();
            ActivityStateManager.getInstance(getActivity()).notifyAdResumed();
            InterstitialAdManager.triggerAdCheck(getActivity(), section.getSectionNameEnglish());
        } else {
            screenTracked = false;
        }
    }

    private boolean isNotAuthorizedEmpty(VolleyError ex) {
        return isEmptyState() && isForbidden(ex);
    }

    @Override
    protected void showNetworkError() {
        ThemeResolver.showErrorScreen(getActivity(), getViewHolder(), publicationId);
    }

    private boolean isEmptyState() {
        ListHolder holder = getViewHolder();
        // A missing holder or a visible chip picker counts as not empty, so no error screen covers
        // the picker. Otherwise the list is empty when the root adapter is missing or has no rows,
        // or either content group has no rows.
        if (holder == null || getViewHolder().chipView == null) {
            return false;
        }
        if (getViewHolder().chipView.getVisibility() == View.VISIBLE) {
            return false;
        }
        return getRecyclerAdapter() == null ||
                getRecyclerAdapter().getItemCount() == 0 ||
                primaryGroup.getItemCount() == 0 ||
                secondaryGroup.getItemCount() == 0;
    }

    private boolean isForbidden(VolleyError ex) {
        return ex.getRawResponse().statusCode == HttpURLConnection.HTTP_FORBIDDEN;
    }

    @Override
    protected boolean shouldHandleResponse(NetworkResponse response) {
        return false;
    }

    private boolean hasPageInfo() {
        return urlConfig != null;
    }

    private int getColumnCount() {
        // Option 1 means the combined list in primaryGroup and any other value the per-section
        // list. Before chipAdapter exists, this returns 1.
        if (chipAdapter != null) {
            return chipAdapter.getSelectedOption();
        }
        return 1;
    }

    @Override
    public void onOptionSelected(int position) {
        // Position 1 puts primaryGroup into contentGroup; any other position puts secondaryGroup
        // there.
        if (position == 1) {
            swapAdapter(secondaryGroup, primaryGroup);
        } else {
            swapAdapter(primaryGroup, secondaryGroup);
        }
    }

    @Override
    public ListHolder getViewHolder() {
        return (ListHolder) super.getViewHolder();
    }

    private void onChipSelected(SectionChipModel data, Set<String> selected) {
        // A new chip choice reloads both lists with firstPage false, so their responses leave the
        // refresh spinner alone.
        applySections(selected, data, false);
    }

    private void loadSectionItemIfAdded(SectionItem section, boolean firstPage) {
        // Loads posted with a delay by bindSections may run after the fragment is detached;
        // isAdded skips them then.
        if (isAdded()) {
            loadSectionData(section, firstPage);
        }
    }

    private void openArticle(NewsItem2 currentItem, RecyclerView.ViewHolder holder, int position, ArrayList<DetailSection> currentNewsItem) {
        // The section lists are kept in FloatingArgs, and only the returned int key goes with the
        // start call. The bundle carries the position, the section uid twice, the edition and the
        // ad section, plus a video label for video feed items.
        int processedItem = FloatingArgs.store(currentNewsItem);
        final Bundle bundle = BundleBuilder.pageBundle(position, section.getUid(), section.getUid());
        if (currentItem instanceof FeedItem) {
            if (currentItem.isVideo()) {
                bundle.putString("video_event_label", "top-stories");
            }
        }
        Bundle detailBundle = BundleBuilder.putAdSection(BundleBuilder.putEdition(bundle, publicationId), getAdModel());
        detailBundle.putString("section_name_for_ads_webviews", "webviewother");
        detailBundle.putString("sectionNameEng", section.getSectionNameEnglish());
        FragmentContentActivity.start(getActivity(), detailBundle, "news_detail_content", processedItem);
    }

    private void applySections(Set<String> selectedSet, SectionChipModel data, boolean firstPage) {
        // Hides the picker, shows progress, then starts the combined request and the per-section
        // requests; the two lists fill independently as responses arrive.
        setContentVisible(false);
        showProgress();
        loadFeed(selectedSet, data, firstPage);
        populateSections(selectedSet, data, firstPage);
    }

    private void loadFeed(Set<String> selected, SectionChipModel data, boolean firstPage) {
        // filterKeys narrows the selection, and the result is comma-joined into the <msids>
        // placeholder. For example, ids 10 and 20 give 10,20 in set order. With no keys, the
        // placeholder is replaced by an empty string.
        Set<String> km = data.filterKeys(selected);
        String msids = "";
        if (km != null && km.size() > 0) {
            msids = org.jsoup.internal.StringUtil.join(km, ",");
        }

        String url = resolveUrl(section.getDefaultUrl().replace("<msids>", msids));
        // Emptied before the request, so the adapter added in onArticlesLoaded replaces the
        // previous result instead of stacking under it.
        primaryGroup.clearAdapters();
        VolleyRequest<FeedResponse> request = new JsonBodyModelRequest<FeedResponse>(FeedResponse.class, url, this, this) {
            @Override
            protected FeedResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                // Each model instance gets urlConfig and the section's ads as soon as the request
                // creates it.
                return attachPageInfo(super.newModelInstance());
            }
        };
        if (firstPage) {
            request.setRequestMode(1);
        }
        dispatchRequest(request);
    }

    private FeedResponse attachPageInfo(FeedResponse response) {
        response.setDataSource(urlConfig);
        response.collectAds(section);
        return response;
    }

    private void loadInitial() {
        // Requests the app config only while urlConfig is unset; once it is set, loading continues
        // through loadPage from onRefresh.
        if (isNotReady()) {
            return;
        }
        if (!hasPageInfo()) {
            masterFeedManager.loadFeed(this);
        }
    }

    private void loadPage(boolean firstPage) {
        // The chip model comes from the config's chip URL, and its response reaches
        // handleSelectionResult.
        VolleyRequest v = new JsonBodyModelRequest<>(SectionChipModel.class, urlConfig.getSelectiveChipUrl(), this, this);
        if (firstPage) {
            v.setRequestMode(1);
        }
        dispatchRequest(v);
    }

    private void reportLoadResult(NetworkResponse<?> response, VolleyError error) {
        if (isNotReady() || perfTracker == null) {
            return;
        }
        // The event name is the section name, then " - ", then the request URL taken from the
        // response or else from the error. With neither, it is the section name alone.
        final String name;
        String sectionName = section.getSectionNameEnglish();
        if (response != null && response.rawResponse != null) {
            name = sectionName + " - " + response.rawResponse.request.getUrl();
        } else if (error != null && error.getRawResponse() != null && error.getRawResponse().request != null) {
            name = sectionName + " - " + error.getRawResponse().request.getUrl();
        } else {
            name = sectionName;
        }
        perfTracker.setError(response).
                setScreenType("news")
                .setScreen("List")
                .setScreenName(name)
                .sendForPublication(getActivity(), publicationId);
        // Cleared so later loads in the same view send nothing until createViewHolder makes a new
        // tracker.
        perfTracker = null;
    }

    private void loadSectionData(SectionItem section, boolean firstPage) {
        String url = resolveUrl(section.getDefaultUrl());
        // Each MatchRequest carries its SectionItem so onResponseReceived can route the result to
        // that section's adapter.
        VolleyRequest v = new MatchRequest(url, urlConfig, section, this, this);
        if (firstPage) {
            v.setRequestMode(1);
        }
        dispatchRequest(v);
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo, boolean isNetworkConnected) {
        super.onNetworkChanged(networkInfo, isNetworkConnected);
        // The offline status row shows its subtitle only while connected, both here and at
        // creation.
        if (statusAdapter != null) {
            statusAdapter.setShowSubtitle(isNetworkConnected);
        }
    }

    private String resolveUrl(String url) {
        // Every list URL passes through here so the user's country code is applied before the
        // request.
        return UserLocationManager.withCountryCode(getActivity(), url);
    }

    private void trackScreenView() {
        // Sends three events once per resume: a list event, a navigation event and an AppsFlyer
        // "all.<path>.viewed" event, all built from buildTrackingPath.
        if (screenTracked) {
            return;
        }
        screenTracked = true;
        String category = buildTrackingPath();
        AnalyticsTracker.trackEvent(getActivity(), category + "/list");
        AnalyticsTracker.trackNavigation(getActivity(), category, true, false);
        AppsFlyerTracker.getInstance(getActivity()).trackEvent("all." + category + ".viewed");
    }

    private void onItemClicked(final Object item, int position, NetworkRecyclerAdapter adapter, final RecyclerView.ViewHolder holder) {

        if (adapter instanceof SelectiveNewsHeaderAdapter) {
            // Tapping the header brings the chip picker back and hides the list.
            setContentVisible(true);
        } else if (item instanceof DetailSection || item instanceof SectionItem) {
            // A section row opens that section, with its enabled flag set and an AdItem built from
            // it.
            SectionItem section = (item instanceof DetailSection) ? ((DetailSection) item).getSource() : (SectionItem) item;
            section.setEnabledFlag(true);
            AdItem adItem = new AdItem();
            adItem.addFromItem(section);

            NavigationHelper.openSectionByType(getActivity(), null, section, null, null, publicationId, null, adItem, "webviewother");

        } else if (item instanceof NewsItem2) {
            NewsItem2 nextItem = (NewsItem2) item;
            // Type 31 items are resolved through ArticleCache; if nothing is cached, the click is
            // ignored.
            NewsItem2 current = nextItem.getType() == 31
                    ? ArticleCache.getCached(getActivity(), nextItem) : nextItem;

            if (current == null) {
                return;
            }
            ReadManager.getInstance(getActivity()).markRead(current.getUID());
            // The item is marked read first. An override item with a deep link then navigates
            // across and skips the type switch, sending a banner tap event for types 41 and 42.
            if (!TextUtils.isEmpty(current.getDeepLink()) && current.isOverride()) {
                if (current.getType() == 41 || current.getType() == 42) {
                    NavigationHelper.sendBannerTapEvent(getActivity(), current.getTitle(), section.getSectionNameEnglish());
                }
                NavigationHelper.sendCrossNavigation(getActivity(), current, section.getName());
                return;
            }
            // The listed types open the detail pager through buildItems; 10 opens the web URL
            // outside the app; 14 opens a slideshow holding only this item's article; other types
            // do nothing.
            switch (current.getType()) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 11:
                case 12:
                case 13:
                case 16:
                case 25:
                case 28:
                case 29:
                case 30:
                case 31:
                    buildItems(current, position, adapter, holder);
                    break;

                case 10:
                    NavigationHelper.openExternalUrl(getActivity(), current.getWebUrl());
                    break;

                case 14:
                    ArrayList<Article> articles = new ArrayList<>();
                    articles.add(new Article(urlConfig, current.getWebUrl(), current.getTitle().toString()));
                    NavigationHelper.openSlideShow(getActivity(), section.getName(), section.getSectionNameEnglish(), adCode, current,
                            articles, publicationId, true, current.getType(), 0, getAdModel(), screenPath);
                    break;
                default:
                    break;

            }
        }

    }

    private void refreshSectionItem(SectionItem forSectionItem, FeedResponse rli) {
        // Results whose section has no uid, or whose uid has no adapter (for example after
        // populateSections cleared the map), are dropped.
        if (forSectionItem == null || TextUtils.isEmpty(forSectionItem.getUid())) {
            return;
        }
        final VideoSection adapter = (VideoSection) adaptersByKey.get(forSectionItem.getUid());
        if (adapter == null) {
            return;
        }
        adapter.bindVideos(getActivity(), publicationId, rli.getFeedItems());
    }

    private void applyResponse(AppConfig response) {
        // urlConfig must be set before loadPage, which reads the chip URL from it, and before any
        // MatchRequest or feed model uses it.
        final UrlConfig config = response.getUrls();
        urlConfig = config;
        adUrlTemplate = response.getTranslation().getReadMoreSectionNews();
        loadAds();
        loadPage(false);
    }

    private boolean hasItems() {
        // Only the combined list counts here, so the progress bar in configureRefresh reflects
        // primaryGroup alone.
        return primaryGroup.getItemCount() > 0;
    }

    private void hideProgress() {
        if (getViewHolder() == null) {
            return;
        }
        getViewHolder().progressBar.setVisibility(View.GONE);
    }

    private void stopRefreshing() {
        if (getViewHolder() == null) {
            return;
        }
        getViewHolder().swipeRefreshLayout.setRefreshing(false);
    }

    private void attachAdapters() {
        // Rows stack as offline status, ad, header, option chips, then the content group. Only the
        // group matching the current option is added.
        rootAdapter.addAdapter(statusAdapter);
        rootAdapter.addAdapter(adAdapter);
        rootAdapter.addAdapter(headerAdapter);
        rootAdapter.addAdapter(chipAdapter);
        rootAdapter.addAdapter(contentGroup);
        if (getColumnCount() == 1) {
            contentGroup.addAdapter(primaryGroup);
        } else {
            contentGroup.addAdapter(secondaryGroup);
        }
    }

    private void initAdapters() {
        rootAdapter = new BaseDetailAdapter();
        contentGroup = new BaseDetailAdapter();
        primaryGroup = new BaseDetailAdapter();
        secondaryGroup = new BaseDetailAdapter();

        adaptersByKey = new HashMap<>();
        modelsByKey = new HashMap<>();
    }

    private void setupList() {
        // createAdapters must run before attachAdapters, because getColumnCount reads chipAdapter
        // and the adapters being attached are created there.
        initAdapters();
        createAdapters();
        attachAdapters();
        setRecyclerAdapter(rootAdapter);
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View view) {
        // A new timing tracker per view, so a recreated view reports its own first load.
        perfTracker = LaunchTimeTracker.create();
        return new ListHolder(view, R.id.recyclerView);
    }

    private void configureRefresh() {
        if (isNotReady()) {
            return;
        }
        getViewHolder().swipeRefreshLayout.setOnRefreshListener(this);
        // The progress bar stays visible until the combined list has rows.
        getViewHolder().progressBar.setVisibility(hasItems() ? View.GONE : View.VISIBLE);
    }

    private void bindSection(VideoSection groupAdapter, SectionItem item) {
        // Registers the model and adapter under the section uid so later results and clicks can
        // find them.
        DetailSection model = new DetailSection(item);
        bindSectionModel(groupAdapter, item);
        modelsByKey.put(item.getUid(), model);
        adaptersByKey.put(item.getUid(), groupAdapter);
    }

    private void bindSectionModel(VideoSection groupAdapter, SectionItem item) {
        // A template containing <section> gets this section's name in its place; an empty or null
        // template is passed on unchanged.
        String adUrl = adUrlTemplate;
        if (!TextUtils.isEmpty(adUrl)) {
            adUrl = adUrl.replace("<section>", item.getName());
        }
        NewsListAdapter newsListAdapter = new NewsListAdapter(publicationId, true, false, item.getSectionNameEnglish(), item.getSectionNameEnglish());
        NewsVerticalListAdapter feedAdapter = createFeedAdapter(item);
        feedAdapter.setHighlightSelected(true);
        groupAdapter.bindSection(item, true, publicationId, null, newsListAdapter, feedAdapter, adUrl);
    }

    private void showProgress() {
        if (getViewHolder() == null) {
            return;
        }
        getViewHolder().progressBar.setVisibility(View.VISIBLE);
    }

    private void swapAdapter(NetworkRecyclerAdapter fromAdapter, NetworkRecyclerAdapter toAdapter) {
        // Nothing happens when the target group is already shown, so repeated option taps do not
        // rebuild the list.
        if (contentGroup.getAdapters().size() != 0 && contentGroup.getAdapters().contains(toAdapter)) {
            return;
        }

        // The root adapter is detached while its children change and reattached afterwards, so the
        // RecyclerView sees the whole new structure at once.
        NetworkRecyclerAdapter base = getRecyclerAdapter();
        setRecyclerAdapter(null);

        //release all the view holders
        if (getViewHolder() != null) {
            getViewHolder().getRecyclerView().setRecycledViewPool(new RecyclerView.RecycledViewPool());
        }

        int fIndex = contentGroup.getAdapters().indexOf(fromAdapter);
        // The old group is removed only if present; the new one is always appended.
        if (fIndex >= 0) {
            contentGroup.removeAdapterAt(fIndex);
        }
        contentGroup.addAdapter(toAdapter);
        setRecyclerAdapter(base);
    }

    private void setContentVisible(boolean show) {
        if (isNotReady()) {
            return;
        }
        // true shows the chip picker and hides the refreshable list; false does the reverse, so
        // the two never show together.
        getViewHolder().chipView.setVisibility(show ? View.VISIBLE : View.GONE);
        getViewHolder().swipeRefreshLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void loadAds() {
        // Which branch runs depends on the adapter type chosen in createAdAdapter from
        // AdViewHelper.dfpEnabled.
        if (adAdapter instanceof AdListAdapter) {
            ((AdListAdapter) adAdapter).loadAds(getActivity(), section.getAdCategoryField(), section.getSectionNameEnglish(), 2, null, true);
        } else if (adAdapter instanceof com.ixvevel.np.shared.ui.ads.render.AdItemAdapter) {
            ((com.ixvevel.np.shared.ui.ads.render.AdItemAdapter) adAdapter).setRefreshOnResume(false);
            ((com.ixvevel.np.shared.ui.ads.render.AdItemAdapter) adAdapter).requestAd(getActivity(), publicationId, section.getAdCategoryField(), "atf_list_mrec");
        }
    }

    private int computeAdPosition(List<NewsItem2> items, int startSlot, int maxComputedCount) {
        // Placement is skipped, and -1 returned, unless at least one slot is allowed.
        return maxComputedCount >= 1 ? computeAdSlot(items, startSlot, maxComputedCount) : -1;
    }

    // Inserts full-size ads into the list at the configured frequency and
    // returns the carry-over offset for the next list, or -1
    private int computeAdSlot(List<NewsItem2> items, int startSlot, int adOffset) {
        // Example: frequency 3, startSlot 0, five items, adOffset 2, adInserted false, cap
        // changed. Step one moves to slot 3 and inserts there (six items), setting offSet to 1.
        // Step two moves to 3+3+1 = 7, past the end. remainingAdSlots, now 1, is at most 2, so the
        // call returns 7-6 = 1 and sets adInserted.
        int adPos = -1;

        try {
            ArticleAdConfig adConfig =
                    FullSizeFrequencyCap.getInstance(getActivity()).getArticleConfig();

            if (adConfig == null || !adConfig.getEnabled()) {
                return adPos;
            }

            int frequency = adConfig.getScreenCount();

            int offSet = 0;
            boolean addAtStartPosition;

            for (int i = 0; i < adOffset; i++) {
                // After an overflow has set adInserted, the carried offset is used as the position
                // without advancing, so the next list's ad lands at that offset.
                if (!adInserted) {
                    startSlot += frequency + offSet;
                }
                if (startSlot >= items.size() || startSlot <= -1) {

                    // Running past the end stops the walk. Whether the overflow is returned as is
                    // or one less depends on remainingAdSlots against adOffset.
                    if (remainingAdSlots <= adOffset) {
                        addAtStartPosition = true;
                    } else {
                        addAtStartPosition = false;

                    }
                    if (!addAtStartPosition) {
                        return startSlot - items.size() - 1;
                    } else {
                        adPos = startSlot - items.size();
                        adInserted = true;
                        return adPos;
                    }
                }

                // Insertion happens only when the frequency cap reports a change. offSet then
                // becomes 1 so later steps also skip over the inserted ad.
                if (FullSizeFrequencyCap.getInstance(getActivity()).isCapChanged()) {
                    remainingAdSlots--;
                    items.add(startSlot, adConfig);
                    adInserted = false;
                    offSet = 1;
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }


        // A walk that ends inside the list returns -1, which the next call treats as a start just
        // before its list.
        return adPos;
    }

    private void showChips(final SectionChipModel sectionChipModel, final Set<String> selected) {
        // The chip view's selection callback reloads both lists for the new set of ids.
        getViewHolder().chipView.setup(sectionChipModel, selected, publicationId, chosen -> onChipSelected(sectionChipModel, chosen));
    }

    private void onArticlesLoaded(FeedResponse response) {
        // The response's display info is kept as pendingItem for buildItems, and the feed is
        // reported through IBeatUtils.
        NewsVerticalListAdapter p = createFeedAdapter(section);
        p.setItems(getActivity(), response.getFeedItems());

        primaryGroup.addAdapter(p);
        pendingItem = response.getDisplayInfo();
        IBeatUtils.reportFeed(getActivity(), response);
    }

    private void bindSections(ArrayList<SectionItem> sections, boolean firstPage) {
        // Adapters are reused by index and rebound only when the uid differs. The first section,
        // or every section on a first page, loads at once. The rest are posted 100 ms later on a
        // Handler bound to the calling thread's looper.
        int itemCount = secondaryGroup.getAdapterCount();
        final Handler handler = new Handler();
        int idx = 0;
        for (final SectionItem si : sections) {
            final VideoSection adapter;
            if (idx < itemCount) {
                adapter = (VideoSection) secondaryGroup.getAdapterAt(idx);
            } else {
                adapter = new VideoSection();
                secondaryGroup.addAdapter(adapter);
                itemCount++;
            }
            if (!si.getUid().equals(adapter.getSourceId())) {
                bindSection(adapter, si);
            }

            final boolean firstItem = (idx == 0);
            final Runnable lazyLoader = new Runnable() {
                @Override
                public void run() {
                    loadSectionItemIfAdded(si, firstPage);
                }
            };

            if (firstItem || firstPage) {
                lazyLoader.run();
            } else {
                //lazy load
                handler.postDelayed(lazyLoader, 100);
            }
            idx++;
        }
    }

    private NewsVerticalListAdapter createFeedAdapter(SectionItem item) {
        // Tagged with the tracking path and wired to the ad manager and child fragment manager, so
        // feed rows can host ads.
        NewsVerticalListAdapter p = new NewsVerticalListAdapter(publicationId);
        p.setSectionTag(buildTrackingPath());
        p.setSectionAndFragment(getAdManager(), item.getName(), getChildFragmentManager(), item.getSectionNameEnglish());
        return p;
    }

    private void populateSections(Set<String> selectedSet, SectionChipModel data, boolean firstPage) {
        // The maps and per-section group are cleared even when the filter yields nothing, leaving
        // that list empty.
        ArrayList<SectionItem> sl = data.filterItems(selectedSet);
        modelsByKey.clear();
        secondaryGroup.clearAdapters();
        adaptersByKey.clear();
        if (sl == null || sl.size() == 0) {
            return;
        }
        bindSections(sl, firstPage);
    }

    private void buildItems(NewsItem2 currentItem, int position, NetworkRecyclerAdapter adapter, RecyclerView.ViewHolder holder) {
        ArrayList<DetailSection> newsItemArrayList = new ArrayList<>();
        // Local pendingItem is the stored display info only when NavigationHelper.isNewItemOnline
        // accepts it for the clicked item, otherwise null.
        FeedItem pendingItem = NavigationHelper.isNewItemOnline(getActivity(), currentItem, this.pendingItem) ? this.pendingItem : null;
        // The single list gives the pager one DetailSection for this fragment's section, holding
        // the renderable items of the clicked adapter. A clicked adapter of another type gives an
        // empty item list.
        if (getColumnCount() == 1) {
            DetailSection detailSection = new DetailSection(this.section);
            ArrayList<NewsItem2> list1 = new ArrayList<>();
            if (adapter instanceof NewsVerticalListAdapter) {

                for (NewsItem2 item : ((NewsVerticalListAdapter) adapter).getItems()) {
                    if (BaseListFragment.isRenderableItem(item)) {
                        list1.add(item);
                    }
                }
            }
            List<List<NewsItem2>> list2 = new ArrayList<>();
            list2.add(list1);
            detailSection.setItemLists((List) list2);
            newsItemArrayList.add(detailSection);
        } else {
            // position becomes the clicked item's index across all non-empty sections. For
            // example, with sections of 5 and 4 items, clicking index 2 of the second gives 2 + 5
            // = 7. If the item is not found, indexOf adds -1.
            position = 0;
            int itemsBefore = 0;
            for (int i = 0; i < this.secondaryGroup.getAdapterCount(); i++) {
                VideoSection sectionAdapter = (VideoSection) this.secondaryGroup.getAdapterAt(i);
                List<NewsItem2> list1 = sectionAdapter.getItems(getActivity(), pendingItem);
                if (list1 != null && list1.size() > 0) {
                    if (sectionAdapter.isSourceAdapter(adapter)) {
                        position = list1.indexOf(currentItem) + itemsBefore;
                    } else {
                        itemsBefore += list1.size();
                    }
                }
            }

            // the pending item goes in at the clicked item's overall index
            int insertIndex = position;
            int slotPosition = 0;
            boolean adPlaced = false;
            for (int h = 0; h < this.secondaryGroup.getAdapterCount(); h++) {
                VideoSection sectionAdatper = (VideoSection) this.secondaryGroup.getAdapterAt(h);
                List<NewsItem2> list1 = sectionAdatper.getItems(getActivity(), pendingItem);
                if (list1 != null && !list1.isEmpty()) {

                    // Continuing the example, 7 exceeds the first list's 5, leaving 2, so the
                    // pending item goes in at index 2 of the second list. <= lets it be appended
                    // at a list's end.
                    if (pendingItem != null && insertIndex >= 0) {
                        if (insertIndex <= list1.size()) {
                            list1.add(insertIndex, pendingItem);
                            insertIndex = -1;
                        } else {
                            insertIndex -= list1.size();
                        }
                    }
                    // The ad slot carries from one section to the next. Placement stops once no
                    // slots remain and the last call returned -1.
                    if (!adPlaced) {
                        slotPosition = computeAdPosition(list1, slotPosition, remainingAdSlots);
                        if (remainingAdSlots == 0 && slotPosition == -1) {
                            adPlaced = true;
                        }
                    }
                    // Sections without items are left out of the pager; the others reuse the
                    // DetailSection stored under their source id.
                    DetailSection detailSection = this.modelsByKey.get(sectionAdatper.getSourceId());
                    detailSection.setItemLists((List) Arrays.asList(list1));
                    newsItemArrayList.add(detailSection);
                }
            }
        }
        // position is the overall index in per-section mode and the adapter-local index in the
        // single list.
        openArticle(currentItem, holder, position, newsItemArrayList);
    }

    private void createAdapters() {
        // Row adapters are created here; the list groups themselves come from initAdapters.
        statusAdapter = createStatusAdapter();
        adAdapter = createAdAdapter();
        headerAdapter = new SelectiveNewsHeaderAdapter(R.layout.item_selective_news_header, publicationId);
        chipAdapter = new SelectiveNewsOptionsAdapter(publicationId, this);
    }

    private SingleItemAdapter createAdAdapter() {
        // dfpEnabled is read once here, which fixes which ad branch loadAds takes for this
        // fragment.
        return AdViewHelper.dfpEnabled ? new com.ixvevel.np.shared.ui.ads.render.AdItemAdapter(R.layout.detail_ad_dfp_middle, getAdManager()) :
                new AdListAdapter(getAdManager());
    }

    private OfflineNewsAdapter createStatusAdapter() {
        OfflineNewsAdapter a = new OfflineNewsAdapter(getActivity(), publicationId);
        a.setShowSubtitle(isNetworkConnected());
        return a;
    }

    private String buildTrackingPath() {
        // Example: an empty screenPath and display name Sports give Home/Sports.
        String category = section.getDisplayName();
        String parent = (!TextUtils.isEmpty(screenPath)) ? screenPath : "Home";
        category = parent + "/" + category;
        return category;
    }

    @Override
    protected void onRequestError(int errorCode) {
        super.onRequestError(errorCode);
        // Any request error also stops a running pull-to-refresh.
        stopRefreshing();
    }

    /**
     * The chip view starts hidden so the list area shows first. Rows are laid out in a vertical
     * LinearLayoutManager.
     */
    private static class ListHolder extends BaseAdFragment.AdViewHolder {

        public final View progressBar;
        public final SwipeRefreshLayout swipeRefreshLayout;
        public final SelectiveNewsChipView chipView;

        public ListHolder(View itemView, int recyclerViewId) {
            super(itemView, recyclerViewId);
            progressBar = itemView.findViewById(R.id.progressbar);
            swipeRefreshLayout = (SwipeRefreshLayout) itemView.findViewById(R.id.swipeToRefresh);
            chipView = (SelectiveNewsChipView) itemView.findViewById(R.id.selectiveNewsChipView);
            chipView.setVisibility(View.GONE);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context);
        }
    }
}
