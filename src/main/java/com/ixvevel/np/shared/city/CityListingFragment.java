/*
 * Shows a news list for the user's chosen city, whose code, English name and feed URL are read
 * from shared preferences. Once the root feed arrives, the city feed is requested with id 10002.
 * The response is matched by that id; its items are filtered into cityItems for detail paging,
 * while the full list goes to the CityAdapter. Tapping a city row opens a detail screen that pages
 * over cityItems with article ad slots inserted. The header lets the user pick a city from a
 * dialog or by device location; either path saves it through CitySelector, and onResume reloads
 * the list when the saved code no longer matches cityCode.
 */
package com.ixvevel.np.shared.city;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.RawResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.ads.ArticleAdConfig;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.cube.card.CardItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.FullSizeFrequencyCap;
import com.ixvevel.np.shared.adcontrol.LocationCallback;
import com.ixvevel.np.shared.adcontrol.LocationHelper;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.ReadManager;
import com.ixvevel.np.shared.business.NewsListFragment;
import com.ixvevel.np.shared.business.NewsVerticalListAdapter;
import com.ixvevel.np.shared.brief.data.BriefDataParser;
import com.ixvevel.np.shared.brief.data.CityListAdapter;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.ads.render.AdItemAdapter;
import com.ixvevel.np.shared.ui.ads.render.AdListAdapter;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.request.JsonBodyModelRequest;
import app.article.parser.ContentUtils;
import com.ixvevel.np.recycler.OnRecyclerItemClickListener;

public class CityListingFragment extends NewsListFragment implements AdConfigListener {
    private final boolean allowCityChange = false;
    /**
     * Created lazily by getCityAdapter and registered in onCreate, so it is non-null by the time
     * feed responses arrive.
     */
    private CityAdapter cityAdapter;
    /**
     * Composite adapter that holds the ad adapter and the city adapter; row clicks are resolved
     * against it to find the owning adapter.
     */
    private BaseDetailAdapter adapter;
    /**
     * Filtered copy of the feed; this, not the adapter's full list, is what the detail screen
     * pages through.
     */
    private ArrayList<NewsItem2> cityItems;

    private String cityCode;
    private String cityNameEng;
    private String cityUrl;

    private MasterFeedManager masterFeedManager;
    private CitySelector.OnCitySelectedListener cityListener;

    public CityListingFragment() {
    }

