/*
 * Shows a section's photo list as a swipe-to-refresh RecyclerView whose main adapter stacks an
 * offline-news adapter, an ad list, a popular-gallery pager and a list of per-section rows.
 * Loading starts in onLoadData; if the URL config is not yet known, the root feed is requested
 * first, and onRootFeedLoaded stores it and starts the load. The section list response
 * (PopularResponse) requests the popular gallery and builds one row per section; category rows are
 * later filled by their own StoryRequest responses (GalleryResponse). Taps on the pager, a row's
 * photo or a section item navigate through NavigationHelper. The first gallery response or failure
 * sends one launch-time measurement.
 */
package com.ixvevel.np.shared.gallery.detail;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.PagedResponse;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.gallery.GalleryResponse;
import com.ixvevel.np.data.model.popular.PopularResponse;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.HorizontalAdapter;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.ReadManager;
import com.ixvevel.np.shared.adcontrol.UserLocationManager;
import com.ixvevel.np.shared.business.OfflineNewsAdapter;
import com.ixvevel.np.shared.ads.fragment.BaseAdFragment;
import com.ixvevel.np.shared.gallery.pager.GalleryAdapter;
import com.ixvevel.np.shared.gallery.photolist.CategoryHeadlineAdapter;
import com.ixvevel.np.shared.gallery.photolist.PhotoListAdapter;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.ibeat.IBeatUtils;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.requests.StoryRequest;
import com.ixvevel.np.shared.analytics.LaunchTimeTracker;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ui.ads.render.AdItemAdapter;
import com.ixvevel.np.shared.ui.ads.render.AdListAdapter;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import app.request.JsonBodyModelRequest;
import app.article.parser.ContentUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectionNewsFragment extends BaseAdFragment
        implements AdConfigListener,
        SwipeRefreshLayout.OnRefreshListener,
        HorizontalAdapter.ItemClickListener,
        GalleryAdapter.ItemClickListener {

    private static class SectionNewsHolder extends BaseAdFragment.AdViewHolder {
        public final SwipeRefreshLayout refreshLayout;
        public final View progressBar;

        public SectionNewsHolder(View view, int recyclerId) {
            super(view, recyclerId);
            progressBar = view.findViewById(R.id.progressbar);
            refreshLayout = view.findViewById(R.id.swipeToRefresh);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context);
        }
    }

    /**
     * Built in readArguments as the given screen path (or "Home") plus "/" and the section's
     * display name, e.g. "Home/Photos".
     */
    private String screenPath;
    private SectionItem sectionObject;
    private Uri sectionUrl;
    private String sectionName;
    private String sectionNameEng;
    private String sectionAdCode;

    /**
     * Maps a section uid to the photo adapter of its horizontal row, so that a StoryRequest
     * response can find the row to fill.
     */
    private HashMap<String, NetworkRecyclerAdapter> categoryAdapters;
    /**
     * Root adapter given to the RecyclerView; it holds the four child adapters added by
     * addAdaptersToMain.
     */
    private BaseDetailAdapter mainAdapter;
    /**
     * Holds one child adapter per section of the list response: either a category row or an ad
     * row.
     */
    private BaseDetailAdapter listAdapter;
    private GalleryAdapter popularPager;
    private OfflineNewsAdapter adAdapter;
    private AdListAdapter fanAdAdapter;
    private MasterFeedManager masterFeedManager;
    /**
     * Null until the root feed is loaded; hasPayload checks it to decide whether the section can
     * be loaded directly.
     */
    private UrlConfig urlConfig;
    /**
     * Set once a load result has been reported, so that onStop skips the dropped-load report.
     */
    private boolean dropTracked = false;
    /**
     * Guards trackViewOnce; cleared when the screen is paused or stopped, so the next visible
     * period tracks again.
     */
    private boolean trackingSent;
    /**
     * Translated "more" label from the root feed, passed to each category row.
     */
    private String sectionRef;
    /**
     * URL of the latest popular-gallery request, reused as the feed URL of the section opened from
     * the pager with no item.
     */
    private String lastUrl;
    /**
     * Created with each view holder and cleared after reporting, so each created view sends at
     * most one load result.
     */
    private LaunchTimeTracker performanceTracker;

    private void handleSectionResponse(PopularResponse response, boolean isRefresh) {
        // Responses that arrive while isNotReady holds are dropped.
        if (isNotReady()) {
            return;
        }
        // The popular gallery is requested before the rows are built; an empty popular URL makes
        // requestSectionItems return without sending a request.
        requestSectionItems(response.getPopularUrl(), isRefresh);
        addItems(response, isRefresh);
    }

    private void loadSection(boolean isRefresh) {
        requestSectionList(isRefresh);
        // The ad category comes from the section object when the arguments carried one, and from
        // the English section name otherwise.
        String category = sectionObject != null ? sectionObject.getAdCategoryField() : sectionNameEng;
        fanAdAdapter.loadAds(
                getActivity(), category,
                sectionNameEng,
                3, null, true);
    }


    private boolean hasItems() {
        // Counts only the category list, not the pager or the ad adapters.
        return listAdapter.getItemCount() > 0;
    }

    private void hideProgressBar() {
        final SectionNewsHolder viewHolder = (SectionNewsHolder) getViewHolder();
        if (viewHolder != null && viewHolder.progressBar != null) {
            viewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    private void stopRefreshing() {
        final SectionNewsHolder holder = (SectionNewsHolder) getViewHolder();
        if (holder != null && holder.refreshLayout != null) {
            holder.refreshLayout.setRefreshing(false);
        }
    }

    private void updateCategoryAdapter(SectionItem section, GalleryResponse popularData) {
        // Rows are looked up by section uid, and a response for a section with no registered row
        // is ignored.
        final ListAdapter adapter = (ListAdapter) categoryAdapters.get(section.getUid());
        if (adapter == null) {
            return;
        }
        adapter.replaceAll(popularData.getItemList());
    }

    private void addAdaptersToMain(){
        mainAdapter.addAdapter(adAdapter);
        mainAdapter.addAdapter(fanAdAdapter);
        mainAdapter.addAdapter(popularPager);
        mainAdapter.addAdapter(listAdapter);
    }

    private void bindPopularData(GalleryResponse popularData) {
        popularPager.setGalleryData(popularData);
        // The pager title is the screen path plus "Popular", e.g. "Home/Photos/Popular".
        popularPager.setGalleryTitle(ContentUtils.joinNonEmpty("/",
                screenPath,
                "Popular"));
    }

    private void initAdapters() {
        mainAdapter = new BaseDetailAdapter();
        categoryAdapters = new HashMap<>();
    }

    private void initConfig(Context context) {
        masterFeedManager = MasterFeedManager.getMasterManager(context);
    }

    private boolean isListEmpty() {
        // True when the main adapter is missing or empty, or when the category list is empty even
        // though ads or the pager have items.
        return getRecyclerAdapter() == null
                || getRecyclerAdapter().getItemCount() == 0
                || listAdapter.getItemCount() == 0
                ;
    }

    private boolean isForbidden(VolleyError error) {
        // Only a raw response with status 403 counts; a failure with no response is never treated
        // as forbidden.
        return error.getRawResponse() != null && error.getRawResponse().statusCode == HttpURLConnection.HTTP_FORBIDDEN;
    }

    private boolean hasPayload() {
        return this.urlConfig != null;
    }

    private void fetchSectionItem(SectionItem pItem,boolean isRefresh) {
        requestCategoryItem(pItem, isRefresh);
    }

    private void loadIfNeeded(){
        if (isNotReady()) {
            return;
        }
        // With the URL config known, the section loads without refresh; otherwise the root feed is
        // requested and onRootFeedLoaded continues the load.
        if (hasPayload()) {
            loadSection(false);
        } else {
            masterFeedManager.loadFeed(this);
        }
    }

    private void openItemAt(List<Article> list, int cardIndex, String title) {
        // An empty list or an out-of-range index is ignored instead of throwing.
        if (list == null || list.size() == 0) {
            return;
        }
        if (list.size() <= cardIndex) {
            return;
        }
        final Article item = list.get(cardIndex);
        // The item is marked read before either navigation path runs.
        ReadManager.getInstance(getActivity()).markRead(item.getUID());
        // An item with a deep link and the override flag goes through cross navigation; any other
        // item opens the slideshow with the whole list and the tapped index.
        if (!TextUtils.isEmpty(item.getDeepLink()) && item.isOverride()) {
            NavigationHelper.sendCrossNavigation(
                    getActivity(),
                    item,
                    sectionName);
        } else {
            // The slideshow receives a new ArrayList with the same elements, not the adapter's
            // list itself.
            final ArrayList<Article> filtered = new ArrayList<>();
            filtered.addAll(list);
            NavigationHelper.openSlideShow(getActivity(),
                    sectionName,
                    sectionNameEng,
                    sectionAdCode,
                    item,
                    filtered,
                    this.publicationId,
                    true, item.getType(),
                    cardIndex,
                    getAdModel(),
                    title);
        }
    }

    private void requestSectionList(boolean invalidate) {
        // The country code is added to the section URL, and this fragment serves as both the
        // response listener and the error listener.
        final VolleyRequest r = new JsonBodyModelRequest<>(
                PopularResponse.class,
                UserLocationManager.withCountryCode(getActivity(), sectionUrl.toString()),
                this, this
        );
        // Only refreshes change the request mode, and all three request builders do it the same
        // way.
        if (invalidate) {
            r.setRequestMode(1);
        }
        dispatchRequest(r);
    }

    private void requestCategoryItem(final SectionItem section, boolean invalidate) {
        // Exceptions while building or dispatching the request are logged instead of escaping the
        // posted runnable.
        try {
            final StoryRequest request = new StoryRequest(
                    urlConfig,
                    section,
                    UserLocationManager.withCountryCode(getActivity(), section.getDefaultUrl()),
                    this,
                    this
            );
            if (invalidate) {
                request.setRequestMode(1);
            }
            dispatchRequest(request);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void trackLoadResult(NetworkResponse response, VolleyError error) {
        // The field is read into a local before the null check and cleared at the end, so the
        // measurement is sent once.
        final LaunchTimeTracker localTracker = this.performanceTracker;
        if (localTracker == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // The screen name is the section name plus the request URL when either the response or the
        // error carries one, e.g. "Photos - <url>".
        String name = sectionName;
        if (response != null && response.rawResponse != null) {
            name += " - " + response.rawResponse.request.getUrl();
        } else if (error != null && error.getRawResponse() != null && error.getRawResponse().request != null) {
            name += " - " + error.getRawResponse()
                    .request
                    .getUrl();
        }
        localTracker
                .setError(response)
                .setScreenType("photo")
                .setScreen("List")
                .setScreenName(name)
                .sendForPublication(getActivity(), this.publicationId);
        this.performanceTracker = null;
        // Marks the load as reported, so onStop does not also report it as dropped.
        this.dropTracked = true;
    }

    private void requestSectionItems(String apiUrl, boolean isRefresh) {
        // An empty URL is skipped without updating lastUrl.
        if (TextUtils.isEmpty(apiUrl)) return;
        lastUrl = apiUrl;
        final VolleyRequest<GalleryResponse> r = new JsonBodyModelRequest<GalleryResponse>(
                GalleryResponse.class, UserLocationManager.withCountryCode(getActivity(), apiUrl), this, this
        ) {
            // Each new GalleryResponse instance gets the current urlConfig set on it as soon as it
            // is created.
            @Override
            protected GalleryResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                final GalleryResponse e = super.newModelInstance();
                e.setUrlConfig(urlConfig);
                return e;
            }
        };
        if (isRefresh) {
            r.setRequestMode(1);
        }
        dispatchRequest(r);
    }

    private void trackDropped() {
        // Reports the pending measurement under the "List-Dropped" screen; unlike trackLoadResult,
        // it keeps the tracker and leaves dropTracked unchanged.
        if (performanceTracker == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        String name = sectionName;
        performanceTracker
                .setScreenType("photo")
                .setScreen("List-Dropped")
                .setScreenName(name)
                .sendForPublication(getActivity(), publicationId);
    }

    private void trackViewOnce() {
        // Returns at once if the view was already sent in this visible period; setResumed(false)
        // and onStop clear the flag.
        if (trackingSent) {
            return;
        }
        trackingSent = true;
        AnalyticsTracker.trackEvent(getActivity(), screenPath + "/list");
        AnalyticsTracker.trackNavigation(getActivity(),screenPath,true,false);
        AppsFlyerTracker.getInstance(getActivity()).trackEvent("all." + sectionNameEng + ".viewed");

    }

    private void setupView() {
        // Called from onCreate, so the adapters exist before any view holder binds and before
        // loading starts.
        initAdapters();
        createAdapters();
        addAdaptersToMain();
        setRecyclerAdapter(mainAdapter);
    }

    private void bindViewHolder(SectionNewsHolder holder) {
        if (holder == null) {
            return;
        }

        holder.refreshLayout.setOnRefreshListener(this);
        // The progress bar shows only while the category list is empty, e.g. on the first bind; a
        // rebind after data arrived keeps it hidden.
        final int progress = hasItems() ? View.GONE : View.VISIBLE;
        holder.progressBar.setVisibility(progress);
    }

    private void scheduleItem(final Handler handler, final SectionItem item,int count, int listCount, final boolean isRefresh) {
        // The row at index count is reused when it is a category row; ensureCategoryRow refills it
        // only when it holds a different section.
        final CategoryHeadlineAdapter adapter = getOrCreateRow(count, listCount);
        ensureCategoryRow(adapter, item);
        // the section's items are requested shortly after its row has been set up
        handler.postDelayed(
                createItemRunnable(item, isRefresh),
                100);
    }

    private void addCategoryRow(CategoryHeadlineAdapter adapter, SectionItem item) {
        final HorizontalAdapter.Config config = createHorizontalRow(
                ContentUtils.joinNonEmpty("/", screenPath, item.getDisplayName())
        );
        // An earlier entry for the same uid is replaced by the new row's photo adapter, which is
        // where updateCategoryAdapter looks.
        categoryAdapters.put(item.getUid(), config.getAdapter());
        adapter.setCategoryData(
                new DetailSection(item),
                sectionRef,
                publicationId.languageId);
        adapter.setTrailingAdapter(new HorizontalAdapter(config));
    }

    private boolean isEmptyAndForbidden(VolleyError error) {
        return isListEmpty() && isForbidden(error);
    }

    private void ensureCategoryRow(CategoryHeadlineAdapter adapter, SectionItem item) {
        // A row that already holds this section's uid is left as it is, so a refresh does not
        // rebuild it.
        if (item.getUid().equals(adapter.getCategoryName())) {
            return;
        }
        addCategoryRow(adapter, item);
    }

    private void addItems(PopularResponse popularData, boolean isRefresh) {
        // Sections of type 7 get a category row whose items are fetched later; any other section
        // gets an ad row, unless the earlier load left an ad row at that index.
        if (popularData.isSectionsEmpty()) {
            return;
        }

        final ArrayList<SectionItem> sections = popularData.getSections();
        // listCount is read before the loop, so only rows from the previous load can be reused;
        // e.g. with 3 old rows, indexes 0 to 2 may reuse rows and later indexes append new ones.
        final int listCount = listAdapter.getAdapterCount();
        // One Handler on the calling thread's looper schedules every row's delayed fetch.
        final Handler handler = new Handler();
        for (int i = 0; i < sections.size(); i++) {
            final SectionItem item = sections.get(i);
            if (item.getType() == 7) {
                scheduleItem(handler,item,i,listCount,isRefresh);
            } else if (i < listCount && listAdapter.getAdapterAt(i) instanceof AdItemAdapter) {
                // the ad row from the earlier load is kept at this position
            } else {
                AdItemAdapter adAdapter = new AdItemAdapter(R.layout.ctn_dfp_fan_ad, getAdManager());
                adAdapter.requestAd(getContext(), publicationId,
                        item.getAdCategoryField() ,item.getAdSlotName());
                listAdapter.addAdapter(adAdapter);
            }
        }
    }

    private Runnable createItemRunnable(final SectionItem item, boolean isRefresh) {
        return () -> fetchSectionItem(item, isRefresh);
    }

    private HorizontalAdapter.Config createHorizontalRow(String path) {
        // Each row gets its own PhotoListAdapter with a path such as "Home/Photos/Travel", and row
        // clicks come back to this fragment's onItemClick.
        final PhotoListAdapter photoListAdapter =
                new PhotoListAdapter(R.layout.item_gallery_horizontal_list, publicationId, path);
        final HorizontalAdapter.Config.Builder cfgBuilder = HorizontalAdapter.Config.Builder.create();
        cfgBuilder.setLayoutResId(R.layout.item_horizontal_recyclerview_live_category);
        cfgBuilder.setAdapter(photoListAdapter);
        cfgBuilder.setRecyclerViewId(R.id.recyclerView);
        cfgBuilder.setClickListener(this);
        cfgBuilder.setInitialPosition(7);
        return cfgBuilder.build();
    }

    private GalleryAdapter createPopularPager() {
        return new GalleryAdapter(
                R.layout.item_gallery_popular_pager,
                publicationId
                , this);
    }

    private void createAdapters() {
        adAdapter = createAdAdapter();
        fanAdAdapter = createFanAdAdapter();
        popularPager = createPopularPager();
        listAdapter = new BaseDetailAdapter();
    }

    private AdListAdapter createFanAdAdapter() {
        return new AdListAdapter(getAdManager());
    }

    private OfflineNewsAdapter createAdAdapter() {
        // The subtitle starts from the current connection state and is updated in
        // onNetworkChanged.
        final OfflineNewsAdapter adapter = new OfflineNewsAdapter(getActivity(), publicationId);
        adapter.setShowSubtitle(isNetworkConnected());
        return adapter;
    }

    private void readArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }

        this.sectionName = arguments.getString("sectionName");
        this.sectionNameEng = arguments.getString("sectionNameEng");
        // A missing sectionUrl is parsed from an empty string, so sectionUrl itself is never null.
        this.sectionAdCode = arguments.getString("sectionAdCde");
        this.sectionUrl = Uri.parse(arguments.getString("sectionUrl", ""));
        // Later code allows this to be null and falls back to sectionNameEng when it is.
        this.sectionObject = AppUtils.createItemFromJson(arguments.getString("sectionObject"));

        final String path = arguments.getString("screenPath");
        // E.g. path "Home" with display name "Photos" gives "Home/Photos"; an empty or missing
        // path uses "Home".
        this.screenPath = (TextUtils.isEmpty(path) ? "Home" : path)
                +
                "/"
                +
                (this.sectionObject != null ?
                        this.sectionObject.getDisplayName() :
                        this.sectionNameEng)
        ;
    }

    /**
     * Positions inside the previous list reuse the category row at that index. Other positions
     * append a new row.
     */
    private CategoryHeadlineAdapter getOrCreateRow(int count, int listCount) {
        if (count < listCount && listAdapter.getAdapterAt(count) instanceof CategoryHeadlineAdapter) {
            return (CategoryHeadlineAdapter) listAdapter.getAdapterAt(count);
        }
        CategoryHeadlineAdapter adapter = new CategoryHeadlineAdapter();
        // A new row is always appended at the end of the list, whatever index count was asked for.
        listAdapter.addAdapter(adapter);
        return adapter;
    }

    /**
     * The refresh spinner and progress bar are always stopped. The error view changes only for
     * failed GET requests. An empty list with status 403 shows the access-denied
     * text.
     */
    private void handleError(VolleyError error) {
        stopRefreshing();
        hideProgressBar();
        // Errors without a raw response or request still stop the spinner and progress bar but
        // leave the error view unchanged.
        if(error.getRawResponse()!=null
                && error.getRawResponse().request!=null
                && error.getRawResponse().request.getMethod()==Request.Method.GET) {
                if(isEmptyAndForbidden(error)){
                    showRetryErrorView();
                }else if(hasPendingRequests(error)) {
                    showNetworkError();
                }
        }
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh reloads both the section list and the ads in refresh mode.
        loadSection(true);
    }

    @Override
    protected void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        // The spinner is stopped on every request error, whatever the method.
        stopRefreshing();
    }

    @Override
    public void resetState() {
        // The refresh listener and adapter are detached and a new view pool is set before the
        // superclass reset, so the recycler keeps no adapter or pooled views from this binding.
        SectionNewsHolder viewHolder = (SectionNewsHolder) getViewHolder();
        viewHolder.refreshLayout.setOnRefreshListener(null);
        viewHolder.getRecyclerView().setAdapter(null);
        viewHolder.getRecyclerView().setRecycledViewPool(new RecyclerView.RecycledViewPool());
        super.resetState();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadIfNeeded();
    }

    @Override
    protected boolean hasPendingRequests(VolleyError error) {
        // True only when the list is empty and the response status is 403.
        return isListEmpty()&&isForbidden(error);
    }

    @Override
    protected void showNetworkError() {
        // Does nothing when no activity is attached or when the layout has no error view.
        if (getViewHolder() == null || getActivity() == null) {
            return;
        }
        View v = getViewHolder().getNetworkErrorView();
        if (v == null) {
            return;
        }
        // The message text comes from the feed state and is shown in the publication's language.
        String message = MasterFeedManager.getFeedState(getActivity()).getLanguageGlobalNetworkErrorMessage();
        LanguageFontTextView textView = v.findViewById(R.id.network_error_text);
        textView.setLanguage(this.publicationId.languageId);
        textView.setText(message);
        v.setVisibility(View.VISIBLE);
    }

    protected void showRetryErrorView() {
        if (getViewHolder() == null || getActivity() == null) {
            return;
        }

        View v = getViewHolder().getNetworkErrorView();
        if (v == null) {
            return;
        }
        // Unlike showNetworkError, this uses the content-blocked message and hides the retry
        // button when the layout has one.
        String message = MasterFeedManager.getFeedState(getActivity()).getContentBlocked();
        LanguageFontTextView textView = v.findViewById(R.id.network_error_text);
        textView.setLanguage(this.publicationId.languageId);
        textView.setText(message);
        v.setVisibility(View.VISIBLE);
        Button b = v.findViewById(R.id.retryButton);
        if (b != null) {
            b.setVisibility(View.GONE);
        }
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View contentView) {
        // A new tracker is created with each view, so each view creation times its own first load.
        performanceTracker = LaunchTimeTracker.create();
        return new SectionNewsHolder(contentView, R.id.recyclerView);
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo, boolean connected) {
        super.onNetworkChanged(networkInfo, connected);
        // Null until onCreate has created the adapters.
        if (adAdapter != null) {
            adAdapter.setShowSubtitle(connected);
        }
    }

    @Override
    public void onItemClick(int source, RecyclerView.ViewHolder item, View view, RecyclerView recyclerView) {
        // Resolves the tapped position through mainAdapter to a child adapter and its first
        // position, whose item is taken as the DetailSection; a null item opens nothing.
        final NetworkRecyclerAdapter.ItemSpec spec = mainAdapter.specAt(source);
        final DetailSection detailSection = (DetailSection) spec.adapter.getItem(spec.startPosition);
        if (detailSection != null) {
            // The section is enabled and merged into a copy of the ad model before it is opened.
            detailSection.getSource().setEnabledFlag(true);
            final AdItem adItem = AdItem.copyOf(getAdModel());
            adItem.addFromItem(detailSection.getSource());
            NavigationHelper.openSectionByType(
                    getActivity(),
                    null,
                    detailSection.getSource(),
                    null,
                    null,
                    publicationId,
                    null,
                    adItem,
                    "webviewother");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void bindViewHolder(BaseAdFragment.AdViewHolder holder, Bundle state) {
        super.bindViewHolder(holder, state);
        bindViewHolder((SectionNewsHolder) holder);
    }

    @Override
    public String getScreenName() {
        return getArguments().getString("screenPath");
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        // Each failure reports the launch measurement, if still pending, before the error view is
        // updated.
        super.onRequestFailed(error);
        trackLoadResult(null, error);
        handleError(error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        readArguments(bundle);
        // Views are set up before initConfig, and both happen before any load, which waits for
        // onLoadData.
        setupView();
        initConfig(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // A stop before any load result reports the measurement as dropped; the view-tracking flag
        // is always cleared.
        if (!dropTracked) {
            trackDropped();
        }
        trackingSent = false;
    }

    /**
     * A fresh response ends the refresh spinner. A PopularResponse is the section list. A
     * GalleryResponse fills a category row when it came from a StoryRequest, and the popular pager
     * otherwise.
     */
    @Override
    protected void onResponseReceived(NetworkResponse response, Object data) {
        super.onResponseReceived(response, data);
        // response.rawResponse must be non-null here, since its request is read unconditionally.
        VolleyRequest request = response.rawResponse.request;
        final boolean isRefresh = response.isRefresh();
        if (isRefresh) {
            stopRefreshing();
        }
        if (data instanceof PopularResponse) {
            final PopularResponse popularData = (PopularResponse) data;
            handleSectionResponse(popularData, isRefresh);

        } else if (data instanceof GalleryResponse) {
            // Only gallery responses end the launch measurement; the section list response does
            // not.
            trackLoadResult(response, null);
            final GalleryResponse popularData = (GalleryResponse) data;
            hideProgressBar();
            IBeatUtils.reportFeed(getActivity(), (PagedResponse) data);
            if (request instanceof StoryRequest) {
                updateCategoryAdapter(((StoryRequest) request).getSection(), popularData);
            } else {
                bindPopularData(popularData);
            }
        }
    }

    @Override
    public void onItemSelected(int index, Article item) {
        // With no item, a copy of this section is opened instead, with type 7, uid "Popular-" plus
        // the section uid, and lastUrl as its default URL; this needs sectionObject to be
        // non-null.
        if (item == null) {
            final SectionItem sectionItem = this.sectionObject.copy();
            sectionItem.setType(7);
            sectionItem.setUid("Popular-" + this.sectionObject.getUid());
            sectionItem.setDefaultUrl(lastUrl);
            sectionItem.setEnabledFlag(true);
            final AdItem adItem = AdItem.copyOf(getAdModel());
            adItem.addFromItem(sectionItem);
            NavigationHelper.openSectionByType(
                    getActivity(),
                    null,
                    sectionItem,
                    null,
                    null,
                    publicationId,
                    null,
                    adItem,
                    "webviewother");
        } else {
            // Otherwise the index opens within the pager's items, with the pager title as the
            // title.
            openItemAt(popularPager.getGalleryItems(), index, popularPager.getGalleryTitle());
        }
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        // Tracking, the ad-resumed notice and the interstitial check run on every ready resume;
        // only trackViewOnce guards against repeats.
        if (resumed && !isNotReady()) {
            trackViewOnce();
            ActivityStateManager.getInstance(getActivity()).notifyAdResumed();
            InterstitialAdManager.triggerAdCheck(getActivity(),sectionNameEng);

        } else {
            // Any pause, or a resume while not ready, clears the guard.
            trackingSent = false;
        }
    }

    @Override
    public void onItemClick(HorizontalAdapter adapter, int position, RecyclerView.ViewHolder currentItem, View item, RecyclerView recyclerView) {
        // The child recycler's adapter resolves the position to its PhotoListAdapter, whose items
        // and section name are passed to openItemAt, and the position is used directly as the
        // index into those items.
        final NetworkRecyclerAdapter childAdapter = (NetworkRecyclerAdapter) recyclerView.getAdapter();
        final NetworkRecyclerAdapter.ItemSpec spec = childAdapter.specAt(position);
        final PhotoListAdapter photoAdapter = (PhotoListAdapter) spec.adapter;
        openItemAt(
                photoAdapter.getItems(),
                position,
                photoAdapter.getSectionName());
    }

    /**
     * Clicks on a row's child views are ignored.
     */
    @Override
    public void onChildClick(HorizontalAdapter adapter, View childClicked) {
    }

    @Override
    public void onRootFeedError(VolleyError error) {
        // A root feed failure shows the network error only when the hasPendingRequests test
        // passes.
        if(hasPendingRequests(error)) {
            showNetworkError();
        }
    }

    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        // Ignored when not ready or when the config is already stored, so a second root feed
        // callback does not reload.
        if (isNotReady() || hasPayload()) {
            return;
        }
        this.urlConfig = appConfig.getUrls();
        // The translated "more" label is stored before loadSection builds the category rows that
        // use it.
        this.sectionRef = appConfig.getTranslation().getMore();
        loadSection(false);
    }

}
