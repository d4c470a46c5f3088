/*
 * Shows a scrolling list of photo galleries: the gallery articles are either passed in through the
 * arguments and setters or fetched from a list URL, then each article's photos are fetched page by
 * page with a "curpg" query parameter and appended to one combined recycler adapter that also
 * holds a header, an ad block and a load-more row. Loading starts once the root config arrives in
 * onRootFeedLoaded, and more pages are requested when the list can no longer scroll down.
 * pageIndex, photoPage and pageCount are updated from each response and decide which article and
 * page come next. The loading flag is set in dispatchRequest and cleared on response or failure,
 * and loadData sends nothing while it is set. Photo views bound while the fragment is hidden are
 * kept in pendingItems and reported once it becomes visible, and a bookmark tap queries the
 * bookmark database first to decide whether to add or remove.
 */
package com.ixvevel.np.shared.gallery.detail;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvevel.colombia.android.service.CmItem;
import com.ixvevel.colombia.android.service.CmManager;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.database.DatabaseHelper.DbTransaction;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.gallery.GalleryResponse;
import com.ixvevel.np.data.model.news.item.FeedItem;
import com.ixvevel.np.data.model.news.item.FeedResponse;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdvertorialManager;
import com.ixvevel.np.shared.adcontrol.BookmarkDatabase;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.ReadManager;
import com.ixvevel.np.shared.adcontrol.UserLocationManager;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.business.LoadingAdapter;
import com.ixvevel.np.shared.business.OfflineNewsAdapter;
import com.ixvevel.np.shared.ads.fragment.BaseAdFragment;
import com.ixvevel.np.shared.gallery.GalleryAdapter;
import com.ixvevel.np.shared.gallery.GalleryAdapter.BookmarkCallback;
import com.ixvevel.np.shared.ibeat.IBeatUtils;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.ads.render.AdListAdapter;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.DetailListener;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.BookmarkValues;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.ShareContent;
import com.ixvevel.np.shared.utils.ShareHelper;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;
import com.calvebex.tracking.analytics.GoogleAnalyticsTracker;

