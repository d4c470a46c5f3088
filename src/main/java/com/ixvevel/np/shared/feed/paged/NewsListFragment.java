/*
 * Shows a scrollable news page for one section: a top ad, an offline header, the section's own
 * block and a block for each sub-section, and opens detail, video, slideshow, section or store
 * screens when something is tapped. onCreate reads the arguments and builds the ad layout and the
 * nested adapters; onLoadData asks the master feed for the app config, and once it arrives the
 * main section and the section list are requested. Every response comes back through
 * onResponseReceived, which picks a handler by request class; each handler finds its section view
 * by uid in sectionViews and binds the data. The uid-keyed maps sectionViews and sectionModels are
 * filled while loading and read back on a tap, to build the detail pager's pages and place ads
 * among them.
 */
package com.ixvevel.np.shared.feed.paged;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.PagedResponse;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.ads.ArticleAdConfig;
import com.ixvevel.np.data.model.apps.AppItem;
import com.ixvevel.np.data.model.apps.AppList;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.gallery.GalleryResponse;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.movie.MovieListResponse;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.SectionList;
import com.ixvevel.np.data.model.video.VideoListResponse;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.data.model.dottedline.RemoteConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.HorizontalAdapter;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.HorizontalAdapter.ItemClickListener;
import com.ixvevel.np.recycler.adapters.spacing.SpacingItemDecoration;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.FullSizeFrequencyCap;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.adcontrol.UserLocationManager;
import com.ixvevel.np.shared.analytics.LaunchTimeTracker;
import com.ixvevel.np.shared.appwidget.WidgetTypes;
import com.ixvevel.np.shared.cache.ArticleCache;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.business.BusinessHeaderAdapter;
import com.ixvevel.np.shared.business.MovieListAdapter;
import com.ixvevel.np.shared.business.NewsListAdapter;
import com.ixvevel.np.shared.business.NewsVerticalListAdapter;
import com.ixvevel.np.shared.business.OfflineNewsAdapter;
import com.ixvevel.np.shared.business.PhotoVerticalAdapter;
import com.ixvevel.np.shared.feed.cards.NewsCardAdapter;
import com.ixvevel.np.shared.trending.InlineVideoWidget;
import com.ixvevel.np.shared.trending.PagerWidget;
import com.ixvevel.np.shared.trending.TrendingGalleryWidget;
import com.ixvevel.np.shared.trending.ImageBannerWidget;
import com.ixvevel.np.shared.brief.data.CityListAdapter;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.feed.list.VerticalAppsAdapter;
import com.ixvevel.np.shared.topnews.SectionTitleAdapter;
import com.ixvevel.np.shared.widget.cricket.CricketWidget;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.topnews.ArticleListSection;
import com.ixvevel.np.shared.topnews.TopNewsSectionAdapter;
import com.ixvevel.np.shared.home.topnews.more.items.SectionMoreItem;
import com.ixvevel.np.shared.topnews.ListSectionBase;
import com.ixvevel.np.shared.topnews.StoryAdapter;
import com.ixvevel.np.shared.topnews.MoreNewsSection;
import com.ixvevel.np.shared.topnews.TopNewsSectionBAdapter;
import com.ixvevel.np.shared.topnews.VideoSection;
import com.ixvevel.np.shared.ibeat.IBeatUtils;
import com.ixvevel.np.shared.requests.ConfigRequest;
import com.ixvevel.np.shared.requests.MatchRequest;
import com.ixvevel.np.shared.requests.ScoreRequest;
import com.ixvevel.np.shared.requests.StoryRequest;
import com.ixvevel.np.shared.requests.TeamRequest;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.base.StickyAdView;
import com.ixvevel.np.shared.ui.ads.render.AdListAdapter;
import com.ixvevel.np.shared.ui.ads.render.AdItemAdapter;
import com.ixvevel.np.shared.ui.fragment.home.widget.SectionChipView;
import com.ixvevel.np.shared.utils.AdManager;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.ErrorTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;

import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import app.article.parser.ContentUrlBuilder;
import app.article.parser.ContentUtils;
import app.request.JsonBodyModelRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the pull-to-refresh listener, the target of the root-feed callbacks and the click
 * listener for horizontal rows and story photos; every click path ends in onItemClicked.
 */
public class NewsListFragment extends RecyclerFragment implements SwipeRefreshLayout.OnRefreshListener, AdConfigListener, ItemClickListener, StoryAdapter.OnPhotoClickListener {

    /**
     * Read when the view holder is built, to show or hide the chip bar, and again after the
     * section list arrives, to decide whether the chips are filled.
     */
    protected boolean showChips = true;
    /**
     * Taken from the "sectionAdCde" argument; it is used only to tag article prefetches as
     * "prefetch-" plus this value.
     */
    private String sectionAdCode;
    /**
     * ******* Map of network loaded content****************
     */
    private HashMap<String, ListSectionBase<?>> sectionViews;
    /**
     * DetailSection models keyed by section uid, stored together with the views in
     * registerSection; the click path reads them to build the detail pager's pages and to open
     * sections from title and more rows.
     */
    private HashMap<String, DetailSection> sectionModels;
    /**
     * ******* Key current feed arguments****************
     */
    protected PublicationId publicationId;
    /**
     * Set from the app config in onFeedLoaded and null until then; every section request built
     * below is given it, and type 6 headers read their market feed from it.
     */
    protected UrlConfig urlConfig;
    /**
     * The page's own section, parsed from the "sectionObject" argument; comparing a uid with its
     * uid is how the main section is told apart from sub-sections throughout the class.
     */
    private SectionItem section;
    /**
     * Prefix for analytics paths; getSectionPath uses "Home" when it is empty.
     */
    private String screenPath;
    /**
     * Container of the section views only: position 0 holds the main section and positions from 1
     * hold the sub-sections in section-list order. It is nested as the last child of the
     * recycler's outer adapter, after the headers.
     */
    private BaseDetailAdapter adapter;
    /**
     * Header shown above the sections; its subtitle is shown only if the network was connected
     * when the feed state was built.
     */
    private OfflineNewsAdapter headerAdapter;
    /**
     * Ad layout created in onCreate and handed to the ad adapters and section lists; it is paused,
     * resumed and destroyed along with the fragment.
     */
    private AdController adManager;
    /**
     * Top ad slot, either a DFP item adapter or a list adapter depending on
     * AdViewHelper.dfpEnabled; updateAdView and setupViews branch on which one it is.
     */
    private SingleItemAdapter adAdapter;
    /**
     * Gate for trackPageView; it is cleared whenever the fragment stops being resumed, so each
     * resume reports one page view.
     */
    private boolean pageViewTracked;
    /**
     * Sponsored item taken from the main section's display info; openDetailContent inserts it
     * among the detail pages when NavigationHelper accepts it for the tapped item.
     */
    private FeedItem advertorialItem;
    /**
     * Load-time tracker made with each new view holder and dropped after its first report, so only
     * the first load result per view is sent.
     */
    private LaunchTimeTracker analyticsTracker;
    /**
     * Number of full-size ads still allowed, loaded from the frequency cap in openDetailContent
     * and decremented by findAdSlotPosition for each ad inserted; -1 until the first detail screen
     * is opened.
     */
    private int adInterval = -1;
    /**
     * Set when the next full-size ad slot falls past the end of one list, so the next list uses
     * the carried offset as it is instead of advancing it by the frequency.
     */
    private boolean adPending = false;
    /**
     * Error type shown by showNetworkError; it stays 0 until handleError records one from a failed
     * request.
     */
    private int errorCode = 0;

    /**
     * Returns the section view at a position of the section container, or null when the position
     * is out of range or holds a widget that is not a ListSectionBase.
     */
    private ListSectionBase<?> getSectionViewAt(int position) {
        NetworkRecyclerAdapter adapter = getViewAt(position);
        if (adapter instanceof ListSectionBase) {
            return (ListSectionBase) adapter;
        }
        return null;
    }

    /**
     * Bounds-checked lookup in the section container; any position at or past getAdapterCount
     * gives null, which ensureSectionAt takes as the signal to create a view there.
     */
    private NetworkRecyclerAdapter getViewAt(int position) {
        BaseDetailAdapter adapter = this.adapter;
        if (adapter != null && adapter.getAdapterCount() > position) {
            return this.adapter.getAdapterAt(position);
        }
        return null;
    }