    // Puts the article ad slot into the list after every interval of items, starting at offset
    private void insertAds(Context context, List<NewsItem2> dataList, int offset) {
        // Example with offset 2, interval 5, two remaining ads and 20 items: the first slot goes
        // to index 7, then shift becomes 1 and the next goes to 7+5+1=13. An offset past the end
        // skips the insert but still advances.
        try {
            ArticleAdConfig articleSlot = FullSizeFrequencyCap.getInstance(getActivity()).getArticleConfig();

            if (articleSlot != null && articleSlot.getEnabled()) {
                int interval = articleSlot.getScreenCount();
                // The number of inserted slots is capped by the remaining count from the frequency
                // cap, not by the list length.
                int totalAds = FullSizeFrequencyCap.getInstance(context).getRemainingCount();
                int shift = 0;
                for (int i = 0; i < totalAds; i++) {
                    offset = offset + interval + shift;

                    if (offset < dataList.size()) {
                        dataList.add(offset, articleSlot);
                        shift = 1;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Runs on every resume; a different saved code rereads all city prefs and refetches, which is
     * how a city applied elsewhere through CitySelector reaches this list.
     */
    private void checkCityChanged() {
        SharedPreferences sp = PrefsHelper.getPrefs(getActivity());

        String code = sp.getString("pref_city_code", "");
        if (code != null && !code.equals(cityCode)) {
            loadCityPrefs();
            fetchCityListing();
        }
    }

    /**
     * Returns null for a null or empty feed. Otherwise keeps items whose type is outside the
     * excluded set and whose override flag is false, in feed order, and also passes them to
     * addItems without a refresh.
     */
    private ArrayList<NewsItem2> filterItems(ArrayList<FeedItem> feeds) {
        if (feeds == null || feeds.size() == 0) {
            return null;
        }

        ArrayList<NewsItem2> result = new ArrayList<>();
        int len = feeds.size();

        for (int i = 0; i < len; i++) {
            NewsItem2 feedItem = feeds.get(i);
            int type = feedItem.getType();

            // These item types are left out of the list
            if (type != 1 && type != 15 && type != 17 && type != 19 && type != 23) {
                // Types 32 to 42 are dropped here as well, along with the five types checked
                // above.
                switch (type) {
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
                        break;
                    default:
                        if (!feedItem.isOverride()) {
                            result.add(feedItem);
                        }
                        break;
                }
            }
        }

        addItems(result, false);
        return result;
    }

    /**
     * Request id 10002 is what onResponseReceived checks to route the result to onCityItemsLoaded;
     * changing one requires changing the other.
     */
    private void fetchCityListing() {
        showProgress2();

        // With no saved city URL, no request is sent.
        if (TextUtils.isEmpty(cityUrl)) {
            return;
        }

        JsonBodyModelRequest<FeedResponse> request = new JsonBodyModelRequest<FeedResponse>(FeedResponse.class,
                cityUrl, this, this) {
            // Each parsed FeedResponse is given the fragment's URL config as its data source
            // before the body is parsed into it.
            @Override
            protected FeedResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                FeedResponse parser = super.newModelInstance();
                parser.setDataSource(CityListingFragment.this.getUrlConfig());
                return parser;
            }
        };

        request.setRequestId(10002);
        getRequestManager().addWithRetryPolicy(request);
    }

    /**
     * Starts the master feed load with this fragment as the listener; onRootFeedLoaded then
     * fetches the city listing.
     */
    private void loadCityWidget() {
        showProgress2();
        masterFeedManager.loadFeed(this);
    }

    /**
     * Location flow: the spinner is shown, a found location goes to fetchCityByLocation,
     * permission outcomes are logged as analytics labels, and the spinner is hidden when the
     * location request finishes.
     */
    private void detectLocation() {
        if (isNotReady()) {
            return;
        }

        getViewHolder().locationProgressView.setVisibility(View.VISIBLE);
        CityListAdapter.trackLocationEvent(getActivity(), "Auto Select");

        LocationHelper.getInstance(getActivity()).start(getActivity(), new LocationCallback() {
            @Override
            public void onLocationFound(Location location) {
                fetchCityByLocation(location);
            }

            @Override
            public void onPermissionResult(String eventLabel) {
                CityListAdapter.trackLocationEvent(CityListingFragment.this.getActivity(), eventLabel);
            }

            @Override
            public void onRequestFinished() {
                // The callback can fire after the view is gone, so the view holder is checked
                // before it is touched.
                if (isNotReady()) {
                    return;
                }

                getViewHolder().locationProgressView.setVisibility(View.GONE);
            }

            @Override
            public Activity getActivity() {
                return CityListingFragment.this.getActivity();
            }

            @Override
            public boolean isLocationIgnored() {
                return false;
            }
        });
    }

    /**
     * Lazily builds the single CityAdapter so that setupAdapter and later feed responses share one
     * instance.
     */
    private CityAdapter getCityAdapter() {
        if (cityAdapter == null) {
            cityAdapter = new CityAdapter(publicationId);
            cityAdapter.setSectionTag(getSectionLabel());
        }

        return cityAdapter;
    }

    /**
     * Builds the analytics path, e.g. section "Metro" and city code "xyz" give "Home/Metro/xyz";
     * the English section name is used when it is not empty.
     */
    private String buildScreenPath() {
        return "Home/" + ContentUtils.firstNonEmpty(sectionNameEng, sectionName) + "/" + cityCode;
    }

    /**
     * headerCount is the tapped adapter position. It is the offset for ad insertion and the
     * fallback page index when the item is not found in the copied list.
     */
    private void onItemClick(final Object item, final int headerCount) {
        // Works on a copy, so inserting ad slots never changes cityItems.
        List<NewsItem2> list = new ArrayList<>();
        if (cityItems != null && cityItems.size() > 0) {
            list.addAll(cityItems);
        }
        List<List<NewsItem2>> dataList = new ArrayList<>();

        insertAds(getActivity(), list, headerCount);
        dataList.add(list);

        if (item instanceof NewsItem2) {
            NewsItem2 nwItem = (NewsItem2) item;
            // Card items and types 1, 23 and 32 to 35 open nothing.
            if (!(nwItem instanceof CardItem)
                    && nwItem.getType() != 33
                    && nwItem.getType() != 34
                    && nwItem.getType() != 32
                    && nwItem.getType() != 1
                    && nwItem.getType() != 23
                    && nwItem.getType() != 35) {

                // Items with a deep link and the override flag, other than type 20, leave this
                // screen through cross navigation instead of opening the detail view.
                if (!TextUtils.isEmpty(nwItem.getDeepLink()) && nwItem.isOverride()
                        && nwItem.getType() != 20) {

                    if (nwItem.getType() == 41 || nwItem.getType() == 41) {
                        NavigationHelper.sendBannerTapEvent(getActivity(), nwItem.getTitle(), sectionNameEng);
                    }
                    NavigationHelper.sendCrossNavigation(getActivity(), nwItem, sectionName);
                    return;
                }
                // For type 20 the item's video data status is reset to 0 before the detail view
                // opens.
                if (nwItem.getType() == 20) {
                    ((FeedItem) nwItem).getVideoDataItems().setStatus(0);
                }

                // Marks the item read by its UID before navigation.
                ReadManager.getInstance(getActivity()).markRead(nwItem.getUID());

                com.ixvevel.np.data.model.section.SectionItem section2 = null;
                // Builds a section for the detail screen that copies the current section's JSON
                // when one exists and replaces its name and English name with the city's.
                // Reparsing its own toString output keeps the JSON in step with the values that
                // were set.
                try {
                    section2 = com.ixvevel.np.data.model.section.SectionItem.class.newInstance();
                    com.ixvevel.np.data.model.section.SectionItem currentSection = section;
                    if (currentSection == null) {
                        section2.setName(this.cityCode);
                        section2.setSectionNameEnglish(this.cityNameEng);
                        section2.setUid(sectionId);
                        section2.parseJson(section2.toString());
                    } else {
                        section2.parseJson(currentSection.getJson());
                        section2.setName(this.cityCode);
                        section2.setSectionNameEnglish(this.cityNameEng);
                        section2.parseJson(section2.toString());
                    }


                } catch (Exception e) {
                    AppLogger.printException(e);
                }
                DetailSection detailSection;
                if (section2 != null) {
                    detailSection = new DetailSection(section2);
                } else {
                    detailSection = new DetailSection(null);

                }
                detailSection.setItemLists((List) dataList);

                List<DetailSection> sectionsData = new LinkedList<>();
                sectionsData.add(detailSection);

                // Page index is the item's position in the ad-inserted list, so ad slots before it
                // shift the index.
                Bundle bundle = BundleBuilder.pageBundle(list.contains(nwItem) ? list.indexOf(nwItem) : headerCount,
                        sectionId, sectionAdCode);
                bundle.putString("screenPath", buildScreenPath());
                Bundle args = BundleBuilder.putAdSection(BundleBuilder.putEdition(bundle, publicationId), getAdSection());
                args.putString("category_name", "InlineVideos");
                args.putString("video_source", "InlineVideos");
                args.putString("video_event_label", "InlineVideos");

                if (section2 != null) {
                    args.putString("sectionObject", section2.toString());
                    args.putString("sectionAdID", section2.getAdCategoryField());
                }
                args.putBoolean("is_from_search", fromSearch);
                args.putString("sectionNameEng", sectionNameEng);

                // The DetailSection list travels by id through FloatingArgs, not inside the
                // bundle.
                openContentActivity(args, sectionsData);
            }
        }
    }

    /**
     * Reached after a location lookup. A response without an msid falls back to the manual city
     * dialog; otherwise the city is saved and the listener receives its code for both arguments.
     */
    private void onCityLocationResponse(NetworkResponse response, BriefDataParser parser) {
        if (isNotReady()) {
            return;
        }

        getViewHolder().locationProgressView.setVisibility(View.GONE);
        if (parser == null || parser.getData() == null || TextUtils.isEmpty(parser.getData().getMsid())) {
            CityListAdapter.showCitySelectionDialog(getActivity(), cityListener, sectionName, sectionNameEng);
            return;
        }

        CitySelector.applyCity(getActivity(), parser.getData());

        if (cityListener != null) {
            cityListener.onCitySelected(parser.getData().getCode(), parser.getData().getCode());
        }
    }

    private void onLocationError(VolleyError error) {
        Toast.makeText(getActivity(), "Failed to perform operation. Please try again", Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing until the URL config is set; the picker loads its cities from the config's
     * local-city URL.
     */
    private void onCityChangeClicked() {
        if (urlConfig == null) {
            return;
        }

        CitySelector.selectCity(getActivity(), publicationId, this.cityListener, sectionName,
                sectionNameEng, urlConfig.getLocalCity());
    }

    private void openContentActivity(Bundle bundle, List<DetailSection> sections) {
        int dataId = FloatingArgs.store(sections);
        bundle.putString("section_name_for_ads_webviews", "webviewother");
        FragmentContentActivity.start(getActivity(), bundle, "news_detail_content", dataId);
    }

    @Override
    protected void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        hideRefresh();
    }

    /**
     * Loads the master feed in addition to the base load; the city list itself follows from
     * onRootFeedLoaded.
     */
    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadCityWidget();
    }

    /**
     * Left empty so the base class adds no adapters; setupAdapter installs them instead.
     */
    @Override
    protected void addAdapters(BaseDetailAdapter detailAdapter) {
    }

    /**
     * Clears first so repeated setup never stacks duplicates; the ad adapter is added before the
     * city adapter.
     */
    private void setupAdapter(BaseDetailAdapter detailAdapter) {
        detailAdapter.clearAdapters();
        detailAdapter.addAdapter(getAdItemAdapter());
        detailAdapter.addAdapter(getCityAdapter());
        setRecyclerAdapter(detailAdapter);
    }

    /**
     * Null or empty feeds show the network error and log a City_NoData event with the city code.
     * Otherwise the adapter receives the unfiltered feed while cityItems keeps the filtered one,
     * and status 1002 is set.
     */
    private void onCityItemsLoaded(List<FeedItem> feeds) {
        if (getActivity() == null) {
            return;
        }

        if (feeds == null || feeds.isEmpty()) {
            showNetworkError();
            trackNoData();
        } else {
            cityItems = filterItems((ArrayList<FeedItem>) feeds);

            cityAdapter.setSectionAndFragment(getAdManager(), sectionName, childFragmentManager, sectionNameEng);
            cityAdapter.replaceAll(feeds);
            cityAdapter.setStatus(1002);
        }
    }

    /**
     * Swaps the <lat> and <lng> placeholders in the configured URL for the coordinates as decimal
     * strings, e.g. latitude 12.5 becomes "12.5", and requests the matching city.
     */
    private void fetchCityByLocation(Location location) {
        if (isNotReady() || urlConfig == null) {
            return;
        }

        // A missing lookup URL shows a toast and hides the spinner, since no request will finish
        // to hide it.
        if (TextUtils.isEmpty(urlConfig.getCityFromLatLong())) {
            AppUtils.showToastText(getActivity(), "URL missing in feed");
            getViewHolder().locationProgressView.setVisibility(View.GONE);
            return;
        }

        String url = urlConfig.getCityFromLatLong()
                .replace("<lat>", String.valueOf(location.getLatitude()))
                .replace("<lng>", String.valueOf(location.getLongitude()));
        VolleyRequest request2 = new JsonBodyModelRequest<BriefDataParser>(
                BriefDataParser.class, url,
                this::onCityLocationResponse,
                this::onLocationError);
        dispatchRequest(request2);
    }

    private void trackNoData() {
        if (getActivity() == null) {
            return;
        }

        AnalyticsTracker.trackEventWithCategory(getActivity(), "CityLocalWidget", "City_NoData", cityCode);
    }

    /**
     * Name and URL are always overwritten, even with null, but a missing or empty code keeps the
     * previous cityCode.
     */
    private void loadCityPrefs() {
        SharedPreferences sp = PrefsHelper.getPrefs(getActivity());

        String code = sp.getString("pref_city_code", null);
        cityNameEng = sp.getString("pref_city_display_name_eng", null);
        cityUrl = sp.getString("pref_city_display_url", null);

        if (!TextUtils.isEmpty(code)) {
            cityCode = code;
            sp.edit().putString("pref_city_code", cityCode).apply();
        }
    }

    /**
     * Returns null, so no request is built through this hook; the city feed request is built in
     * fetchCityListing.
     */
    @Override
    protected VolleyRequest<?> createRequest(int requestCode, Uri baseUri) {
        return null;
    }

    /**
     * Shows the header with the saved city label and the localized select-city text.
     */
    private void updateCityHeader(LocalizedStrings strings) {
        if (isNotReady()) {
            return;
        }

        getViewHolder().cityNameText.setText(CityListAdapter.getCityCode(getActivity(), ""));
        getViewHolder().selectCityText.setText(strings.getSelectCityCta());
        getViewHolder().cityChangeParent.setVisibility(View.VISIBLE);
    }

    protected boolean onResponseReceived(NetworkResponse response) {
        return false;
    }

    @Override
    protected boolean hasPendingRequests(VolleyError error) {
        return false;
    }

    @Override
    protected String getAnalyticsScreen() {
        return null;
    }

    @Override
    protected ListAdapter<?> createItemAdapter() {
        NewsVerticalListAdapter sa = new NewsVerticalListAdapter(publicationId);
        sa.setSectionTag(getSectionLabel());
        sa.setSectionAndFragment(getAdManager(), sectionName, childFragmentManager, sectionNameEng);
        return sa;
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View view) {
        return new CityListingViewHolder(view, R.id.recyclerView, publicationId.languageId);
    }

    @Override
    public CityListingViewHolder getViewHolder() {
        return (CityListingViewHolder) super.getViewHolder();
    }

    /**
     * Row taps and the two header buttons route back to this fragment; pull-to-refresh is
     * disabled. The ad adapter is wired to the sticky ad view in a way that depends on its
     * concrete type.
     */
    @Override
    protected void bindViewHolder(RecyclerFragment.RecyclerHolder viewHolder, Bundle savedData) {
        if (viewHolder == null) {
            return;
        }

        CityListingViewHolder holder = (CityListingViewHolder) viewHolder;

        if (holder.getRecyclerView() != null) {
            OnRecyclerItemClickListener.attach(viewHolder.getRecyclerView(), this);
            viewHolder.getRecyclerView().addOnScrollListener(getScrollListener());
        }

        hideRefresh();

        holder.findLocationView.setOnClickListener(this);
        holder.cityChangeView.setOnClickListener(this);
        holder.swipeRefresh.setOnRefreshListener(null);
        holder.swipeRefresh.setEnabled(false);

        SingleItemAdapter item = getAdItemAdapter();

        if (item != null) {
            if (item instanceof AdListAdapter) {
                ((AdListAdapter) item).setViewListener(holder.stickyAdView);
            } else if (item instanceof AdItemAdapter) {
                AdItemAdapter ad = (AdItemAdapter) item;
                ad.setPublicationId(publicationId);
                ad.setAdEventListener(holder.stickyAdView);
                ad.setRefreshOnResume(true);
            }
        }
    }

    /**
     * Resolves the position to its owning adapter and opens only rows owned by the CityAdapter;
     * lookup failures are swallowed so a bad position does nothing.
     */
    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder, View view, RecyclerView parent) {
        try {
            NetworkRecyclerAdapter.ItemSpec spec = adapter.locateItemInfo(position);
            NetworkRecyclerAdapter itemAdapter = spec.adapter;
            if (itemAdapter instanceof CityAdapter) {
                onItemClick(itemAdapter.getItem(spec.startPosition), position);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_city_listing;
    }

    /**
     * Progress is hidden before the checks, so it is cleared even when the error is null or the
     * fragment is detached.
     */
    @Override
    protected void onRequestFailed(VolleyError error) {
        hideProgress();

        if (!isAdded() || error == null) {
            return;
        }
        super.onRequestFailed(error);
        showNetworkError();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.cityChangeView) {
            onCityChangeClicked();
        } else if (id == R.id.findLocation) {
            detectLocation();
        }
    }

    /**
     * Order matters: the master feed manager and city prefs must be ready before the adapters are
     * built and requests begin.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
        loadCityPrefs();
        adapter = new BaseDetailAdapter();
        setupAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes the parent fragment's visibility on as its user-visible hint.
        Fragment p = getParentFragment();
        if (p instanceof BaseFragment) {
            p.setUserVisibleHint(((BaseFragment) p).isVisible2());
        }

        checkCityChanged();
    }

    /**
     * Only FeedResponse results from request 10002 are handled; other responses and detached
     * states are ignored.
     */
    @Override
    protected void onResponseReceived(NetworkResponse response, Object result) {
        if (!isAdded() || response == null) {
            return;
        }

        RawResponse info = response.rawResponse;
        if (info == null) {
            return;
        }

        VolleyRequest<?> request = info.request;
        if (request != null && result instanceof FeedResponse && request.getRequestId() == 10002) {
            hideProgress();
            onCityItemsLoaded(((FeedResponse) result).getFeedItems());
        }
    }

    public void setCityListener(CitySelector.OnCitySelectedListener cityListener) {
        this.cityListener = cityListener;
    }

    /**
     * Runs only while urlConfig is still null, so later root feed deliveries do not refetch the
     * city list.
     */
    @Override
    public void onRootFeedLoaded(AppConfig config) {
        if (urlConfig == null) {
            super.onRootFeedLoaded(config);
            updateCityHeader(config.getTranslation());
            fetchCityListing();
        }
    }

    /**
     * Holds the city header views; the header row, locate button and location spinner all start
     * hidden.
     */
    private static class CityListingViewHolder extends NewsHolder {

        private final View cityChangeParent;
        private final LanguageFontTextView cityNameText;
        private final View cityChangeView;
        private final LanguageFontTextView selectCityText;
        private final View findLocationView;
        private final View locationProgressView;

        public CityListingViewHolder(View view, int recyclerViewId, int languageId) {
            super(view, recyclerViewId);

            cityChangeParent = view.findViewById(R.id.cityChangeParent);
            cityNameText = (LanguageFontTextView) view.findViewById(R.id.cityName);
            cityChangeView = view.findViewById(R.id.cityChangeView);
            selectCityText = (LanguageFontTextView) view.findViewById(R.id.tv_select_city);
            findLocationView = view.findViewById(R.id.findLocation);
            locationProgressView = view.findViewById(R.id.locationProgress);

            cityChangeParent.setVisibility(View.GONE);
            findLocationView.setVisibility(View.GONE);
            locationProgressView.setVisibility(View.GONE);

            selectCityText.setLanguage(languageId);
        }

        /**
         * A one-span vertical grid, i.e. a single column.
         */
        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        }

    }
}