import app.request.JsonBodyModelRequest;
import app.article.parser.ContentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class PhotoGalleryFragment extends BaseAdFragment implements GalleryAdapter.GalleryListener, DetailListener, SwipeRefreshLayout.OnRefreshListener, AdConfigListener {
    /**
     * Gallery articles in display order; pageIndex points into this list, and each article's link
     * is fetched for its photo pages.
     */
    private List<Article> items = new ArrayList<>();
    /**
     * One-based photo page of the current article that the next photo request asks for.
     */
    private int photoPage = 1;
    /**
     * True while a request sent through dispatchRequest is outstanding; loadData and the scroll
     * listener send nothing while it is set.
     */
    private boolean loading = false;
    /**
     * Set by onRefresh so that the next photo page replaces the shown photos instead of being
     * appended to them.
     */
    private boolean refreshing;
    private String listUrl;
    private String detailUrl;
    private OfflineNewsAdapter adapterHeader;
    private BaseDetailAdapter adapterGroup;
    private LoadingAdapter adapterLoadMore;
    protected String sectionName;
    protected String sectionId;
    protected String sectionAdCode;
    protected String sectionNameEng;
    private String sectionUrl;
    private String detailId;
    private String galleryPath;
    private String itemPosition;
    private String sectionTitle;
    /**
     * Index into items of the article whose photos are being paged; once it reaches items.size()
     * there is nothing more to load.
     */
    private int pageIndex;
    /**
     * Number of photo pages the current article has, taken from the last response; it is reset to
     * 1 when paging moves on to the next article.
     */
    private int pageCount;
    /**
     * Count of leading articles that trimToPosition drops, so the list starts at the article that
     * was opened.
     */
    private int pagePosition;
    private boolean fromHome;
    private GalleryAdapter adapterPhotos;
    private AdListAdapter adapterAds;
    private String ctrLabel;
    private UrlConfig urlConfig;
    private boolean isFromDetail;
    private CmItem cmItem;
    private boolean adShown;
    private boolean trackedResume;
    /**
     * Cleared to null after the first photo view is tracked, so the advertorial count is raised at
     * most once per fragment.
     */
    private Boolean advertItem;
    /**
     * Ensures the "viewed" navigation and event are sent once per fragment instance.
     */
    protected boolean trackedView;
    /**
     * Photo views bound by the adapter, keyed by adapter position, in insertion order; they are
     * replayed when the fragment becomes visible.
     */
    private final LinkedHashMap<Integer, ListItemData> pendingItems = new LinkedHashMap<>();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        // Infinite scroll: when no request is in flight, pages remain and the list cannot scroll
        // further down (direction 1), the next page is requested.
        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (!loading && !isLastPage()) {
                // Without this check an empty list, which can never scroll, would trigger a load
                // on every scroll callback.
                if (adapterPhotos.getItemCount() > 0) {
                    boolean canScroll = getViewHolder().getRecyclerView().canScrollVertically(1);
                    if (!canScroll) {
                        loadData(false);
                    }
                }
            }
        }
    };
    private final View.OnClickListener clickListener = PhotoGalleryFragment.this::onRetryClick;

    public void setCmItem(CmItem cmItem) {
        this.cmItem = cmItem;
    }

    /**
     * Fills the retry screen texts from the current feed state's language strings.
     */
    private void setupTitles(){
        PhotoGalleryViewHolder holder = (PhotoGalleryViewHolder) getViewHolder();
        holder.retryText.setText(MasterFeedManager.getFeedState(getActivity()).getLanguageGlobalRetry());
        holder.retryTitle.setText(MasterFeedManager.getFeedState(getActivity()).getGalleryRetryTitle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read before the adapters are built, because the header and photo
        // adapters use values read here, and before trimming, which uses pagePosition.
        readArguments(getArguments());
        initAll();
        trimToPosition();
    }

    @SuppressWarnings("unchecked")
    private void readArguments(Bundle args) {
        if (args == null) return;
        int aIdentifer = args.getInt("floatingArgsIdentifier", 0);
        // The article list is passed out of band through FloatingArgs and looked up by identifier;
        // it is accepted only if it is non-empty and its first element is an Article.
        Object aObj = FloatingArgs.retrieve(aIdentifer);
        if (aObj instanceof List) {
            List<Object> aList = (List<Object>) aObj;
            if (aList.size() > 0 && aList.get(0) instanceof Article) {
                setItems((List<Article>) (List<?>) aList);
            }
        }
        sectionName = args.getString("sectionName");
        sectionNameEng = args.getString("sectionNameEng");
        sectionAdCode = args.getString("sectionAdCde");
        sectionId = args.getString("sectionID");
        SectionItem section = AppUtils.createItemFromJson(args.getString("sectionObject"));
        // An ad code given directly in the arguments wins; the section object's ad category is
        // used only when none was given.
        if (section != null && TextUtils.isEmpty(sectionAdCode)) {
            sectionAdCode = section.getAdCategoryField();
        }
        this.sectionUrl = args.getString("sectionUrl");
        this.detailId = args.getString("detailID");
        this.pagePosition = args.getInt("pagePosition", 0);
        this.adShown = args.getBoolean("ad_shown", true);
        String photoPreviewSectionName = args.getString("photopreviewsectionname");
        this.itemPosition = args.getString("news_item_position");
        this.fromHome = args.getBoolean("isFromHome");
        this.ctrLabel = args.getString("ctr_label");
        this.isFromDetail = args.getBoolean("isFromDetail");
        String newsTitle = args.getString("newsTitle");
        // The toolbar shows the news title when one is given and otherwise falls back to the
        // section name.
        sectionTitle = TextUtils.isEmpty(newsTitle) ? sectionName : newsTitle;
        PrefsHelper.getPreferences(getContext()).edit().putBoolean("key_full_size_native_fragment", false).apply();
        String prefix;
        this.advertItem = args.getBoolean("advertItem", false);

        prefix = args.getString("screenPath");
        // When no screen path is given, the analytics path starts with "Home".
        if (TextUtils.isEmpty(prefix))
            prefix = "Home";

        String suffix;
        // The suffix is the first non-empty of the preview section name, the extra screen view
        // parameter, the English section name and the section name.
        suffix = ContentUtils.firstNonEmpty(photoPreviewSectionName, args.getString("extra_screen_view_param"), sectionNameEng, sectionName);

        // When the prefix already contains the suffix, an empty string is passed in its place so
        // the section name is not repeated; for example a prefix "Home" and suffix "Photos" pass
        // both parts, but a prefix "Home/Photos" passes only itself.
        this.galleryPath = ContentUtils.joinNonEmpty("/", prefix, prefix != null && prefix.contains(suffix) ? "" : suffix);
    }

    /**
     * Builds the child adapters, stacks them into adapterGroup and makes that group the recycler's
     * adapter.
     */
    private void initAll() {
        initAdapters();
        attachAdapters();
        setRecyclerAdapter(adapterGroup);
    }

    private void initAdapters() {
        adapterGroup = new BaseDetailAdapter();
        adapterHeader = createHeaderAdapter();
        adapterAds = createAdsAdapter();
        adapterPhotos = createPhotoAdapter();
        // The load-more row's retry action flushes pending requests through the base fragment.
        adapterLoadMore = new LoadingAdapter(R.layout.shimmer_item, R.layout.item_load_more_failed, () -> flushPendingRequests());
    }

    private AdListAdapter createAdsAdapter() {
        AdListAdapter adsAdapter = new AdListAdapter(getAdManager());
        // Ads are switched on here, when the ad block is created.
        getAdManager().setAdsEnabled(true);
        return adsAdapter;
    }

    private OfflineNewsAdapter createHeaderAdapter() {
        OfflineNewsAdapter offlineNewsAdapter = new OfflineNewsAdapter(getActivity(), publicationId);
        // The header shows its subtitle only while the network is connected; onNetworkChanged
        // keeps this in step.
        offlineNewsAdapter.setShowSubtitle(isNetworkConnected());
        return offlineNewsAdapter;
    }

    private GalleryAdapter createPhotoAdapter() {
        return new GalleryAdapter(getActivity(), getAdManager(), getRequestManager(), publicationId, this);
    }

    /**
     * Adapters are added in display order: offline header first, then ads, then photos, then the
     * load-more row at the bottom.
     */
    protected void attachAdapters() {
        if (getAdManager() != null) {
            getAdManager().setStoryId(detailId);
            // While the fragment is not visible the ad manager is put in deferred mode.
            getAdManager().setDeferredMode(!isVisible2());
        }
        adapterGroup.addAdapter(adapterHeader);
        adapterGroup.addAdapter(adapterAds);
        adapterGroup.addAdapter(adapterPhotos);
        adapterGroup.addAdapter(adapterLoadMore);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getAdManager().destroy();
    }

    /**
     * Builds the request for the next page of the article at pageIndex, or returns null when that
     * article has no usable link.
     */
    private VolleyRequest createPhotoRequest() {
        final Article item = items.get(pageIndex);
        String url = UserLocationManager.withCountryCode(getActivity(), item.getLink());
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // For example, with photoPage 2 the article link gets curpg=2 added to its query.
        builder.appendQueryParameter("curpg", String.valueOf(photoPage));
        JsonBodyModelRequest<FeedResponse> request = new JsonBodyModelRequest<FeedResponse>(FeedResponse.class, builder.build().toString(), this, this) {
            @Override
            protected FeedResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                // The parsed model is tagged with the article's title, or an empty string when it
                // has none, and with the URL config, before the response is read into it.
                FeedResponse feedResponse = super.newModelInstance();
                feedResponse.setCategory(item.getTitle() != null ? item.getTitle().toString() : "");
                feedResponse.setSection(urlConfig);
                return feedResponse;
            }
        };
        return request;
    }

    /**
     * Ads resume and the view tracking is refreshed each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        getAdManager().resume();
        refreshTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        getAdManager().resume();

        // Resume-time ad loading and the one-time viewed event.
        trackResumeEvent();

        trackAllViewed();
    }

    @Override
    public void onStop() {
        super.onStop();
        getAdManager().pause();

    }

    /**
     * Pull-to-refresh resets paging to page 1 of the first article and marks refreshing, so the
     * first page that arrives clears the shown photos.
     */
    @Override
    public void onRefresh() {
        pageIndex = 0;
        pageCount = 1;
        photoPage = 1;
        refreshing = true;

        // true asks for the request to be sent in progress mode.
        loadData(true);

        // The swipe spinner is stopped right away; progress is shown through the request mode
        // instead.
        stopRefresh();
    }

    /**
     * Drops the articles before pagePosition: with 5 articles and pagePosition 2, articles 2 to 4
     * remain. If pagePosition is beyond the list, subList throws, the exception is logged and the
     * list is left as it was.
     */
    private void trimToPosition() {
        try {
            if (items == null || this.pagePosition <= 0) {
                return;
            }
            List<Article> newItems = items.subList(pagePosition, items.size());
            // The sublist is copied, so the kept list does not depend on the original list.
            this.items = new ArrayList<>(newItems);
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    /**
     * Runs all screen-level tracking whenever the fragment starts or becomes visible, and nothing
     * while it is not ready.
     */
    private void refreshTracking() {
        if (isNotReady()) return;
        loadSectionData();
        sendGaScreen();
        trackScreenView();
        trackSwipe();
        // Replays the photo views that were bound while the fragment was hidden.
        replayVisibleItems();
    }

    private void loadSectionData() {
        // Marks the detail URL as read.
        ReadManager.getInstance(getActivity()).markRead(detailUrl);
    }

    /**
     * Sends the screen event as language.photo.gallery.sectionName.sectionId, using "English" when
     * the language has no name.
     */
    private void trackScreenView() {
        if (publicationId == null) return;
        try {
            //Track screen
            String langName = AppUtils.getLanguageNameById(getActivity(), publicationId.languageId);

            if (TextUtils.isEmpty(langName)) {
                langName = "English";
            }

            AppsFlyerTracker.getInstance(getActivity()).trackEvent(langName + ".photo.gallery." + sectionName + "." + sectionId);

            // The content item's click is reported once per fragment, guarded by trackedResume.
            if (cmItem != null && !trackedResume) {
                CmManager.getInstance().performClick(cmItem);
                trackedResume = true;
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * When opened from a detail screen no ad is loaded here; otherwise the ad for the section is
     * loaded with a refresh rate of 3.
     */
    private void trackResumeEvent() {
        if (isFromDetail) return;
        setRefreshRate(3);
        loadAd(sectionAdCode, sectionNameEng);
    }

    /**
     * Sends the navigation and "all.sectionNameEng.viewed" events only once, and only when the
     * fragment is ready and visible.
     */
    private void trackAllViewed() {
        if (!trackedView && !isNotReady() && isVisible2()) {
            trackedView = true;
            AnalyticsTracker.trackNavigation(getActivity(), galleryPath, true, false);
            AppsFlyerTracker.getInstance(getActivity()).trackEvent("all." + sectionNameEng + ".viewed");
        }
    }

    private void sendGaScreen() {


        // The interstitial check runs only while the fragment is visible and ready.
        if (isVisibleAndReady()) {
            InterstitialAdManager.triggerAdCheck(getActivity(), sectionNameEng);
        }
    }

    /**
     * Reports a swipe under a category made from the part of the default publication id after the
     * first colon: "x:y" gives "y-PhotoSwipe".
     */
    private void trackSwipe() {
        String swipePath = PrefsHelper.getDefaultPublicationId(getActivity());
        if (!TextUtils.isEmpty(swipePath) && !TextUtils.isEmpty(sectionNameEng)) {
            AnalyticsTracker.trackEventWithCategory(getActivity(), swipePath.split(":")[1] + "-PhotoSwipe", "swipe", sectionNameEng);
        }
    }

    /**
     * Re-sends a photo view for each stored bound item, in the order they were stored.
     */
    private void replayVisibleItems() {
        if (pendingItems.size() == 0) return;
        for (ListItemData boundItem : pendingItems.values()) {
            trackPhotoView(boundItem.getItemType(), boundItem.getItemData(), boundItem.getItemCount(), false);
        }
    }

    /**
     * Reports one photo view to analytics, the event tracker and the card report, and on the first
     * view of an advertorial raises its count.
     */
    private void trackPhotoView(FeedResponse gallery, BaseItem item, int position, boolean isNew) {
        try {
            if (getActivity() == null) {
                return;
            }
            // Callers pass only FeedItem instances, so the cast holds.
            FeedItem feedItem = (FeedItem) item;
            HashMap<Integer, String> dimensions = new HashMap<>();
            if (!TextUtils.isEmpty(feedItem.getStoryCreator())) {
                dimensions.put(GoogleAnalyticsTracker.dimStoryCreator, feedItem.getStoryCreator());
            }
            // The CTR position label is attached only to the photo at position 0.
            if (position == 0 && !TextUtils.isEmpty(ctrLabel)) {
                dimensions.put(GoogleAnalyticsTracker.dimPosCtr, ctrLabel);
            }
            String caption = formatCaption(feedItem);
            // When a list position was passed in, "/Pos=" and that position are added to the
            // caption.
            String path = !TextUtils.isEmpty(itemPosition) ? caption + "/Pos=" + itemPosition : caption;
            AnalyticsTracker.trackEventWithParams(getActivity(), path, dimensions);
            AppsFlyerTracker.getInstance(getActivity().getApplicationContext()).trackEvent("photogallery");
            AppsFlyerTracker.getInstance(getActivity().getApplicationContext()).trackEvent("all.photos.viewed");
            IBeatUtils.reportCard(getActivity(), gallery, feedItem);
            Boolean advert = advertItem;
            if (advert != null && advert) {
                // Advertorial view is reported only once per fragment
                advertItem = null;
                AdvertorialManager.getInstance(getActivity()).incrementCount();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void trackBookmarkEvent() {
        // The bookmark DMP path is "bkm:" followed by the publication's lower-case item name, a
        // slash and galleryPath.
        String path = "bkm:" + AnalyticsTracker.getLowerItemName(publicationId) + "/" + galleryPath;
        AnalyticsTracker.trackDmpEvent(getActivity(), "ua", path);
    }

    /**
     * After the base loading step, the root config is requested; its arrival in onRootFeedLoaded
     * starts the gallery loading.
     */
    @Override
    protected void onLoadData() {
        super.onLoadData();
        fetchAdData();
    }

    @Override
    protected void bindViewHolder(AdViewHolder viewHolder, Bundle savedInstanceState) {
        super.bindViewHolder(viewHolder, savedInstanceState);
        setupListeners();
        setupToolbar();
        setupTitles();
        viewHolder.getRecyclerView().addOnScrollListener(scrollListener);
    }

    private void setupListeners() {
        PhotoGalleryViewHolder holder = (PhotoGalleryViewHolder) getViewHolder();
        if (holder != null) {
            holder.swipeRefresh.setOnRefreshListener(this);
            holder.retryLayout.setOnClickListener(clickListener);
            // The full-screen progress bar is shown only while no photo has been added yet.
            holder.progressBar.setVisibility(adapterPhotos.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * On its own screen the fragment shows its title in the toolbar and an up button that closes
     * the activity; when opened from a detail screen the app bar is hidden.
     */
    private void setupToolbar() {
        if (isNotReady()) return;
        if (!isFromDetail) {
            String title = !TextUtils.isEmpty(sectionTitle) ? sectionTitle : "PhotoGallery";
            AppUtils.showFragmentMessage(this, title, publicationId.languageId);
            getViewHolder().toolbar.setTitle(title);

            try {
                if (getActivity() == null) return;
                ((AppCompatActivity) getActivity()).setSupportActionBar(getViewHolder().toolbar);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
                // The navigation icon is tinted black; any failure while setting up the action bar
                // is caught.
                getViewHolder().toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                getViewHolder().toolbar.setNavigationOnClickListener(this::onNavigationClick);
            } catch (Exception ex) {
            }
        } else {
            getViewHolder().appBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "galleryPath/title(n/total)", for example "Home/Photos/Sunset(1/12)".
     */
    private String formatCaption(FeedItem item) {
        final String position = formatPositionText(item);
        return String.format("%s/%s(%s)", galleryPath, item.getTitle(), position);
    }

    private String formatPositionText(FeedItem item) {
        // Positions are zero-based, so position 0 in a gallery of 12 gives "1/12".
        return String.format("%d/%d", item.getPosition() + 1, item.getParent().getPageInfo().getCount());
    }

    /**
     * Opens the photo detail screen for the whole gallery the tapped photo belongs to, starting at
     * that photo's position.
     */
    public void openPhotoPreview(FeedItem item) {
        if (isNotReady()) return;

        FeedResponse gallery = item.getParent();
        String newsTItile = gallery.getCategory();
        // Galleries with no category get the title "Photos".
        if (newsTItile == null) {
            newsTItile = "Photos";
        }
        int position = item.getPosition();
        Bundle bundle = new Bundle();
        bundle.putString("newsTitle", newsTItile);
        bundle.putString("appGaPath", galleryPath);
        ArrayList items = new ArrayList<>(gallery.getStoryItems());
        NavigationHelper.openPhotoDetailWithBundle(getActivity(), this.sectionName, this.sectionNameEng, this.sectionAdCode, items, position, false, publicationId, 7, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list_app_bar;
    }

    @Override
    public boolean isAdShown() {
        return adShown;
    }

    /**
     * A failed page frees its load-more slot; the full-screen retry is shown only when no photo is
     * on screen; loading is cleared so a later scroll or retry can send again.
     */
    @Override
    protected void onRequestFailed(com.ixvevel.np.android.volley.VolleyError volleyError) {
        super.onRequestFailed(volleyError);
        adapterLoadMore.removePendingPosition(volleyError.getRawResponse().request.getPage());
        if (adapterPhotos.getItemCount() <= 0)
            showNetworkError();
        loading = false;
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object resultObj) {
        // A list response and a photo page response are both handled here, each by its model type.
        if (resultObj instanceof GalleryResponse) {
            onListLoaded((GalleryResponse) resultObj);
        }
        if (resultObj instanceof FeedResponse) {

            hideProgress();
            // A page that comes in after a failure, e.g. a failed request sent again on resume,
            // takes the full-screen retry away.
            hideRetry();
            // The request page is the adapter item count at send time, and it identifies the
            // load-more slot to dismiss.
            int loadMoreIndex = response.rawResponse.request.getPage();

            //Set page count
            FeedResponse result = (FeedResponse) resultObj;
            // The page info's team points are taken as the current article's page count, and its
            // current points as the page just received.
            pageCount = result.getPageInfo().getTeamPoints();

            photoPage = result.getPageInfo().getCurrentPoints() + 1;

            // After the last page of an article, paging moves to page 1 of the next article: with
            // pageCount 3 and current points 3, photoPage becomes 4 > 3, so pageIndex goes up by
            // one.
            if (photoPage > pageCount) {
                pageIndex++;
                photoPage = 1;
                pageCount = 1;
            }
            // The response is marked sticky when no article is left after it.
            boolean isLast = pageIndex < items.size() ? false : true;
            result.setSticky(isLast);

            if (refreshing) {
                adapterPhotos.clear();
                refreshing = false;
            }
            // Ads are placed for the page's items before the items are added.
            adapterPhotos.loadAds(result.getItems(), getContext());
            adapterPhotos.addAll(result.getItems());
            adapterLoadMore.dismissPendingPosition(loadMoreIndex);
            notifyPageLoaded();
            //Track the item
            handleFirstItem(result);

            stopRefresh();
            loading = false;
        }
        super.onResponseReceived(response, resultObj);
    }

    /**
     * Once a page has loaded, the interstitial pause level is set to 0 when the fragment is ready.
     */
    private void notifyPageLoaded() {
        if (!isNotReady()) {
            InterstitialAdManager.applyPauseLevel(getActivity(), 0);
        }
    }

    /**
     * With an existing article list, new articles are merged in and the list is redrawn; otherwise
     * the list is copied from the response. Loading then goes on with the first photo request.
     */
    private void onListLoaded(GalleryResponse galleryResponse) {
        // The merge runs only when a recycler adapter is set.
        if (items != null) {
            if (getRecyclerAdapter() != null) {
                addNewItems(galleryResponse);
                getRecyclerAdapter().notifyDataSetChanged();
            }
        } else {
            items = new ArrayList<>(galleryResponse.getItemList());
        }
        loading = false;
        loadData(false);
    }

    /**
     * Appends only articles whose UID is not already present, keeping their response order.
     */
    private void addNewItems(GalleryResponse newItems) {
        ArrayList<Article> itemArr = new ArrayList<Article>(newItems.getItemList());
        Iterator<Article> itr = itemArr.iterator();
        while (itr.hasNext()) {
            Article item = itr.next();
            if (!containsItem(item.getUID())) {
                items.add(item);
            }
        }
    }

    /**
     * Compares UIDs ignoring case, so "ABC" and "abc" count as the same article.
     */
    private boolean containsItem(String item) {
        Iterator<Article> itr = items.iterator();
        while (itr.hasNext()) {
            Article temp = itr.next();
            String url = temp.getUID();
            if (item.equalsIgnoreCase(url))
                return true;
        }
        return false;
    }

    /**
     * Reports the DMP referrer and section path for a page's first photo once per response, using
     * the response's paused flag as the done marker.
     */
    private void handleFirstItem(FeedResponse response) {
        if (shouldShowAd(response)) {
            if (response.isPaused()) {
                return;
            }
            FeedItem item = (FeedItem) response.getItems().get(0);
            if (item != null && !TextUtils.isEmpty(item.getWebURL())) {
                AppUtils.addDmpReferer(getActivity(), item.getWebURL());
            }
            String path = "";
            // Outside the home flow the path includes the publication name:
            // "pic:section:name/galleryPath"; from home it is "pic:section:galleryPath".
            if (!fromHome)
                path = "pic:section:" + publicationId.publicationName + "/";
            else
                path = "pic:section:";
            path = path + galleryPath;
            AnalyticsTracker.trackDmpEvent(getActivity(), "ua", path);
            response.setPaused(true);
        }
    }

    private boolean shouldShowAd(FeedResponse result) {
        return isVisibleAndReady() && !isEmptyResponse(result);
    }

    /**
     * A null response, null item list or empty item list all count as empty.
     */
    private boolean isEmptyResponse(FeedResponse result) {
        return result == null || result.getItems() == null || result.getItems().size() < 1;
    }

    @Override
    protected void setResumed(boolean isVisible) {
        super.setResumed(isVisible);
        if (isVisible) {
            refreshTracking();
        }
    }

    protected void stopRefresh() {
        PhotoGalleryViewHolder holder = (PhotoGalleryViewHolder) getViewHolder();
        if (holder != null && holder.swipeRefresh != null)
            holder.swipeRefresh.setRefreshing(false);
    }

    private void hideProgress() {
        PhotoGalleryViewHolder holder = (PhotoGalleryViewHolder) getViewHolder();
        if (holder != null && holder.progressBar != null)
            holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onRequestError(int instanceRequestCode) {
        super.onRequestError(instanceRequestCode);
        if (adapterLoadMore != null) {
            adapterLoadMore.dismissPendingPosition(instanceRequestCode);
        }
        stopRefresh();
    }

    @Override
    protected void showNetworkError() {
        PhotoGalleryViewHolder holder = (PhotoGalleryViewHolder) getViewHolder();
        if (holder != null) {
            holder.retryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Photo requests are given the adapter's item count as page; a positive page registers a
     * load-more slot under that number, so the load-more row shows for it until the response or
     * failure clears it.
     */
    @Override
    protected void dispatchRequest(VolleyRequest request) {
        if (request.getPage() > 0) {
            adapterLoadMore.addPendingPosition(request.getPage());
        }
        loading = true;
        super.dispatchRequest(request);
    }

    @Override
    public void onRootFeedError(VolleyError error) {
        // The retry screen is shown only when the root feed error affects pending requests.
        if (hasPendingRequests(error)) {
            showNetworkError();
        }
    }

    @Override
    public String getSectionNameEng() {
        return this.sectionNameEng;
    }

    /**
     * Shares the photo's title, web URL and caption, with galleryPath as the variant.
     */
    @Override
    public void onShareClicked(final FeedItem item) {
        if (isNotReady() || item == null) {
            return;
        }
        String title = item.getTitle();
        String url = item.getWebURL();
        String caption = item.getCaption();
        ShareContent.Builder contentBuilder = new ShareContent.Builder()
                .setTitle(title)
                .setSource("a")
                .setUrl(url)
                .setMessage(caption)
                .setCategory("ArticleShare-ArtShow")
                .setLabel(title)
                .setVariant(this.galleryPath)
                .setItem(publicationId);
        ShareHelper.shareLink(getActivity(), contentBuilder);
    }

    @Override
    public String getSectionAdCode() {
        return sectionAdCode;
    }

    @Override
    public com.ixvevel.np.shared.ui.ads.AdController getAdController() {
        return getAdManager();
    }


    @Override
    public void onNetworkChanged(NetworkInfo networkInfo, boolean isConnected) {
        super.onNetworkChanged(networkInfo, isConnected);
        if (adapterHeader != null) {
            adapterHeader.setShowSubtitle(isConnected);
        }
        // The header subtitle follows the connection state, and regaining the network tries the
        // next load.
        if (isConnected) {
            loadData(false);
        }
    }

    /**
     * Looks up the photo's bookmark state first; the lookup's result then adds or removes the
     * bookmark in onBookmarkResult.
     */
    @Override
    public void onBookmarkClicked(final FeedItem item, final BookmarkCallback callback) {
        if (callback == null) return;
        setBookmarkCallback(item, (item2, bookmarked) -> onBookmarkResult(item, callback, item2, bookmarked));
    }

    /**
     * A bound photo is tracked right away when the fragment is visible, in which case the earlier
     * stored items are cleared; either way it is stored by position for replay, so a later bind at
     * the same position replaces the stored entry.
     */
    @Override
    public void onGalleryItemBound(FeedResponse gallery, BaseItem item, int position) {
        if (item instanceof FeedItem) {
            if (isVisibleAndReady()) {
                trackPhotoView(gallery, item, position, true);
                pendingItems.clear();
            }
            ListItemData boundItem = new ListItemData().setItemType(gallery).setItemData(item).setItemCount(position);
            pendingItems.put(position, boundItem);
        }
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder section, View line, RecyclerView adapter) {
        // Resolves the tapped item from the adapter at that position; only photo items open the
        // preview.
        Object tag = ((NetworkRecyclerAdapter) adapter.getAdapter()).getItem(position);
        if (tag instanceof FeedItem) {
            FeedItem item = (FeedItem) tag;
            openPhotoPreview(item);
        }
    }

    /**
     * Sends the next request: a photo page when articles are known, or the article list from
     * listUrl. It does nothing while loading, when there is neither a URL nor an article, or when
     * all articles are paged.
     */
    private void loadData(boolean showProgressBar) {
        if (loading || (TextUtils.isEmpty(listUrl) && items.size() <= 0) || (items.size() > 0 && isLastPage())) return;

        hideRetry();
        VolleyRequest request = null;
        // With more than one article, photos are paged directly; with exactly one, the list URL is
        // tried first and the single article is paged only when there is no list URL.
        if (items != null && items.size() > 1) {
            request = createPhotoRequest();
        } else if (!TextUtils.isEmpty(listUrl = UserLocationManager.withCountryCode(getActivity(), listUrl))) {
            request = new JsonBodyModelRequest<GalleryResponse>(GalleryResponse.class, listUrl, this, this) {
                @Override
                protected GalleryResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                    GalleryResponse resp = super.newModelInstance();
                    // Articles matching the detail URL are excluded from the list response.
                    resp.setExcludeFilter(detailUrl);
                    resp.setActionRequired(false);
                    resp.setUrlConfig(urlConfig);
                    return resp;
                }
            };
        } else if (items.size() == 1) {
            request = createPhotoRequest();
        }
        if (request != null) {
            // The adapter's item count at send time becomes the request page, later used to find
            // its load-more slot.
            request.setPage(getRecyclerAdapter().getItemCount());
            // Requests for the first article are sent with normal priority.
            if (pageIndex == 0) {
                request.setPriority(VolleyRequest.Priority.NORMAL);
            }
            if (showProgressBar) request.setRequestMode(1);
            dispatchRequest(request);
        } else if (getRecyclerAdapter().getItemCount() <= 0) {
            hideProgress();
            showNetworkError();
        }
    }

    /**
     * For example, with 3 articles pageIndex 3 means every article has been paged.
     */
    private boolean isLastPage() {
        return pageIndex >= items.size();
    }

    private void hideRetry() {
        PhotoGalleryViewHolder holder = (PhotoGalleryViewHolder) getViewHolder();
        if (holder != null) {
            holder.retryLayout.setVisibility(View.GONE);
        }
    }

    private void fetchAdData() {
        if (isNotReady()) return;
        if (urlConfig == null) {
            MasterFeedManager.getMasterManager(getActivity()).loadFeed(this);
        }
    }

    /**
     * Returns the screen path exactly as passed in the arguments, without the "Home" default used
     * for galleryPath.
     */
    public String getScreenPath() {
        return getArguments().getString("screenPath");
    }

    @Override
    public void onRootFeedLoaded(AppConfig config) {
        // Only the first config is used. urlConfig is set before loadData runs, so the requests it
        // sends carry the URL config.
        if (isNotReady() || urlConfig != null) return;
        urlConfig = config.getUrls();
        loadData(false);
        adapterAds.loadAds(getActivity(), sectionAdCode, sectionNameEng, 3, null, true);
    }

    private void onNavigationClick(View v) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Retry taps on the full-screen error try the next load again.
     */
    private void onRetryClick(View v) {
        loadData(false);
    }

    /**
     * The list and URL are stored as passed, without copying; they must be set before onCreate for
     * the trimming and loading to see them.
     */
    public void setItemsAndUrl(List<Article> items, String url) {
        this.items = items;
        this.listUrl = url;
    }

    public void setItems(List<Article> items) {
        this.items = items;
    }

    /**
     * Told when a photo of the slideshow is tapped, to switch the dark viewing mode.
     */
    public interface NightModeListener {
        void onToggle();
    }

    public void setListUrl(String listUrl) {
        this.listUrl = listUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View view) {
        return new PhotoGalleryViewHolder(view, R.id.recyclerView);
    }

    /**
     * Holds the progress, swipe-refresh and retry views of the gallery layout and lays the list
     * out vertically.
     */
    private static class PhotoGalleryViewHolder extends AdViewHolder {
        public final View progressBar;
        public final SwipeRefreshLayout swipeRefresh;
        public final ViewGroup retryLayout;
        public final LanguageFontTextView retryText;
        public final LanguageFontTextView retryTitle;
        PhotoGalleryViewHolder(View v, int recyclerId) {
            super(v, recyclerId);
            progressBar = v.findViewById(R.id.progressbar);
            swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeToRefresh);
            retryText=v.findViewById(R.id.txtRery);
            retryTitle=v.findViewById(R.id.txtReryTitle);
            retryLayout = (ViewGroup) v.findViewById(R.id.retryLayout);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }
    }


    /**
     * Toggles the bookmark from the looked-up state: a bookmarked photo is removed, any other is
     * added.
     */
    private void onBookmarkResult(FeedItem feedItem, BookmarkCallback callback, FeedItem item, boolean bookmarked) {
        if (bookmarked) {
            removeBookmark(feedItem, callback);
        } else {
            addBookmark(feedItem, callback);
        }
    }

    /**
     * Deletes the bookmark by the photo's UID and the publication's plid; on success the callback
     * is told it is no longer bookmarked, a toast is shown and the removal is tracked with the
     * photo's caption.
     */
    private void removeBookmark(final FeedItem item, final BookmarkCallback callback) {
        BookmarkDatabase.getInstance(getActivity()).deleteBookmark(item.getUID(), publicationId.plid, new DbTransaction.TransactionListener() {

            @Override
            public void onError(DbTransaction transaction, Exception e) {

            }

            @Override
            public void onSuccess(DbTransaction transaction, int type) {
                if (callback != null)
                    callback.onBookmarkChanged(item, false);
                AppUtils.showShortToast(publicationId.languageId, getActivity(), MasterFeedManager.getFeedState(getActivity()).getBookmarkRemoved());
                String caption = formatCaption(item);
                AnalyticsTracker.trackEventWithCategory(getActivity(), "Bookmark-Remove", "Tap", caption);
            }
        });
    }

    /**
     * Looks up asynchronously whether the photo is bookmarked for this publication and language,
     * then reports the result to the callback.
     */
    @Override
    public void setBookmarkCallback(FeedItem item, final BookmarkCallback callback) {
        if (callback == null) return;
        // Quotes are doubled so that the values cannot break out of their SQL literals
        String bookmarkDbQuery = "SELECT * FROM bookmark_table WHERE bookmark_uid_2 = \"" + String.valueOf(item.getUID()).replace("\"", "\"\"") + "\" AND app_name LIKE '%" +
                String.valueOf(this.publicationId.publicationName).replace("'", "''") + "%' COLLATE NOCASE AND language_code=" + this.publicationId.languageId;
        // The lookup is made with request code 1001; a photo counts as bookmarked only when that
        // code comes back and the cursor has at least one row, and the cursor is closed before the
        // callback runs.
        BookmarkDatabase.getInstance(getActivity()).queryAsync(1001, bookmarkDbQuery, (dbTransaction, cursor) -> {
            boolean bookmarked = false;
            try {
                if (dbTransaction == 1001 && cursor != null && cursor.getCount() > 0) bookmarked = true;
                if (cursor != null) cursor.close();
                callback.onBookmarkChanged(item, bookmarked);
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        });
    }

    /**
     * Saves the photo as a bookmark under the section URL; on success the callback is told it is
     * bookmarked, a toast is shown, and both the DMP bookmark path and a "Bookmark" tap event are
     * tracked.
     */
    private void addBookmark(FeedItem item, BookmarkCallback callback) {
        BookmarkDatabase db = BookmarkDatabase.getInstance(getActivity());
        String thumbnailUrl = item.getImageUrl();
        String plid = publicationId.plid;
        // The thumbnail URL is stored in the thumbnailId slot of the bookmark.
        db.insertBookmark(BookmarkValues.buildWebBookmarkValues(item.getUID(), item.getTitle().toString(), 8, plid, sectionUrl, thumbnailUrl, 2), new DbTransaction.TransactionListener() {

            @Override
            public void onError(DbTransaction transaction, Exception e) {
            }

            @Override
            public void onSuccess(DbTransaction transaction, int requestCode) {
                if (callback != null)
                    callback.onBookmarkChanged(item, true);
                AppUtils.showShortToast(publicationId.languageId, getActivity(), MasterFeedManager.getFeedState(getActivity()).getSuccessfullyBookmarked());

                String titile = formatCaption(item);

                trackBookmarkEvent();
                AnalyticsTracker.trackEventWithCategory(getActivity(), "Bookmark", "Tap", titile);
            }
        });
    }
}
