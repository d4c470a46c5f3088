/*
 * Shows a titled row with an optional read-more header link and a horizontal carousel of cards
 * fetched from listUrl. setData stores the row's configuration. On bind, bindHolder fills the
 * header and, if the holder has no carousel adapter yet, requests the list as a GalleryResponse
 * when fetchAsStory is set or as a FeedResponse otherwise. bindContent then hides the row for an
 * empty list or attaches an ItemsAdapter, which is kept on the holder so later binds only refresh
 * it. ItemsAdapter binds each entry as a card, or as an ad slot for entries of type 1, and a tap
 * stores a detail or video section in FloatingArgs and starts FragmentContentActivity with the
 * returned key.
 */
package com.ixvevel.np.shared.trending;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.gallery.GalleryResponse;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.binding.GalleryTrendingItemBinding;
import com.ixvevel.np.shared.binding.GalleryTrendingWidgetBinding;
import com.ixvevel.np.shared.interstitial.AdController;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NativeAdBinder;
import com.ixvevel.np.shared.utils.NavigationHelper;

import app.request.JsonBodyModelRequest;
import app.article.parser.ContentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrendingGalleryWidget extends SingleItemAdapter {

    public final static int LAYOUT_ID = R.layout.gallery_trending_widget_new;

    private PublicationId  publicationId;
    private String            title;
    private String            listUrl;
    private String            moreUrl;
    private SectionItem       section;
    /**
     * Ad controller from the ui.ads package, passed on to each ItemsAdapter, which wraps it in the
     * interstitial package's AdController.
     */
    private com.ixvevel.np.shared.ui.ads.AdController          adController;
    private boolean           fetchAsStory;

    public TrendingGalleryWidget(PublicationId publicationId, String title, String listUrl, String moreUrl, SectionItem section, com.ixvevel.np.shared.ui.ads.AdController adController, boolean fetchAsStory) {
        super(LAYOUT_ID);
        // update is false here, so the constructor fills the fields without calling
        // updateEmptyState.
        setData(publicationId, title, listUrl, moreUrl, section, adController, fetchAsStory, false);
    }

    public TrendingGalleryWidget() {
        super(LAYOUT_ID);
    }

    private static void bindContent(HeaderViewHolder<?> holder, GalleryResponse sectionResponse, FeedResponse feedResponse, PublicationId publicationId, SectionItem section, NetworkRequest networkRequest, com.ixvevel.np.shared.ui.ads.AdController adController) {
        int visibility;
        // Only a response that is present is counted: a non-null response whose list is null or
        // has no items marks the list empty. For example, a FeedResponse with zero feed items
        // gives true, while two null responses give false.
        boolean emptyList = (feedResponse != null && (feedResponse.getFeedItems() == null || feedResponse.getFeedItems().size() <= 0)) || (sectionResponse != null && (sectionResponse.getItems() == null || sectionResponse.getItems().size() <= 0));
        final GalleryTrendingWidgetBinding binding = holder.getBinding();
        if (emptyList) {
            visibility = 1;
        } else {
            visibility = 0;
        }
        // Any non-zero value hides the whole top layout, header included, so an empty list shows
        // nothing of this row.
        if ((visibility != 0)) {
            binding.topLayout.setVisibility(View.GONE);
        } else {
            // A new horizontal LinearLayoutManager is set each time content is bound, before the
            // adapter is attached.
            LinearLayoutManager layoutManager = new LinearLayoutManager(binding.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            binding.recyclerView.setLayoutManager(layoutManager);

            ItemsAdapter adapter;
            // Each caller passes one response and null for the other, so one of the two lists is
            // null and ItemsAdapter binds from the other.
            adapter = new ItemsAdapter(feedResponse != null ? feedResponse.getFeedItems() : null,
                    sectionResponse != null ? sectionResponse.getItemList() : null, publicationId, section, networkRequest, adController);
            // Keeping the adapter on the holder is what makes later bindHolder calls refresh it
            // instead of fetching the list again.
            holder.adapter = adapter;

            binding.topLayout.setVisibility(View.VISIBLE);
            binding.recyclerView.setAdapter(holder.adapter);
        }

    }

    public static void bindHeader(PublicationId publicationId, HeaderViewHolder<?> holder, String title, String listUrl, String moreUrl, NetworkRequest networkRequest, SectionItem section, com.ixvevel.np.shared.ui.ads.AdController adController, boolean fetchAsStory) {
        bindHolder(publicationId, holder, title, listUrl, moreUrl, networkRequest, section, fetchAsStory, adController);
    }

    public static SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layout) {
        GalleryTrendingWidgetBinding binding = GalleryTrendingWidgetBinding.inflate(LayoutInflater.from(context), parent, false);
        return new HeaderViewHolder<>(binding, layout);
    }

    private static void bindHolder(PublicationId publicationId, final HeaderViewHolder<?> viewHolder, final String title, final String listUrl, final String moreUrl, NetworkRequest networkRequest, SectionItem section, boolean fetchAsStory, com.ixvevel.np.shared.ui.ads.AdController adController) {

        // Without a list URL nothing is bound or fetched, and the holder keeps whatever state it
        // had from creation or an earlier bind.
        if (TextUtils.isEmpty(listUrl)) {
            return;
        }

        GalleryTrendingWidgetBinding binding = viewHolder.getBinding();
        Context c = binding.title.getContext();
        String readMoreTxt = MasterFeedManager.getFeedState(c).getReadMore();
        // The row stays hidden until a carousel adapter exists; bindContent shows it once items
        // arrive.
        binding.topLayout.setVisibility(viewHolder.adapter == null ? View.GONE : View.VISIBLE);

        // The header opens moreUrl with the title, even when moreUrl is empty and the read-more
        // text and arrow are hidden.
        binding.headerLayout.setOnClickListener(v -> NavigationHelper.openDeeplinkWithTitle(v.getContext(), moreUrl, title));

        binding.moreText.setText(readMoreTxt);
        binding.title.setText(title);

        if (TextUtils.isEmpty(moreUrl)) {
            binding.moreText.setVisibility(View.GONE);
            binding.rightArrow.setVisibility(View.GONE);
        } else {
            binding.moreText.setVisibility(View.VISIBLE);
            binding.rightArrow.setVisibility(View.VISIBLE);
        }

        // Each holder fetches once: after bindContent sets its adapter, later binds only refresh
        // that adapter and do not request listUrl again, even if setData changed it.
        if (viewHolder.adapter != null) {
            viewHolder.adapter.notifyDataSetChanged();
        } else {
            // fetchAsStory selects the response model: GalleryResponse articles when true,
            // FeedResponse items when false.
            if (fetchAsStory) {
                loadNewsData(viewHolder, listUrl, networkRequest, publicationId, section, adController);
            } else {
                loadVideoData(viewHolder, listUrl, networkRequest, publicationId, section, adController);
            }
        }
    }

    /**
     * Fetches the list as a GalleryResponse, so the cards are bound from the news items.
     */
    private static void loadNewsData(HeaderViewHolder<?> viewHolder, final String listUrl, final NetworkRequest networkRequest, PublicationId publicationId, SectionItem section, com.ixvevel.np.shared.ui.ads.AdController adController) {
        JsonBodyModelRequest<GalleryResponse> feedRequest = new JsonBodyModelRequest<GalleryResponse>(GalleryResponse.class, listUrl, (networkResponse, response) -> {
            // A null parsed response leaves the row hidden, because bindContent is not called.
            if (response != null) {
                bindContent(viewHolder, response, null, publicationId, section, networkRequest, adController);
            }
        }, volleyError -> {

            // On a failed request the row is hidden and holder.adapter stays null, so the next
            // bind sends the request again.
            if (viewHolder != null) {
                viewHolder.getBinding().topLayout.setVisibility(View.GONE);
            }

        }) {
            @Override
            protected GalleryResponse newModelInstance() throws IllegalAccessException, InstantiationException {
                // Every model this request builds is created here, so each one carries the player
                // config from MasterFeedManager and an action-required flag of false.
                GalleryResponse response = super.newModelInstance();
                response.setUrlConfig(MasterFeedManager.getPlayerConfig(viewHolder.getContext2()));
                response.setActionRequired(false);
                return response;
            }
        };
        networkRequest.addWithRetryPolicy(feedRequest);
    }

    private static void loadVideoData(HeaderViewHolder<?> viewHolder, final String listUrl, final NetworkRequest networkRequest, PublicationId publicationId, SectionItem section, com.ixvevel.np.shared.ui.ads.AdController adController) {
        JsonBodyModelRequest<FeedResponse> feedRequest = new JsonBodyModelRequest<FeedResponse>(FeedResponse.class, listUrl, (networkResponse, response) -> {
            if (response != null) {
                bindContent(viewHolder, null, response, publicationId, section, networkRequest, adController);
            }
        }, volleyError -> {

            // Same handling as in loadNewsData: the row is hidden and a later bind retries the
            // request.
            if (viewHolder != null) {
                viewHolder.getBinding().topLayout.setVisibility(View.GONE);
            }

        }) {
            @Override
            protected FeedResponse newModelInstance() throws IllegalAccessException, InstantiationException {
                FeedResponse response = super.newModelInstance();
                // Each FeedResponse built here gets the player config as its data source and
                // items-enabled set to false.
                response.setDataSource(MasterFeedManager.getPlayerConfig(viewHolder.getContext2()));
                response.setItemsEnabled(false);
                return response;
            }
        };
        networkRequest.addWithRetryPolicy(feedRequest);
    }

    /**
     * The publication's language id is passed to the static createHolder as its third argument,
     * and HeaderViewHolder applies it to the title and read-more text.
     */
    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layout) {
        // publicationId must already be set by setData, or this dereference fails.
        return createHolder(context, parent, publicationId.languageId);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        if (holder instanceof HeaderViewHolder<?>) {
            // Only HeaderViewHolder instances are bound; the fields last stored by setData and
            // this adapter's request queue are passed to bindHolder.
            bindHolder(publicationId, (HeaderViewHolder<?>) holder, title, listUrl, moreUrl, getRequestQueue(), section, fetchAsStory, adController);
        }
    }

    public void setData(PublicationId publicationId, String title, String listUrl, String moreUrl, SectionItem section, com.ixvevel.np.shared.ui.ads.AdController adController, boolean fetchAsStory, boolean update) {
        this.publicationId = publicationId;
        this.title = title;
        this.listUrl = listUrl;
        this.moreUrl = moreUrl;
        this.fetchAsStory = fetchAsStory;
        this.section = section;
        this.adController = adController;
        // With update false, the fields change without updateEmptyState being called.
        if (update) {
            updateEmptyState();
        }
    }

    public static class HeaderViewHolder<T> extends SingleTypeAdapter.ItemHolder {

        /**
         * Carousel adapter for this holder; it stays null until bindContent succeeds, and
         * bindHolder uses null to decide whether to fetch.
         */
        private ItemsAdapter adapter;

        HeaderViewHolder(GalleryTrendingWidgetBinding v, int language) {
            super(v);
            v.title.setLanguage(language);
            v.moreText.setLanguage(language);
            // Hidden from creation, so no part of the row shows before data is bound.
            v.topLayout.setVisibility(View.GONE);
        }

        public GalleryTrendingWidgetBinding getBinding() {
            return (GalleryTrendingWidgetBinding) super.getBinding();
        }
    }

    public static class ItemsAdapter extends NetworkRecyclerAdapter {
        /**
         * bindContent fills one of these two lists and passes null for the other; computeItemCount
         * and onBindItem check videoItems first.
         */
        private final List<FeedItem>  videoItems;
        private final List<Article>   newsItems;
        private final PublicationId   publicationId;
        private final SectionItem     section;
        private final AdController    adLoader;
        private final NetworkRequest networkRequest;

        public ItemsAdapter(List<FeedItem> items, List<Article> newsItems, PublicationId publicationId, SectionItem section, NetworkRequest networkRequest, com.ixvevel.np.shared.ui.ads.AdController adController) {
            this.videoItems = items;
            this.newsItems = newsItems;
            this.publicationId = publicationId;
            this.section = section;
            this.networkRequest = networkRequest;
            // The given controller is wrapped in an AdController with the widget_ad_item layout,
            // and its getSlotType supplies the view type of ad rows.
            adLoader = new AdController(adController, R.layout.widget_ad_item, null);
        }

        private void bindAd(AdViewHolder holder, Context context, int position, NewsItem2 item) {
            adLoader.loadAd(context, holder, position, item);
        }

        private void bindNewsItem(GalleryTrendingItemBinding binding, int position) {

            Article newsItem = newsItems.get(position);

            binding.newsTitleText.setText(newsItem.getTitle());
            ThemeResolver.bindLabel(binding.categoryText, newsItem);
            binding.newsImageView.setImage(newsItem.getImageObject(), networkRequest.getImageLoader());
            binding.newsImageView.setDefaultImageResId(WidgetDrawables.getImagePlaceholderIcon(binding.getRoot().getContext()));
            binding.newsImageView.setTag(newsItem.getImageObject());

            // Article cards always show the gallery icon and hide the video icon with INVISIBLE,
            // which keeps its space in the layout.
            binding.galleryIcon.setVisibility(View.VISIBLE);
            binding.videoIcon.setVisibility(View.INVISIBLE);

            binding.itemContainer.setOnClickListener((v) -> openNewsItem(newsItem, v));
        }

        private void bindVideoItem(GalleryTrendingItemBinding binding, int position) {

            FeedItem feedItem = videoItems.get(position);

            binding.newsTitleText.setText(feedItem.getTitle());
            ThemeResolver.bindLabel(binding.categoryText, feedItem);
            binding.newsImageView.setImage(feedItem.getImageObject(), networkRequest.getImageLoader());
            binding.newsImageView.setDefaultImageResId(WidgetDrawables.getImagePlaceholderIcon(binding.getRoot().getContext()));
            binding.newsImageView.setTag(feedItem.getImageObject());


            // Feed type 8 shows the gallery icon, and type 4 or an item flagged as video shows the
            // video icon; both can be visible at once.
            if (feedItem.getType() == 8) {
                binding.galleryIcon.setVisibility(View.VISIBLE);
            } else {
                binding.galleryIcon.setVisibility(View.INVISIBLE);
            }
            if (feedItem.getType() == 4 || feedItem.isVideo()) {
                binding.videoIcon.setVisibility(View.VISIBLE);
            } else {
                binding.videoIcon.setVisibility(View.INVISIBLE);
            }
            binding.itemContainer.setOnClickListener(new View.OnClickListener() {

                // Copies the card's title, ids, image, dateline, domain and links into a
                // VideoStoryItem for the video screen.
                private VideoStoryItem toVideoStoryItem(FeedItem feedItem) {
                    VideoStoryItem item = new VideoStoryItem();
                    item.setTitle(feedItem.getTitle());
                    item.setUid(feedItem.getUID());
                    item.setType(feedItem.getType());
                    item.setRequest(feedItem.getImageObject());
                    item.setDateLine(feedItem.getDateLine());
                    item.setDomain(feedItem.getDomain());
                    item.setWebUrl(feedItem.getWebUrl());
                    item.setShareUrl(feedItem.getLink());
                    return item;
                }

                private void handleClick(Context context) {
                    // position is the value captured when this card was bound, so it indexes
                    // videoItems as they were at that bind.
                    FeedItem feedItem = videoItems.get(position);
                    // Type 4 items open the video story screen; every other type opens the detail
                    // pager over the list.
                    if (feedItem.getType() != 4) {
                        ArrayList<NewsItem2> list = new ArrayList<>();
                        // Type 1 entries are ad slots, so they are left out and the pager holds
                        // only content; the tapped item's index is then looked up in this filtered
                        // list.
                        for (FeedItem feedItem1 : videoItems) {
                            if (feedItem1.getType() == 1) {
                                continue;
                            }
                            list.add(feedItem1);
                        }
                        DetailSection detailSection = new DetailSection(section);
                        // Arrays.asList wraps the whole filtered list as the DetailSection's
                        // single item list, and the DetailSection is stored as a one-element list
                        // under the key passed to the activity.
                        detailSection.setItemLists((List) Arrays.asList(list));
                        int key = FloatingArgs.store(Arrays.asList(detailSection));
                        AdItem adItem = new AdItem();
                        adItem.setFirst(section.getSectionNameEnglish());
                        Bundle storyBundle = BundleBuilder.pageBundle(indexOfItem(list, feedItem.getUID()), section.getUid(), section.getUid());
                        Bundle sectionBundle = BundleBuilder.putEdition(storyBundle, publicationId);
                        Bundle bundle = BundleBuilder.putAdSection(sectionBundle, adItem);
                        bundle.putString("section_name_for_ads_webviews", "webviewother");
                        bundle.putString("sectionNameEng", section.getSectionNameEnglish());

                        FragmentContentActivity.start(context, bundle, "news_detail_content", key);
                    } else {
                        VideoStoryItem item = toVideoStoryItem(feedItem);
                        openVideoStory(context, section, item, feedItem.getVideoList());

                    }
                }

                private void openVideoStory(Context context, SectionItem section, VideoStoryItem item, String videoList) {
                    // Without a section, no screen is started and no event is tracked.
                    if (section == null) {
                        return;
                    }
                    // The first non-empty name wins: display name, then the English section name,
                    // then the name, then "Top". A section with an empty display name and the
                    // English name "Sports" gives the screen path "Sports/listing".
                    String sectionName = ContentUtils.firstNonEmpty(section.getDisplayName(), TrendingGalleryWidget.ItemsAdapter.this.section.getSectionNameEnglish(), TrendingGalleryWidget.ItemsAdapter.this.section.getName(), "Top");
                    String screenPath = sectionName + "/listing";

                    AdItem adItem = new AdItem();
                    adItem.setFirst(section.getSectionNameEnglish());
                    Bundle storyBundle = BundleBuilder.sectionStackArgs(section, section.getUid(), section.getDefaultUrl(), null);
                    storyBundle.putBoolean("isFromHome", false);
                    storyBundle.putBoolean("isFromMainHome", false);
                    Bundle sectionBundle = BundleBuilder.putEdition(storyBundle, publicationId);

                    sectionBundle.putString("category_name", "InlineVideos");
                    sectionBundle.putString("selected_section_id", section.getUid());

                    // sectionUrl is added only when the item has a non-empty video list URL.
                    if (!TextUtils.isEmpty(videoList)) {
                        sectionBundle.putString("sectionUrl", videoList);
                    }
                    sectionBundle.putString("video_event_label", screenPath);
                    sectionBundle.putString("screenPath", screenPath);

                    // -1 marks that no item was stored; handleClick always passes an item.
                    int key = item != null ? FloatingArgs.store(item) : -1;
                    Bundle bundle = BundleBuilder.putAdSection(sectionBundle, adItem);

                    // The click is tracked before the activity starts.
                    trackVideoClick(context, item, section);
                    FragmentContentActivity.start(context, bundle, "collapsingVideo", key);
                }

                private void trackEvent(Context context, String sectionName, String tap, String seeMore) {
                    AnalyticsTracker.trackEventWithCategory(context, sectionName, tap, seeMore);
                }

                private void trackVideoClick(Context context, VideoStoryItem item, SectionItem section) {
                    // The category is built as, for example, "NP-InlineVideo-Sports". Without
                    // publicationId it starts with "-InlineVideo-".
                    String sectionName0 = publicationId != null ? publicationId.publicationName + "-InlineVideo-" : "-InlineVideo-";
                    if (section != null && section.getName() != null) {
                        sectionName0 = sectionName0 + section.getName();
                    }
                    // A present item is tracked as "Play" with its title, or with an empty string
                    // when the title is empty; otherwise the event is "Tap" with "see more".
                    if (item != null) {
                        String title = !TextUtils.isEmpty(item.getTitle()) ? item.getTitle().toString() : "";
                        trackEvent(context, sectionName0, "Play", title);
                    } else {
                        trackEvent(context, sectionName0, "Tap", "see more");
                    }
                }

                // Matches UIDs without regard to case; when nothing matches, the pager opens at
                // index 0. uid must be non-null, since it is the receiver of equalsIgnoreCase.
                protected int indexOfItem(List<NewsItem2> list, String uid) {
                    int len = list.size();
                    for (int i = 0; i < len; i++) {
                        if (uid.equalsIgnoreCase(list.get(i).getUID())) {
                            return i;
                        }
                    }
                    return 0;
                }

                @Override
                public void onClick(View v) {
                    handleClick(v.getContext());
                }
            });

        }

        /**
         * An entry is an ad slot when its type is 1, and newsItems is checked before videoItems.
         * Any exception, such as an index past the end of the list, is logged and the position is
         * treated as content.
         */
        private boolean isAdPosition(int position) {
            NewsItem2 newsItem2 = null;
            boolean check = false;
            try {
                if (newsItems != null) {
                    newsItem2 = newsItems.get(position);
                } else if (videoItems != null) {
                    newsItem2 = videoItems.get(position);
                }
                if (newsItem2 != null) {
                    check = newsItem2.getType() == 1;
                }
            } catch (Exception ex) {
                AppLogger.printException(ex);
                return false;
            }
            return check;
        }

        private void openNewsItem(Article newsItem, View view) {
            ArrayList<NewsItem2> list = new ArrayList<>();
            // Example: items [A, ad, B] with B tapped give the list [A, B], and the pager starts
            // at index 1.
            for (NewsItem2 newsItem1 : newsItems) {
                if (newsItem1.getType() == 1) {
                    continue;
                }
                list.add(newsItem1);
            }
            DetailSection detailSection = new DetailSection(section);
            detailSection.setItemLists((List) Arrays.asList(list));
            int key = FloatingArgs.store(Arrays.asList(detailSection));
            AdItem adItem = new AdItem();
            // section is dereferenced here, so opening an article requires a non-null section.
            adItem.setFirst(section.getSectionNameEnglish());
            Bundle storyBundle = BundleBuilder.pageBundle(indexOfUid(list, newsItem.getUID()), section.getUid(), section.getUid());
            Bundle sectionBundle = BundleBuilder.putEdition(storyBundle, publicationId);
            Bundle bundle = BundleBuilder.putAdSection(sectionBundle, adItem);
            bundle.putString("section_name_for_ads_webviews", "webviewother");
            bundle.putString("sectionNameEng", section.getSectionNameEnglish());

            FragmentContentActivity.start(view.getContext(), bundle, "news_detail_content", key);
        }

        @Override
        public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
            super.onBindItem(holder, position);
            if (holder instanceof ItemViewHolder) {
                // videoItems takes priority; when both lists are null, the content holder is left
                // as the superclass bound it.
                if (videoItems != null) {
                    bindVideoItem(((ItemViewHolder) holder).getBinding(), position);
                } else {
                    if (newsItems != null) {
                        bindNewsItem(((ItemViewHolder) holder).getBinding(), position);
                    }
                }
            } else if (holder instanceof AdViewHolder) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                Context context = holder.getContext2();
                // The ad loader receives the entry at this position from whichever list is
                // present, videoItems first.
                NewsItem2 newsItem = (videoItems != null) ? videoItems.get(position) : newsItems.get(position);
                bindAd(adHolder, context, position, newsItem);
            }
        }

        protected int indexOfUid(List<NewsItem2> list, String uid) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                if (uid.equalsIgnoreCase(list.get(i).getUID())) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int position) {
            // The fourth argument is checked as an item index. When it marks an ad slot, an
            // AdViewHolder is built from viewType; otherwise a card is built using the
            // publication's language.
            if (isAdPosition(position)) {
                return new AdViewHolder(viewType, context, parent);
            }
            return new ItemViewHolder(GalleryTrendingItemBinding.inflate(LayoutInflater.from(context), parent, false), publicationId.languageId);
        }

        @Override
        protected int computeItemCount() {
            // The count is the size of the present list, videoItems first; with neither list it is
            // zero.
            List<?> list = videoItems != null ? videoItems : (newsItems != null ? newsItems : null);

            return list != null ? list.size() : 0;
        }

        @Override
        protected int computeItemViewType(int position) {
            // View types are layout ids: ad entries get the ad loader's slot type and the rest get
            // the card layout, so the two holder kinds never share recycled views.
            if (isAdPosition(position)) {
                return adLoader.getSlotType();
            }
            return R.layout.gallery_trending_item;
        }

        private static class ItemViewHolder extends SingleTypeAdapter.ItemHolder {


            ItemViewHolder(GalleryTrendingItemBinding v, int language) {
                super(v);
                // Every card's image gets the same fixed height ratio, and its title and category
                // text use the publication's language.
                v.newsImageView.setHeightRatio(0.75f);
                v.newsTitleText.setLanguage(language);
                v.categoryText.setLanguage(language);
            }

            public GalleryTrendingItemBinding getBinding() {
                return (GalleryTrendingItemBinding) super.getBinding();
            }
        }

        private static class AdViewHolder extends SingleTypeAdapter.ItemHolder implements AdController.AdView2 {

            private final ViewGroup adLoadingLayout;
            private final ViewGroup adLayout;

            AdViewHolder(int firstType, Context context, ViewGroup parent) {
                super(firstType, context, parent);
                adLoadingLayout = (ViewGroup) findView(R.id.ad_loading_layout);
                adLayout = (ViewGroup) findView(R.id.ad_layout);
            }

            @Override
            public void onAdUnavailable() {
                // With no ad, the loading layout is shown in place of the ad layout.
                adLoadingLayout.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(com.ixvevel.np.shared.ui.ads.AdController adController, Object ad) {
                showAd();
                if (ad instanceof com.ixvevel.np.shared.ui.ads.AdItem) {
                    // Only ads of the ui.ads AdItem type are bound into the item view; any other
                    // ad object still switches the layouts but binds nothing.
                    NativeAdBinder.bindContentAd((com.ixvevel.np.shared.ui.ads.AdItem) ad, (ViewGroup) getItemView(), true);
                }
            }

            public void showAd() {
                adLoadingLayout.setVisibility(View.GONE);
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