    /**
     * Handles TeamRequest results. Responses whose section lacks a uid, or whose uid has no
     * registered view, are dropped; the cast relies on createItemView having made a
     * MoreNewsSection for type 3.
     */
    private void handleNewsResponse(NetworkResponse<?> response, SectionItem dataSection, MovieListResponse data) {
        if (dataSection == null || TextUtils.isEmpty(dataSection.getUid())) {
            return;
        }
        String sectionId = dataSection.getUid();

        MoreNewsSection section = (MoreNewsSection) sectionViews.get(sectionId);
        if (section == null) return;

        // `advertorialItem` is also taken from a story response when it belongs to the page's own
        // section.
        if (sectionId.equals(this.section.getUid())) {
            this.advertorialItem = data.getDisplayInfo();
        }

        // Binds the movie items, relabels the model, then reports the load; this response type
        // never triggers article prefetch.
        section.bindNews(getActivity(), publicationId, data.getMovieItems());
        markSectionRefreshed(dataSection, false);
        onResponseLoaded(response, data, false);
    }

    /**
     * Handles MatchRequest results, which cover the main section and sub-sections of the default
     * type.
     */
    private void handleSectionResponse(NetworkResponse<?> response, SectionItem requestItem, FeedResponse data) {
        if (requestItem == null || TextUtils.isEmpty(requestItem.getUid())) {
            return;
        }
        String sectionId = requestItem.getUid();
        // Only the page's own section feeds `advertorialItem` and widgets, and only it triggers
        // article prefetch.
        boolean needPrefetch = sectionId.equals(section.getUid());
        // The view is looked up before anything is changed, so a response for an unregistered
        // section leaves advertorialItem and the widgets untouched.
        VideoSection adapter = (VideoSection) sectionViews.get(sectionId);
        if (adapter == null) return;

        if (needPrefetch) {
            advertorialItem = data.getDisplayInfo();
            onWidgetsLoaded(data.getWidgets());
        }
        adapter.bindVideos(getActivity(), publicationId, data.getFeedItems());
        // Passing needPrefetch as the main-section flag keeps the main section's model label as it
        // is, while sub-section models are relabelled.
        markSectionRefreshed(requestItem, needPrefetch);
        onResponseLoaded(response, data, needPrefetch);
    }

    /**
     * Ad slot name, or the first subtitle when the slot name is empty; sent as "sectionAdID" to
     * the detail screen.
     */
    private String getAdSectionId() {
        return ContentUtils.firstNonEmpty(section.getAdSlotName(), section.getSubSecTitle1());
    }

    /**
     * Handles StoryRequest results for types 7 and 20, binding the gallery items to the
     * TopNewsSectionAdapter made for them.
     */
    private void handleWidgetResponse(NetworkResponse<?> response, SectionItem requestItem, GalleryResponse data) {
        if (requestItem == null || TextUtils.isEmpty(requestItem.getUid())) {
            return;
        }

        String sectionId = requestItem.getUid();
        TopNewsSectionAdapter adapter = (TopNewsSectionAdapter) sectionViews.get(sectionId);
        if (adapter == null) return;

        adapter.loadStories(getActivity(), publicationId, data.getItemList());
        markSectionRefreshed(requestItem, false);
        onResponseLoaded(response, data, false);
    }

    /**
     * Relabels a sub-section's model with the page's English section name; sections with no model
     * are skipped. The put writes the same object back under its own uid.
     */
    private void markSectionRefreshed(SectionItem section, boolean isMainSection) {
        DetailSection detailSection = sectionModels.get(section.getUid());
        if (detailSection == null) return;

        if (!isMainSection) {
            detailSection.setLabel(getSectionName());
        }
        sectionModels.put(section.getUid(), detailSection);
    }


    /**
     * Builds the trending gallery widget for types 29 and 30, which differ only in the
     * isMainSection flag; it gets its URLs, the page section and the ad layout and loads its own
     * data.
     */
    private TrendingGalleryWidget createSectionAdapter(SectionItem section, boolean isMainSection) {
        return new TrendingGalleryWidget(publicationId,
                section.getName(),
                section.getDefaultUrlAndroid(),
                section.getDlUrl(),
                this.section,
                adManager,
                isMainSection
        );
    }

    /**
     * Handles ScoreRequest results for types 8 and 16 and binds their video list to the
     * TopNewsSectionBAdapter.
     */
    private void handleBannerResponse(NetworkResponse<?> response, SectionItem requestItem, VideoListResponse data) {
        if (requestItem == null || TextUtils.isEmpty(requestItem.getUid())) {
            return;
        }
        String sectionId = requestItem.getUid();
        TopNewsSectionBAdapter adapter = (TopNewsSectionBAdapter) sectionViews.get(sectionId);
        if (adapter == null) return;

        adapter.loadStories(getActivity(), publicationId, data.getItemList());
        markSectionRefreshed(requestItem, false);
        onResponseLoaded(response, data, false);
    }

    /**
     * All section responses pass through here
     */
    private void onResponseLoaded(NetworkResponse<?> response, PagedResponse data, boolean prefetchSections) {
        // Reported before the subclass hook and the feed report; trackLoadResult sends only the
        // first result after each view creation.
        trackLoadResult(response, null);
        onResponseHandled(response);
        IBeatUtils.reportFeed(getActivity(), data);
        if (prefetchSections) {
            prefetchSections(data.getItems());
        }

        showProgress(false);
    }

    /**
     * Clears both spinners on every failure. The error screen is shown only on the first attempt
     * (retry count 0) and only while the list has no items, so a failure after content is loaded
     * leaves that content on screen.
     */
    private void handleError(VolleyError error) {
        hideRefreshing();
        showProgress(false);
        // Without the raw response or its request the retry count can't be read, so no error
        // screen is shown.
        if (error.getRawResponse() == null || error.getRawResponse().request == null) {
            return;
        }
        if (error.getRawResponse().request.getRetryPolicy().getCurrentRetryCount() == 0
                && hasPendingRequests(error)) {
            errorCode = ErrorTracker.getErrorType(error);
            showNetworkError();
        }
    }

    /* Core navigation for the fragment including deep links */
    private void onItemClicked(Object item, NetworkRecyclerAdapter adapter, RecyclerView.ViewHolder holder) throws Exception {
        /* if we are opening section, lets handle that first */
        if (item instanceof DetailSection || item instanceof SectionItem) {
            String sectionName = getSectionPath();
            boolean bIsMain = !TextUtils.isEmpty(sectionName);
            if (!bIsMain) {
                sectionName = section.getDisplayName();
            }
            // A title or more row hands over the DetailSection model, other callers a SectionItem;
            // either form resolves to the SectionItem that is opened.
            SectionItem secItem;
            if (item instanceof DetailSection) {
                secItem = ((DetailSection) item).getSource();
            } else {
                secItem = (SectionItem) item;
            }
            // The opened section is marked enabled and its ad data is copied into a new AdItem
            // that travels with the navigation call.
            secItem.setEnabledFlag(true);
            AdItem adItem = new AdItem();
            adItem.addFromItem(secItem);
            String pageName = ContentUtils.joinNonEmpty("/", getSectionPath(), secItem.getDisplayName());
            Bundle extraBundle = new Bundle();
            extraBundle.putString("appGaPath", pageName);
            extraBundle.putString("args_key_widget_type", "");
            String sectionNameSlug = "webviewother";
            NavigationHelper.openSectionByType(getActivity(), extraBundle, secItem, null, null, publicationId, sectionName, adItem, sectionNameSlug);
            return;
        }

        if (item instanceof AppItem) {
            NavigationHelper.openAppStoreListing(getActivity(), (AppItem) item, "");
            return;
        }

        // Story taps: type 31 is swapped for its cached copy first, and a null item ends the click
        // without navigation or read marking.
        if (item instanceof NewsItem2) {
            NewsItem2 detailItem = (NewsItem2) item;

            if (detailItem.getType() == 31) {
                detailItem = ArticleCache.getCached(getActivity(), detailItem);
            }

            if (detailItem == null) {
                return;
            }
            //Mark item as read on click.
            com.ixvevel.np.shared.adcontrol.ReadManager.getInstance(getActivity()).markRead(detailItem.getUID());
            // A deep link is followed only when the item also sets override; otherwise the type
            // switch below decides, even if a deep link exists.
            if (!TextUtils.isEmpty(detailItem.getDeepLink()) &&
                    detailItem.isOverride()) {
                //deep links present
                if (detailItem.getType() == 41 || detailItem.getType() == 42) {
                    NavigationHelper.sendBannerTapEvent(getActivity(), detailItem.getTitle(), getSectionName());
                }
                NavigationHelper.sendCrossNavigation(getActivity(), detailItem, getSectionSlug());
                return;
            }

            int itemType = detailItem.getType();
            // All listed types share the detail pager; types not listed, including 41 and 42
            // without an override deep link, do nothing.
            switch (itemType) {
                case 2:
                case 3:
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
                    openDetailContent(detailItem, adapter, holder);
                    break;
                case 4:
                    // Type 4 opens the inline video screen only when tapped inside a
                    // NewsCardAdapter; the model is looked up by the adapter's section name, and
                    // the item is cast to VideoStoryItem.
                    if (adapter instanceof NewsCardAdapter) {
                        NewsCardAdapter newsCardAdapter = (NewsCardAdapter) adapter;
                        String sectionId = newsCardAdapter.getSectionId();
                        DetailSection sectionModel = sectionModels.get(newsCardAdapter.getSectionName());
                        openInlineVideo(getActivity(), sectionModel.source, (VideoStoryItem) item, sectionId);
                        return;
                    }
                    openDetailContent(detailItem, adapter, holder);
                    break;
                // Type 10 opens the item's web URL outside the detail pager.
                case 10:
                    NavigationHelper.openExternalUrl(getActivity(), detailItem.getWebUrl());
                    break;
                case 14:
                    // Type 14 opens a slideshow holding exactly one Article built from the item's
                    // web URL and title, with the page section's uid, screen path and ad data.
                    ArrayList<Article> articles = new ArrayList<>();
                    articles.add(new Article(urlConfig, detailItem.getWebUrl(),
                            detailItem.getTitle().toString()));
                    NavigationHelper.openSlideShow(getActivity(), getSectionSlug(), getSectionName(), section.getUid(), detailItem,
                            articles, publicationId, true, detailItem.getType(), 0, getAdItem(), screenPath);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleSectionListResponse(SectionList data) {
        if (!data.hasItems())
            return;
        int pos = 1;//position 0 is reserved for the main section
        for (SectionItem i : data.getItems()) {
            // Null, msid-less and unsupported items are skipped without taking a position, so
            // positions stay contiguous: with items A, B (unsupported) and C, A goes to 1 and C to
            // 2.
            if (i == null || !i.isMsidSet() || !WidgetTypes.isSupported(i.getType())) {
                continue;
            }

            // If a view already exists at this position it is reused and rebound only when its uid
            // differs; the request is sent either way.
            ensureSectionAt(i, pos);
            enqueueWidgetRequest(i);
            pos++;
        }

        // The chips get every item from getAllItems, including those skipped above.
        if (showChips) {
            getViewHolder().chipView.updateSections(section, data.getAllItems());
        }
    }


    /**
     * Does nothing once the view holder is gone, so responses that arrive after the view is
     * destroyed touch no views.
     */
    private void hideRefreshing() {
        if (getViewHolder() == null) {
            return;
        }
        getViewHolder().swipeRefresh.setRefreshing(false);
    }

    /**
     * Reports the screen, the navigation and an AppsFlyer event once per resume. With screenPath
     * unset and display name "Sports", the screen is "Home/Sports/list", and the event uses the
     * English name, e.g. "all.Sports.viewed".
     */
    private void trackPageView() {
        if (pageViewTracked || isNotReady()) {
            return;
        }
        pageViewTracked = true;
        String path = getSectionPath();
        AnalyticsTracker.trackScreen(getActivity(), path + "/list");
        AnalyticsTracker.trackNavigation(getActivity(), path, true, false);
        AppsFlyerTracker.getInstance(getActivity()).trackEvent("all." + getSectionName() + ".viewed");
    }


    /**
     * Path for analytics and the title source of section views; e.g. screenPath "Home/News" and
     * display name "Cricket" give "Home/News/Cricket", and an empty screenPath gives
     * "Home/Cricket".
     */
    protected String getSectionPath() {
        String p = TextUtils.isEmpty(screenPath) ? "Home" : screenPath;
        return p + "/" + section.getDisplayName();
    }

    protected String getSectionName() {
        return section.getSectionNameEnglish();
    }

    protected String getSectionSlug() {
        return section.getName();
    }

    /**
     * Controls setRecycleChildrenOnDetach on the grid layout manager; subclasses may override it.
     */
    protected boolean isMultiRowEnabled() {
        return true;
    }

    /**
     * Order in the outer adapter is top ad, offline header, subclass headers, then the section
     * container, so sections always follow every header.
     */
    private void addHeaderViews(BaseDetailAdapter adapter) {
        // AdViewHelper.dfpEnabled picks the ad adapter class once, here; later code branches on
        // the instance it left.
        if (AdViewHelper.dfpEnabled) {
            AdItemAdapter adsFrag = new AdItemAdapter(R.layout.detail_ad_dfp_middle, adManager);
            adsFrag.setPublicationId(publicationId);
            adsFrag.setRefreshOnResume(true);
            adAdapter = adsFrag;
        } else {
            adAdapter = new AdListAdapter(adManager);
        }

        adapter.addAdapter(adAdapter);
        adapter.addAdapter(headerAdapter);

        addCustomHeaders(adapter);

        adapter.addAdapter(this.adapter);
    }

    /**
     * Hook for subclasses to add header adapters; none by default.
     */
    protected void addCustomHeaders(BaseDetailAdapter adapter) {
    }

    /**
     * initFeedState must run before addHeaderViews, since it creates the header and the section
     * container that are added to the outer adapter.
     */
    private void setupAdapter() {
        BaseDetailAdapter adapter = new BaseDetailAdapter();
        initFeedState();
        addHeaderViews(adapter);
        setRecyclerAdapter(adapter);
    }

    /**
     * Makes sure a section view exists at the position and is registered for this item. A missing
     * view is appended to the container, which lands at pos when callers fill positions in order
     * from 0. Widget views that are not ListSectionBase are added but never registered, so no
     * response handler finds them.
     */
    private void ensureSectionAt(SectionItem item, int pos) {
        NetworkRecyclerAdapter adapter = getViewAt(pos);
        String secId = getSectionPath();

        if (adapter == null) {
            // requested view at position is null, create a new one and add in list
            adapter = createItemView(item.getType(), item, secId);
            if (adapter != null) {
                this.adapter.addAdapter(adapter);
            }
        }

        if (adapter instanceof ListSectionBase) {
            ListSectionBase baseAdapter = (ListSectionBase) adapter;
            // Skipping re-registration for the same uid keeps the existing model and bindings when
            // the main section is loaded again on refresh.
            if (!item.getUid().equals(baseAdapter.getSourceId()))
                registerSection(baseAdapter, item, secId);
        }
    }

    /**
     * Needs publicationId and section, so it runs after readArguments; the ad section comes from
     * the fragment arguments and the block name is always "articlelist".
     */
    private void initAds(Context c) {
        adManager = AdsManager.getInstance(c).createAdLayout(c, publicationId, BundleBuilder.getAdSection(getArguments()));
        adManager.applyConfig(section);
        adManager.setBlockName("articlelist");
    }

    /**
     * Binds the child adapters before storing, then replaces any earlier model and view under the
     * same uid; a fresh DetailSection is made each time.
     */
    private void registerSection(ListSectionBase<?> adapter, SectionItem item, String sectionName) {
        DetailSection detailSection = new DetailSection(item);
        bindSectionView(adapter, item, sectionName);
        sectionModels.put(item.getUid(), detailSection);
        sectionViews.put(item.getUid(), adapter);
    }

    private void initList() {
        setupAdapter();
    }

    /**
     * Reads the page's keys; a null bundle leaves section, screenPath and publicationId null.
     */
    private void readArguments(Bundle argMap) {
        if (argMap == null) return;

        this.sectionAdCode = argMap.getString("sectionAdCde");
        this.screenPath = argMap.getString("screenPath");
        this.publicationId = BundleBuilder.getEdition(argMap);
        this.section = AppUtils.createItemFromJson(argMap.getString("sectionObject"));
        readExtraArguments(argMap);
    }

    /**
     * Override to allow sub classes to extract extra arguments
     */
    protected void readExtraArguments(Bundle argMap) {
    }

    /**
     * True before any section has bound items; it decides the spinner and gates the error screens.
     */
    private boolean isListEmpty() {
        return adapter.getItemCount() <= 0;
    }

    private boolean hasFeedData() {
        return urlConfig != null;
    }

    /**
     * Rebuilds the section container, both maps and the header from scratch; the caller must then
     * add the new adapters to a recycler adapter, as setupAdapter does.
     */
    protected void initFeedState() {
        adapter = new BaseDetailAdapter();
        sectionViews = new HashMap<>();
        sectionModels = new HashMap<>();

        headerAdapter = new OfflineNewsAdapter(getActivity(), publicationId);
        headerAdapter.setShowSubtitle(isNetworkConnected());
    }


    /**
     * Adapters
     */

    private void bindSection(final VideoSection sb, SectionItem item, final String sectionName) {
        // A section whose uid differs, ignoring case, from the page section's is treated as
        // related. The "<section>" placeholder in the read-more template is replaced by the item's
        // name; a null or empty template is passed on unchanged. The three bind methods below
        // follow the same pattern.
        String storyTemplate = MasterFeedManager.getFeedState(getActivity()).getReadMoreSectionNews();
        boolean isRelSec = item.getUid().equalsIgnoreCase(section.getUid()) ? false : true;

        String templateUrl = null;
        if (storyTemplate != null && !TextUtils.isEmpty(storyTemplate)) {
            templateUrl = storyTemplate.replace("<section>", item.getName());
        } else {
            templateUrl = storyTemplate;
        }
        BusinessHeaderAdapter businessHeader;
        boolean showRelated;
        // Type 6 gets a market-data header that reads urlConfig and shares the fragment's request
        // queue, and its related flag is turned off.
        if (item.getType() == 6) {
            businessHeader = new BusinessHeaderAdapter(publicationId, urlConfig.getMarketDataFeed(), isRelSec);
            businessHeader.setRequestQueue(getRequestManager());
            showRelated = false;
        } else {
            businessHeader = null;
            showRelated = isRelSec;
        }
        NewsListAdapter mMainSectionAdapter;
        mMainSectionAdapter = new NewsListAdapter(publicationId,
                false, showRelated, item.getSectionNameEnglish(), item.getSectionNameEnglish());
        NewsVerticalListAdapter listAdapter = new NewsVerticalListAdapter(publicationId);
        listAdapter.setSectionTag(sectionName);
        listAdapter.setSectionAndFragment(adManager, item.getName(), getChildFragmentManager(), item.getSectionNameEnglish());
        listAdapter.setHighlightSelected(true);
        // Related sections show at most 6 items; the main section has no limit here and loads a
        // home MREC only when a subclass enables inline ads.
        if (isRelSec) {
            listAdapter.setItemLimit(6);
        }
        if (isInlineAdsEnabled() && !isRelSec) listAdapter.loadHomeMrec(getActivity());
        sb.bindSection(item, isRelSec, publicationId, businessHeader, mMainSectionAdapter, listAdapter, templateUrl);
    }

    /**
     * Uses the video read-more template. Taps on its top stories open the inline video screen
     * through onVideoClick, and related sections show at most 4 cards.
     */
    private void bindVerticalVideo(final TopNewsSectionBAdapter sb, SectionItem item, final String sectionName) {
        String storyTemplate = MasterFeedManager.getFeedState(getActivity()).getReadMoreSectionVideo();
        boolean isRelSec = item.getUid().equalsIgnoreCase(section.getUid()) ? false : true;

        String templateUrl = null;
        if (storyTemplate != null && !TextUtils.isEmpty(storyTemplate)) {
            templateUrl = storyTemplate.replace("<section>", item.getName());
        } else {
            templateUrl = storyTemplate;
        }

        StoryAdapter mTopAdapter = new StoryAdapter(publicationId.languageId, item.getTextColor(), isRelSec, 0.57F, (s, a) -> onVideoClick(item, s, a));
        NewsCardAdapter listAdapter = new NewsCardAdapter(R.layout.item_new_video_vertical_list, publicationId);
        listAdapter.setSectionId(sectionName);
        listAdapter.setCardStyle(true, item.getTextColor(), item.getUid());
        if (isRelSec) {
            listAdapter.setItemLimit(4);
        }
        sb.bindSections(item, isRelSec, publicationId, mTopAdapter, listAdapter, templateUrl);
    }

    /**
     * Override to let subclasses show inline ads in the main section
     */
    protected boolean isInlineAdsEnabled() {
        return false;
    }

    /**
     * Ad adapter for type 34 widgets; its request starts as soon as it is made, before it is added
     * to the list.
     */
    private AdItemAdapter createCtnAd(final SectionItem item) {
        AdItemAdapter adItem = new AdItemAdapter(R.layout.ctn_dfp_fan_ad, adManager);
        adItem.requestAd(getActivity(), publicationId, getSectionName(), item.getAdSlotName());
        return adItem;
    }

    /**
     * Photo-style blocks for types 7 and 20, using the photo read-more template. Photo taps come
     * back to this fragment through onPhotoClick, and related sections show at most 4 items.
     */
    private void bindVideoSection(final TopNewsSectionAdapter tb, SectionItem item) {
        String videoTemplate = MasterFeedManager.getFeedState(getActivity()).getReadMoreSectionPhoto();
        boolean isRelSec = item.getUid().equalsIgnoreCase(section.getUid()) ? false : true;

        String templateUrl = null;
        if (videoTemplate != null && !TextUtils.isEmpty(videoTemplate)) {
            templateUrl = videoTemplate.replace("<section>", item.getName());
        } else {
            templateUrl = videoTemplate;
        }
        StoryAdapter mTopAdapter = new StoryAdapter(publicationId.languageId, 0, isRelSec, 0.75F, this);
        PhotoVerticalAdapter listAdapter = new PhotoVerticalAdapter<>(publicationId);
        listAdapter.attachAds(adManager, item.getSectionNameEnglish());
        listAdapter.setPaddingEnabled(true);
        if (isRelSec) {
            listAdapter.setItemLimit(4);
        }
        tb.bindSections(item, isRelSec, publicationId, mTopAdapter, listAdapter, templateUrl);
    }

    /**
     * Type 28 widget that loads from the item's default URL with the fragment's request queue; it
     * is created unpaused.
     */
    private CricketWidget createStoryGroup(SectionItem item) {
        CricketWidget widget = new CricketWidget(publicationId);
        widget.setPaused(false);
        widget.setRequestQueue(getRequestManager());
        widget.setUrlAndTitle(item.getDefaultUrlAndroid(), item.getName());
        return widget;
    }

    /**
     * Type 3 blocks: a movie list capped at 6 items whether or not the section is related, using
     * the news read-more template.
     */
    private void bindStorySection(final MoreNewsSection sec, SectionItem item) {
        String template = MasterFeedManager.getFeedState(getActivity()).getReadMoreSectionNews();
        boolean isRelSec = item.getUid().equalsIgnoreCase(section.getUid()) ? false : true;
        String templateUrl = null;
        if (template != null && !TextUtils.isEmpty(template)) {
            templateUrl = template.replace("<section>", item.getName());
        } else {
            templateUrl = template;
        }
        MovieListAdapter mMainSectionAdapter = new MovieListAdapter(publicationId);
        mMainSectionAdapter.attachAds(adManager, item.getSectionNameEnglish());
        mMainSectionAdapter.setItemLimit(6);
        sec.bindSection(item, isRelSec, publicationId, mMainSectionAdapter, templateUrl);
    }

    /**
     * Dispatches binding by view class. Only VideoSection and TopNewsSectionBAdapter use the path
     * joined with the item's display name; view classes not listed stay unbound.
     */
    private void bindSectionView(ListSectionBase<?> adapter, SectionItem item, String sectionName) {
        sectionName = ContentUtils.joinNonEmpty("/", sectionName, item.getDisplayName());
        if (adapter instanceof VideoSection) {
            bindSection((VideoSection) adapter, item, sectionName);
        } else if (adapter instanceof TopNewsSectionAdapter) {
            bindVideoSection((TopNewsSectionAdapter) adapter, item);
        } else if (adapter instanceof TopNewsSectionBAdapter) {
            bindVerticalVideo((TopNewsSectionBAdapter) adapter, item, sectionName);
        } else if (adapter instanceof MoreNewsSection) {
            bindStorySection((MoreNewsSection) adapter, item);
        } else if (adapter instanceof ArticleListSection) {
            bindAppsList((ArticleListSection) adapter, item);
        }
    }

    /**
     * Type 12 app lists; the fragment is passed as the listener, and app items that reach
     * onItemClicked open their store listing.
     */
    private void bindAppsList(ArticleListSection adapter, SectionItem item) {
        VerticalAppsAdapter listAdapter = new VerticalAppsAdapter(R.layout.item_apps_horizontal_list, true, publicationId);
        adapter.bindSection(getActivity(), item, publicationId, listAdapter, this);
    }

    /**
     * Reloads the top ad after the config arrives. It does nothing when the header has not created
     * an ad adapter.
     */
    private void updateAdView() {
        SingleItemAdapter ad = adAdapter;
        if (ad == null) return;
        // The list variant loads with the slot name and English section name; the DFP variant is
        // marked not loaded before it requests again with the "atf_list_mrec" slot.
        if (ad instanceof AdListAdapter) {
            ((AdListAdapter) ad).loadAds(getActivity(), section.getAdSlotName(),
                    getSectionName(), 2,
                    null, true);
        } else if (ad instanceof AdItemAdapter) {
            ((AdItemAdapter) ad).setAdLoaded(false);
            ((AdItemAdapter) adAdapter).requestAd(getActivity(), publicationId, section.getAdSlotName(), "atf_list_mrec");
        }
    }

    /**
     * With no ads left to place (length below 1) it returns -1, meaning nothing carries over to
     * the next list.
     */
    private int findAdPosition(List<NewsItem2> items, int offset, int length) {
        if (length >= 1) {
            return findAdSlotPosition(items, offset, length);
        }
        return -1;
    }

    /**
     * Inserts the ad config into items every freq positions, starting freq after offset (plus one
     * after any earlier insert), for up to count slots. It returns -1 when no slot spills past the
     * list, otherwise the offset into the next list. Example: freq 5, offset 2, 10 items, count 2,
     * cap changed: it inserts at 7 (11 items); the next slot, 13, is past the end; adInterval is
     * then 1, so it returns 13 - 11 = 2 and sets adPending.
     */
    private int findAdSlotPosition(List<NewsItem2> items, int offset, int count) {
        int endPosition = -1;
        try {
            ArticleAdConfig articleCfg = FullSizeFrequencyCap.getInstance(getActivity()).getArticleConfig();
            if (articleCfg == null) {
                return -1;
            }
            if (!articleCfg.getEnabled()) {
                return -1;
            }
            int freq = articleCfg.getScreenCount();
            int placed = 0;
            int inserted = 0;
            while (placed < count) {
                // When a slot was carried over, offset is already its position in this list, so it
                // is not advanced.
                if (!adPending) {
                    offset = offset + freq + inserted;
                }
                if (offset < items.size() && offset > -1) {
                    // The config is inserted only when the cap reports a change; otherwise the
                    // slot still counts as placed.
                    if (FullSizeFrequencyCap.getInstance(getActivity()).isCapChanged()) {
                        adInterval--;
                        items.add(offset, articleCfg);
                        //if ad is added, take it off pending
                        adPending = false;
                        inserted = 1;
                    }
                    placed++;
                    continue;
                }
                // A carried slot keeps the raw distance past the end and sets adPending; the other
                // branch returns one less and leaves adPending unset.
                if (adInterval <= count) {
                    // slot lies beyond this list, carry it over to the next one
                    endPosition = offset - items.size();
                    adPending = true;
                    return endPosition;
                }
                return offset - items.size() - 1;
            }
        } catch (Exception ex) {
            // endPosition is still -1 whenever an exception gets here, so a failure ends placement
            // for this list.
            AppLogger.printException(ex);
        }

        return endPosition;
    }

    /**
     * Inserts the sponsored item just after pos when pos lies inside this list and returns -1, so
     * later lists add no more; otherwise it returns pos minus the list size as the position in the
     * next list. Example: pos 12 with 10 items returns 2, and pos 3 inserts at index 4. A null ad
     * or a negative pos is passed through unchanged.
     */
    private int insertAdAt(FeedItem ad, int pos, List<NewsItem2> mAdapter) {
        if (ad == null) {
            return pos;
        }
        if (pos < 0) {
            return pos;
        } else if (pos <= mAdapter.size()) {
            try {
                mAdapter.add(pos + 1, ad);
            } catch (Exception ex) {
                // position may be past the end of the list
            }
            return -1;
        }
        return pos - mAdapter.size();
    }

    /**
     * The view type here has to match the request chosen in `enqueueWidgetRequest`. For example,
     * type 3 makes a `MoreNewsSection` and queues a `TeamRequest`, whose response is cast to
     * `MoreNewsSection`. Unknown types fall back to an article section that loads through
     * `MatchRequest`.
     */
    private NetworkRecyclerAdapter createItemView(int type, SectionItem item, String sectionName) {
        NetworkRecyclerAdapter adapter;
        // Types 27 to 34 return ready-made widgets and skip setTitle; the other cases are section
        // views titled with the section path.
        switch (type) {
            case 31:
                return new InlineVideoWidget(adManager, sectionName, item, publicationId);
            case 32:
                return new PagerWidget(PagerWidget.LAYOUT_ID, publicationId, getChildFragmentManager());
            case 33:
                return new CityListAdapter(publicationId, getSectionSlug(), getSectionName(), getRequestManager(), null, false);
            case 34:
                return this.createCtnAd(item);
            case 27:
                return createTopStoryView(item);
            case 28:
                return createStoryGroup(item);
            case 29:
                return createSectionAdapter(item, true);
            case 30:
                return createSectionAdapter(item, false);
            case 8:
            case 16:
                adapter = new TopNewsSectionBAdapter().setTitle(sectionName);
                break;
            case 3:
                adapter = new MoreNewsSection().setTitle(sectionName);
                break;
            case 12:
                adapter = new ArticleListSection().setTitle(sectionName);
                break;
            case 7:
            case 20:
                adapter = new TopNewsSectionAdapter().setTitle(sectionName);
                break;
            default:
                adapter = new VideoSection().setTitle(sectionName);
                break;
        }
        return adapter;
    }

    /**
     * Type 27 banner built from the item's default and dl URLs, its name and type, loading with
     * the fragment's request queue.
     */
    private ImageBannerWidget createTopStoryView(final SectionItem item) {
        ImageBannerWidget adapter = new ImageBannerWidget();
        adapter.setData(item.getDefaultUrlAndroid(), item.getDlUrl(), item.getName(), item.getType(), 0.34F, getRequestManager());
        return adapter;
    }

    /**
     * Builds the MatchRequest for the main section and default-type sub-sections. It returns null,
     * which addRequest drops, when the item is null or has no home URL, even when checkDefault
     * selects the default URL. The chosen URL gets the user's country code; high sets IMMEDIATE
     * priority and maxRetry limits retries to 1.
     */
    private VolleyRequest<?> createSectionRequest(final SectionItem item, boolean checkDefault, boolean maxRetry, boolean high) {
        if (item == null || TextUtils.isEmpty(item.getHomeUrl())) {
            return null;
        }
        String url = UserLocationManager.withCountryCode(getActivity(), checkDefault ? item.getDefaultUrl() : item.getHomeUrl());
        VolleyRequest<FeedResponse> request = new MatchRequest(url, urlConfig, item, this, this);
        if (high) {
            request.setPriority(VolleyRequest.Priority.IMMEDIATE);
        }
        if (maxRetry) {
            request.setMaxRetries(1);
        }
        return request;
    }

    /**
     * TeamRequest for type 3; its results go to handleNewsResponse.
     */
    private VolleyRequest<?> createImageRequest(final SectionItem item) {
        String url = UserLocationManager.withCountryCode(getActivity(), item.getHomeUrl());
        return new TeamRequest(url, urlConfig, item, this, this);
    }

    /**
     * ScoreRequest for types 8 and 16, with its cache disabled; its results go to
     * handleBannerResponse.
     */
    private VolleyRequest<?> createDetailRequest(final SectionItem section) {
        String url = UserLocationManager.withCountryCode(getActivity(), section.getHomeUrl());
        return new ScoreRequest(urlConfig, section, url, 0.57F, this, this).setCacheEnabled(false);
    }

    /**
     * ConfigRequest for type 12; unlike the other requests it gets no URL here, only the item.
     */
    private VolleyRequest<?> createArticleRequest(final SectionItem item) {
        return new ConfigRequest(item, this, this);
    }

    /**
     * StoryRequest for types 7 and 20; its results go to handleWidgetResponse.
     */
    private VolleyRequest<?> createGalleryRequest(final SectionItem item) {
        String url = UserLocationManager.withCountryCode(getActivity(), item.getHomeUrl());
        return new StoryRequest(urlConfig, item, url, this, this);
    }

    /**
     * Reached only for the main section's items through onResponseLoaded. It does nothing when the
     * view isn't ready, the list is empty or the theme turns prefetching off; the loop runs
     * through runAsync.
     */
    private void prefetchSections(final List<?> data) {
        if (isNotReady()) {
            return;
        }
        if (data == null || data.size() <= 0) {
            return;
        }
        if (!ThemeUtils.getInstance(getActivity()).isPrefetchStories()) {
            return;
        }

        runAsync(() -> prefetchItems(data));
    }

    private void prefetchItems(final List data) {
        String screen = "prefetch-" + sectionAdCode;

        // Walks from the last item to the first, so the end of the list is queued first; entries
        // that are not NewsItem2 are skipped.
        for (int i = data.size() - 1; i >= 0; --i) {
            Object o = data.get(i);
            if (o instanceof NewsItem2) {
                prefetchItem((NewsItem2) o, screen);
            }
        }
    }

    /**
     * Only live-section types are prefetched, by their country-coded web URL.
     */
    private void prefetchItem(final NewsItem2 item, final String screen) {
        if (NavigationHelper.isLiveSectionType(item.getType())) {
            String url = UserLocationManager.withCountryCode(getActivity(), item.getWebUrl());
            AdManager.getInstance(getActivity()).prefetch(url, screen, false, false);
        }
    }

    private void enqueueWidgetRequest(final SectionItem item) {
        // Each type gets the request class whose handler casts to the view createItemView makes
        // for that type; a type changed in one switch must change in the other.
        switch (item.getType()) {
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                // these widgets load their own data
                break;
            case 20:
            case 7:
                addRequest(createGalleryRequest(item));
                break;
            case 16:
            case 8:
                addRequest(createDetailRequest(item));
                break;
            case 3:
                addRequest(createImageRequest(item));
                break;
            case 12:
                addRequest(createArticleRequest(item));
                break;
            default:
                addRequest(createSectionRequest(item, false, false, false));
                break;
        }
    }

    /**
     * Null requests from createSectionRequest are dropped here.
     */
    private void addRequest(final VolleyRequest<?> request) {
        if (request != null)
            dispatchRequest(request);
    }

    /**
     * Handles ConfigRequest results. Unlike the other handlers it neither relabels the model nor
     * reports the load, so it never triggers the load analytics or the feed report.
     */
    private void handleListResponse(NetworkResponse<?> response, SectionItem section, AppList data) {
        if (section == null || TextUtils.isEmpty(section.getUid())) {
            return;
        }
        String sectionId = section.getUid();
        ArticleListSection adapter = (ArticleListSection) sectionViews.get(sectionId);
        if (adapter == null) return;
        adapter.bindArticles(getActivity(), publicationId, data.getApps());
        showProgress(false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh clears the article cache first. With the config loaded it requests only
        // the main section again; otherwise it retries loading the config.
        ArticleCache.clearCache(getActivity());
        if (hasFeedData()) {
            loadSectionPage(true);
        } else {
            refreshIfNeeded();
        }
    }

    /**
     * Asks for the config only when the view is ready and none is loaded yet, with the fragment as
     * listener; the result arrives in onRootFeedLoaded or onRootFeedError.
     */
    private void refreshIfNeeded() {
        if (!isNotReady() && !hasFeedData()) {
            MasterFeedManager.getMasterManager(getActivity()).loadFeed(this);
        }
    }

    /**
     * Wires a newly created view: resets the ad layout, attaches the sticky ad view to whichever
     * ad adapter exists, and shows the spinner only while the list is empty. It is skipped when
     * the fragment is not ready.
     */
    private void setupViews() {
        if (isNotReady()) {
            return;
        }

        adManager.reset();

        // bind ad slot to the sticky view if set
        if (adAdapter != null) {
            if (adAdapter instanceof AdListAdapter) {
                ((AdListAdapter) adAdapter).setViewListener(getViewHolder().stickyAd);
            } else if (adAdapter instanceof AdItemAdapter) {
                ((AdItemAdapter) adAdapter).setAdEventListener(getViewHolder().stickyAd);
            }
        }

        getViewHolder().chipView.setupRecycler(publicationId, this);
        getViewHolder().swipeRefresh.setOnRefreshListener(this);
        getViewHolder().progressBar.setVisibility(isListEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the detail pager's pages from every section's items, with the tapped item's overall
     * index as the start page and the sponsored and full-size ads placed among them, then starts
     * the detail screen.
     */
    private void openDetailContent(NewsItem2 item, NetworkRecyclerAdapter a, RecyclerView.ViewHolder h) throws Exception {
        FeedItem sponsored;
        if (NavigationHelper.isNewItemOnline(getActivity(), item, advertorialItem)) {
            sponsored = advertorialItem;
        } else {
            sponsored = null;
        }
        // Reads the section container field, not the tapped adapter a; position 0 is the main
        // section.
        ListSectionBase topAdapter = (ListSectionBase) adapter.getAdapterAt(0);
        List models = new ArrayList<>();
        // The main section's items count first only when it is a VideoSection; otherwise they are
        // neither counted nor given to its model.
        boolean processTopStories = topAdapter instanceof VideoSection;
        int newPosition;
        int topIndex;
        /* In any case where top stories are available, load them initially
          Scan through top stories and compute new position */
        if (processTopStories) {
            List items = topAdapter.getItems(getActivity(), sponsored);
            // A tap from another section makes the main list's size the starting offset for the
            // sections after it.
            if (!topAdapter.isSourceAdapter(a)) {
                topIndex = items.size();
                newPosition = 0;
            } else {
                newPosition = items.indexOf(item);
                topIndex = 0;
            }
        } else {
            newPosition = 0;
            topIndex = 0;
        }

        // there are n adapters, linear search for required item
        for (int n = 1; n < adapter.getAdapterCount(); ++n) {
            // newPosition is the index inside the tapped section plus the sizes of all earlier
            // non-empty lists. Example: main section 10 items, section 1 five items, tapping index
            // 2 of section 2 gives 2 + 10 + 5 = 17.
            ListSectionBase<?> section = getSectionViewAt(n);
            if (section == null) continue;
            List<NewsItem2> items = section.getItems(getActivity(), sponsored);
            if (items != null && items.size() > 0) {
                if (section.isSourceAdapter(a)) {
                    newPosition = items.indexOf(item) + topIndex;
                } else {
                    // increase count for each adapter
                    topIndex += items.size();
                }
            }
        }

        int adPos;
        int nextAdPos;
        boolean adsDone;
        if (processTopStories) {
            List topAdapterItems = topAdapter.getItems(getActivity(), sponsored);
            // The main list is copied before ads go in; the sub-section lists below get ads
            // inserted into the very lists getItems returned.
            ArrayList list = new ArrayList<>(topAdapterItems);
            adPos = insertAdAt(sponsored, newPosition, list);
            // The carry flag is reset and the allowance reloaded each time a detail screen is
            // opened, so placement starts fresh.
            adPending = false;
            // Without a context, adInterval keeps whatever value it last had.
            if (getContext() != null)
                adInterval = FullSizeFrequencyCap.getInstance(getContext().getApplicationContext()).getRemainingCount();
            // Full-size ad slots are counted from just before the tapped item's position.
            nextAdPos = findAdPosition(list, newPosition - 1, adInterval);

            // Placement stops once no allowance is left and nothing carries over.
            adsDone = adInterval == 0 && nextAdPos == -1;

            models.add(list);
        } else {
            adPos = newPosition;
            nextAdPos = 0;
            adsDone = false;
        }
        // The main model gets the ad-filled list, or an empty list of lists when the main section
        // is not a VideoSection, and becomes the first page group.
        DetailSection topModel = sectionModels.get(topAdapter.getSourceId());
        topModel.setItemLists(models);
        List fragments = new ArrayList<>(adapter.getAdapterCount());
        fragments.add(topModel);
        for (int i = 1; i < adapter.getAdapterCount(); ++i) {
            ListSectionBase<?> section = this.getSectionViewAt(i);
            if (section == null) continue;
            List<NewsItem2> sItems = section.getItems(getActivity(), sponsored);
            if (sItems != null && !sItems.isEmpty()) {
                // The sponsored position and the next full-size slot carry from list to list in
                // order; empty sections are skipped and add no page group.
                adPos = insertAdAt(sponsored, adPos, sItems);
                if (!adsDone) {
                    nextAdPos = findAdPosition(sItems, nextAdPos, adInterval);
                    if (adInterval == 0 && nextAdPos == -1) {
                        adsDone = true;
                    }
                }
                DetailSection adapterModel = sectionModels.get(section.getSourceId());
                adapterModel.setItemLists((List) Arrays.asList(new List[]{sItems}));
                fragments.add(adapterModel);
            }
        }
        // The list of models is handed over through FloatingArgs.store, and the int it returns is
        // passed to FragmentContentActivity.start.
        int type = FloatingArgs.store(fragments);
        Bundle b;
        // The start page is newPosition; the page section's uid is given for both section
        // arguments.
        b = BundleBuilder.pageBundle(newPosition, this.section.getUid(), this.section.getUid());
        if (item instanceof FeedItem && item.isVideo()) {
            b.putString("video_event_label", "top-stories");
        }
        b = BundleBuilder.putAdSection(BundleBuilder.putEdition(b, publicationId), getAdItem());
        b.putString("section_name_for_ads_webviews", "webviewother");
        b.putString("sectionNameEng", getSectionName());
        b.putString("sectionAdID", getAdSectionId());
        FragmentContentActivity.start(getActivity(),
                b,
                "news_detail_content",
                type);
    }

    /**
     * Opens the collapsing video screen for a section, optionally starting on a given video;
     * nothing happens without a section.
     */
    private void openInlineVideo(Context c, SectionItem sectionItem, VideoStoryItem item, String screenName) {
        if (sectionItem == null)
            return;
        // The path is the first non-empty of the section's names, with "Top" as the last choice,
        // plus "/listing".
        String screenPath = ContentUtils.firstNonEmpty(sectionItem.getDisplayName(),
                sectionItem.getSectionNameEnglish(),
                sectionItem.getName(),
                "Top");
        screenPath += "/listing";
        AdItem adItem = new AdItem();
        adItem.setFirst(sectionItem.getSectionNameEnglish());
        Bundle b = BundleBuilder.sectionStackArgs(sectionItem, sectionItem.getUid(), sectionItem.getDefaultUrl(), null);
        b.putBoolean("isFromHome", false);
        b.putBoolean("isFromMainHome", false);
        b = BundleBuilder.putEdition(b, publicationId);
        b.putString("category_name", "InlineVideos");
        b.putString("selected_section_id", sectionItem.getUid());
        b.putString("video_event_label", screenPath);
        b.putString("screenPath", screenPath);
        b.putString("appGaPath", screenName);
        b.putString("args_key_widget_type", "");
        // Without a video item, fullLevel stays -1, nothing is stored and the tap is tracked with
        // the label "see more".
        int fullLevel = -1;
        if (item != null) {
            b.putString("video_screen_path", ContentUrlBuilder.buildUrlForContent(item));
            fullLevel = FloatingArgs.store(item);
        }
        b = BundleBuilder.putAdSection(b, adItem);
        trackInlineVideoTap(c, item, sectionItem);
        FragmentContentActivity.start(c,
                b,
                "collapsingVideo",
                fullLevel);
    }

    /**
     * StoryAdapter callback for vertical video blocks; no screen name is passed, so "appGaPath" is
     * put as null.
     */
    private void onVideoClick(SectionItem sectionItem, NewsItem2 item, StoryAdapter adapter) {
        openInlineVideo(getActivity(), sectionItem, (VideoStoryItem) item, null);
    }

    /**
     * The event is the publication name plus "-InlineVideo-" plus the section name, dropping the
     * first part when publicationId is null and the last when there is no name; the label is the
     * title, an empty string for an untitled item, or "see more" with no item.
     */
    private void trackInlineVideoTap(Context c, VideoStoryItem item, SectionItem sectionItem) {
        String event = "-InlineVideo-";
        if (publicationId != null) {
            event = publicationId.publicationName + "-InlineVideo-";
        }
        trackEvent(c, sectionItem != null && sectionItem.getName() != null ? event + sectionItem.getName() : event,
                item != null ? !TextUtils.isEmpty(item.getTitle()) ? item.getTitle().toString() : "" : "see more");
    }

    private void trackEvent(final Context c, final String event, final String label) {
        AnalyticsTracker.trackEventWithCategory(c, event, "Tap", label);
    }

    /**
     * Sends one load-time record per view, named by the English section name plus " - " and the
     * request URL of the response or the failure.
     */
    private void trackLoadResult(NetworkResponse<?> response, VolleyError error) {
        if (isNotReady()) {
            return;
        }

        // tracked only once per fragment view
        if (this.analyticsTracker == null) {
            return;
        }

        String url = getSectionName();
        // A response's URL is preferred over an error's; with neither, only the section name is
        // sent.
        if (response != null && response.rawResponse != null) {
            url = url + " - " + response.rawResponse.request.getUrl();
        } else if (error != null && error.getRawResponse() != null && error.getRawResponse().request != null) {
            url = url + " - " + error.getRawResponse().request.getUrl();
        }
        analyticsTracker.setError(response).setScreenType("news").setScreen("List").setScreenName(url).sendForPublication(getActivity(), publicationId);
        // Dropping the tracker stops further reports until createViewHolder makes a new one.
        this.analyticsTracker = null;
    }

    @Override
    public String getScreenName() {
        return screenPath;
    }

    @Override
    public ListViewHolder getViewHolder() {
        return (ListViewHolder) super.getViewHolder();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // After the base load, the config is requested if it isn't loaded yet.
        refreshIfNeeded();
    }

    @Override
    protected void bindViewHolder(RecyclerFragment.RecyclerHolder holder, Bundle args) {
        super.bindViewHolder(holder, args);
        // setupViews runs after the base class has bound the holder, since it reads the holder's
        // views.
        setupViews();
    }

    @Override
    public void resetState() {
        // Detaches the refresh listener and the adapter and swaps in a new recycled view pool, so
        // views from the old adapter aren't reused later.
        if (getViewHolder() != null) {
            getViewHolder().swipeRefresh.setOnRefreshListener(null);
            getViewHolder().getRecyclerView().setAdapter(null);
            getViewHolder().getRecyclerView().setRecycledViewPool(new RecyclerView.RecycledViewPool());
        }
        super.resetState();
    }

    /**
     * Does nothing once the view holder is gone.
     */
    private void showProgress(boolean b) {
        if (getViewHolder() == null) {
            return;
        }

        getViewHolder().progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Ensures the main section's view at position 0 and requests its feed from the default URL at
     * IMMEDIATE priority; a pull-to-refresh also limits retries to 1.
     */
    private void loadSectionPage(final boolean pullToRefresh) {
        ensureSectionAt(section, 0);
        // master url
        addRequest(createSectionRequest(section, true, pullToRefresh, true));
        if (pullToRefresh) {
            // the section list is only requested on a full load
            return;
        }
        // The section list URL comes from the page section; its response is recognised by payload
        // type in onResponseReceived.
        addRequest(new JsonBodyModelRequest<>(SectionList.class, section.getSectionUrl(), this, this));
    }

    /**
     * `urlConfig` doubles as the "config loaded" flag. `onConfigLoaded` and `refreshIfNeeded` do
     * nothing once it is set.
     */
    protected void onFeedLoaded(AppConfig config) {
        // The ad view is reloaded before any section is requested, once per loaded config.
        this.urlConfig = config.getUrls();
        updateAdView();
        loadSectionPage(false);
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View viewGroup) {
        // A new tracker per view holder, so the first load after each view creation is reported
        // again.
        analyticsTracker = LaunchTimeTracker.create();
        return new ListViewHolder(viewGroup, R.id.recyclerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    /**
     * Ignores the error and answers yes whenever the list has no items; this decides whether error
     * screens appear.
     */
    @Override
    protected boolean hasPendingRequests(VolleyError error) {
        return isListEmpty();
    }

    /**
     * Uses the errorCode from the last recorded failure, 0 if none has been recorded.
     */
    @Override
    protected void showNetworkError() {
        ErrorTracker.showNetworkError(getActivity(), getViewHolder(), publicationId.languageId, errorCode);
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        // The failure is reported before handleError hides the spinners and possibly shows the
        // error screen.
        trackLoadResult(null, error);
        handleError(error);
    }

    /**
     * Only stops the refresh spinner; the error screen is left to onRequestFailed.
     */
    @Override
    protected void onRequestError(int status) {
        super.onRequestError(status);
        hideRefreshing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the arguments give publicationId and section, initAds needs both, and
        // initList needs adManager for the ad adapters.
        readArguments(getArguments());
        initAds(getActivity());
        initList();
    }

    /**
     * adManager is destroyed and nulled here, and onStop and setResumed check for null before
     * using it.
     */
    @Override
    public void onDestroy() {
        adManager.destroy();
        adManager = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        if (adManager != null) {
            adManager.pause();
        }
        super.onStop();
    }

    /**
     * The config is ignored when the view isn't ready or one is already loaded, so a repeated
     * delivery doesn't reload the page.
     */
    @Override
    public void onRootFeedLoaded(AppConfig config) {
        if (isNotReady()) {
            return;
        }
        if (!hasFeedData()) {
            onFeedLoaded(config);
        }
    }

    /**
     * Every response is accepted, whatever request it belongs to.
     */
    @Override
    protected boolean shouldHandleResponse(NetworkResponse response) {
        return true;
    }

    /**
     * Called after a section response has been applied
     */
    protected void onResponseHandled(NetworkResponse<?> response) {
    }

    /**
     * Called with the widgets of the main section feed
     */
    protected void onWidgetsLoaded(RemoteConfig widgets) {
    }

    /**
     * Horizontal row tap: the item and the adapter owning position pos are looked up in the row's
     * own recycler adapter; any exception from navigation is logged.
     */
    @Override
    public void onItemClick(HorizontalAdapter a, int pos, RecyclerView.ViewHolder holder, View view, RecyclerView parent) {
        try {
            NetworkRecyclerAdapter adapter = (NetworkRecyclerAdapter) parent.getAdapter();
            onItemClicked(adapter.getItem(pos), adapter.specAt(pos).adapter, holder);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public void onChildClick(HorizontalAdapter a, View view) {
    }

    /**
     * Vertical list tap: title and more rows carry a section key that is mapped to its
     * DetailSection model, and other rows pass the item at the spec's start position. Exceptions
     * are logged.
     */
    @Override
    public void onItemClick(int pos, RecyclerView.ViewHolder holder, View view, RecyclerView parent) {
        try {
            NetworkRecyclerAdapter.ItemSpec spec = ((NetworkRecyclerAdapter) parent.getAdapter()).specAt(pos);
            NetworkRecyclerAdapter adapter = spec.adapter;
            if (adapter instanceof SectionTitleAdapter) {
                String modelKey = ((SectionTitleAdapter) adapter).getUid();
                onItemClicked(sectionModels.get(modelKey), adapter, holder);
            } else if (adapter instanceof SectionMoreItem) {
                String sectionId = ((SectionMoreItem) adapter).getSectionKey();
                onItemClicked(sectionModels.get(sectionId), adapter, holder);
            } else {
                onItemClicked(adapter.getItem(spec.startPosition), adapter, holder);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Photo taps from StoryAdapter, passed on with no view holder; exceptions are logged.
     */
    @Override
    public void onPhotoClick(com.ixvevel.np.data.model.item.NewsItem2 s, StoryAdapter a) {
        try {
            onItemClicked(s, a, null);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Ads follow the resume state. On resume the page view is tracked, the activity state manager
     * is told that ads resumed, and an interstitial check runs for the English section name.
     */
    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);

        if (adManager != null) {
            if (resumed) adManager.resume(); else adManager.pause();
        }

        if (resumed && getActivity() != null) {
            //tracked only one time per fragment.
            trackPageView();
            ActivityStateManager.getInstance(getActivity()).notifyAdResumed();
            InterstitialAdManager.triggerAdCheck(getActivity(), section.getSectionNameEnglish());
        } else {
            // allow the page view to be tracked again on the next resume
            pageViewTracked = false;
        }
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object o) {
        super.onResponseReceived(response, o);

        // Only a successful response stops the refresh spinner here.
        if (response.isSuccess()) {
            hideRefreshing();
        }

        // The request class picks the handler and the payload cast; enqueueWidgetRequest decides
        // which section types use which request class.
        VolleyRequest requestKey = response.rawResponse.request;

        if (requestKey instanceof MatchRequest) {
            handleSectionResponse(response, ((MatchRequest) requestKey).getSection(), (FeedResponse) o);
        } else if (requestKey instanceof TeamRequest) {
            handleNewsResponse(response, ((TeamRequest) requestKey).getSection(), (MovieListResponse) o);
        } else if (requestKey instanceof StoryRequest) {
            handleWidgetResponse(response, ((StoryRequest) requestKey).getSection(), (GalleryResponse) o);
        } else if (requestKey instanceof ScoreRequest) {
            handleBannerResponse(response, ((ScoreRequest) requestKey).getSection(), (VideoListResponse) o);
        } else if (requestKey instanceof ConfigRequest) {
            handleListResponse(response, ((ConfigRequest) requestKey).getSection(), (AppList) o);
        } else if (o instanceof SectionList) {
            handleSectionListResponse((SectionList) o);
        }
    }

    /**
     * Shown only while the list is empty, with the current errorCode.
     */
    @Override
    public void onRootFeedError(VolleyError error) {
        if (hasPendingRequests(error)) {
            showNetworkError();
        }
    }

    /**
     * Ad data from the ad layout, passed to slideshows and to the detail screen.
     */
    public AdItem getAdItem() {
        return adManager.getAdItem();
    }

    /**
     * Holds the page's extra views: spinner, pull-to-refresh layout, chip bar and sticky ad view.
     */
    protected class ListViewHolder extends RecyclerFragment.RecyclerHolder {

        private final View progressBar;
        private final SwipeRefreshLayout swipeRefresh;
        private final SectionChipView chipView;
        private final StickyAdView stickyAd;

        public ListViewHolder(View v, int id) {
            super(v, id);

            progressBar = v.findViewById(R.id.progressbar);
            swipeRefresh = v.findViewById(R.id.swipeToRefresh);
            chipView = v.findViewById(R.id.sectionChipView);
            stickyAd = v.findViewById(R.id.stickyAdView);
            // Chip visibility follows showChips as it stands when the holder is made.
            chipView.setVisibility(showChips ? View.VISIBLE : View.GONE);
            getRecyclerView().addItemDecoration(new SpacingItemDecoration(0, 1));
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            // Two-span vertical grid; span sizes come from the recycler adapter's lookup, so rows
            // can take one or both columns.
            GridLayoutManager lm = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
            lm.setSpanSizeLookup(getRecyclerAdapter().createSpanSizeLookup(lm.getSpanCount()));
            lm.setRecycleChildrenOnDetach(isMultiRowEnabled());
            return lm;
        }
    }
}
