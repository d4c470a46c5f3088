/*
 * Builds the pages of a detail pager from a DetailSection whose itemLists holds groups of news
 * items, walked in order as one flat run of positions. Until groups exist, or once onSectionLoaded
 * has set the loaded flag, getItem returns one page for the section itself: a web page, a
 * slideshow or a PerpetualSectionFragment that loads the feed and reports back through
 * onSectionLoaded. Otherwise createFragmentAt finds the item at the position, picks a screen tag
 * for its type with getSectionTag, fills a Bundle and creates the fragment through
 * ScreenFragmentFactory. getItem and onSectionLoaded use the data source without a null check, so
 * setDataSource must come first, and onSectionLoaded also needs setListener. The page count is
 * cached and recounted after notifyDataSetChanged or resetState.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.colombia.android.service.CmItem;
import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.fragment.EmptyFragment;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.clip.ClipItem;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.feed.ItemList;
import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.news.NewsItemUtils;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory;
import com.ixvevel.np.shared.gallery.detail.PhotoGalleryFragment;
import com.ixvevel.np.shared.media.fragments.GifDetailFragment;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.ctn.video.VideoListFragment;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.cache.ArticleCache;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.BaseArticleFragment;

import app.article.parser.ContentUrlBuilder;
import app.article.parser.ContentUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewsDetailPagerAdapter extends FragmentStatePagerAdapter implements PerpetualSectionFragment.OnSectionLoadedListener {
    private final Context context;
    private final PublicationId publicationId;
    private final AdItem defaultAdSpec;
    private final String sectionId;
    /**
     * Set through setDataSource. Its itemLists may be null until the first load; the groups, in
     * list order, define the flat page positions.
     */
    private DetailSection dataSource;
    /**
     * Cached page count; a value of 0 means getCount recomputes it on its next call.
     */
    private int count;
    private DetailPagerAdapter.SectionChangeListener listener;
    /**
     * Set by onSectionLoaded and cleared by resetState; while it is set, getItem returns
     * section-level pages even when groups exist.
     */
    private boolean loaded;
    /**
     * One-shot flag read by the next createVideoFragment call for a feed item with video data
     * items, which then clears it.
     */
    private boolean skipVideoClick;
    /**
     * Set through setSectionName and passed as "section_name_for_ads_webviews"; createFragmentAt
     * has a local of the same name that holds the source's section name instead.
     */
    private String sectionName;

    public NewsDetailPagerAdapter(androidx.fragment.app.FragmentManager fm, Activity context, PublicationId publicationId, String sectionId, AdItem defaultAdSpec) {
        // The second argument is the adapter behaviour flag of the base class FragmentStatePagerAdapter. Only the
        // application context is kept, so fragments built later do not hold on to the activity.
        super(fm, 1);
        this.context = context.getApplicationContext();
        this.publicationId = publicationId;
        this.sectionId = sectionId;
        this.defaultAdSpec = defaultAdSpec;
    }

    /**
     * Builds the page for one flat position. It finds the item and, for feed and clip items, a
     * teaser for the next item, derives section and title fields from the data source, then
     * branches on the item type. A position past every group gives an EmptyFragment.
     */
    private Fragment createFragmentAt(int position) {
        BaseFragment newsDetailFrag;
        // After the loop, groupIdx is the group that holds the item; when nothing is found it is
        // left at the last group, but newsItem stays null and the value is not used.
        int groupIdx = 0;
        int index = 0;
        List<? extends NewsItem2> items = null;
        NewsItem2 newsItem = null;
        CharSequence nextNewsTitle = null;
        ImageInfo nextImage = null;
        FeatureInfo nextFeatureInfo = null;
        // Locate the item at the flat position across all loaded groups
        for (int g = 0, gN = dataSource.itemLists.size(); g < gN; g++) {
            List<? extends NewsItem2> group = dataSource.itemLists.get(groupIdx = g);
            // Example: with groups of sizes 3 and 4 and position 5, the first group fails (3 + 0 >
            // 5 is false) and index becomes 3; the second passes (4 + 3 > 5), so i = 2 picks the
            // third item of the second group.
            if (group.size() + index > position) {
                items = group;
                int i = position - index;
                newsItem = group.get(i);
                // Items of type 31 are replaced by their cached FeedItem from ArticleCache when
                // one exists; without a cache entry the list item is used as it is.
                if (newsItem.getType() == 31) {
                    FeedItem cachedItem = ArticleCache.getCached(context, newsItem);
                    if (cachedItem != null) {
                        newsItem = cachedItem;
                    }
                }
                break;
            }
            index += group.size();
        }

        if (newsItem != null) {
            int type = newsItem.getType();
            // Only feed and clip items get a next-item teaser. The following item is looked up by
            // indexOf within the same group and gets the same cache swap for type 31.
            if (newsItem instanceof FeedItem || newsItem instanceof ClipItem) {
                NewsItem2 nextItem = getItemAt(groupIdx, items.indexOf(newsItem) + 1);
                if (nextItem != null && nextItem.getType() == 31) {
                    FeedItem cachedItem = ArticleCache.getCached(context, nextItem);
                    if (cachedItem != null) {
                        nextItem = cachedItem;
                    }
                }
                // At the end of a group the teaser falls to the first item of the next group; past
                // the last group getItemAt returns null, which isTitleEligible rejects.
                if (nextItem == null) {
                    nextItem = getItemAt(groupIdx + 1, 0);
                }
                // Only eligible types supply the teaser title, image and feature info; the item's
                // category is used when it has no feature info.
                if (isTitleEligible(nextItem)) {
                    nextNewsTitle = nextItem.getTitle();
                    nextImage = nextItem.getImageObject();
                    nextFeatureInfo = nextItem.getFeatureInfo() != null ? nextItem.getFeatureInfo() : nextItem.getCategory();
                }
            }

            String sectionUrl;
            String sectionName;
            String sectionNameEng;
            String sectionNameEngParent;
            String newsTitle = "";

            // With a section source the page title is the section name plus a position suffix,
            // e.g. position 2 with count 10 gives "Name (3/10)". The suffix is left out only for
            // the single page at position 0 when count is 1.
            if (dataSource.getSource() != null) {
                sectionUrl = dataSource.getSource().getUid();
                sectionName = dataSource.getSource().getName();
                StringBuilder newsTitleBuilder = new StringBuilder();
                newsTitleBuilder.append(dataSource.getSource().getName());
                sectionNameEng = dataSource.getSource().getSectionNameEnglish();
                sectionNameEngParent = dataSource.getLabel();
                if (position != 0 || count != 1)
                    newsTitleBuilder.append(" (").append(position + 1).append("/").append(count).append(")");
                newsTitle = newsTitleBuilder.toString();
            } else {
                sectionName = newsTitle = sectionUrl = sectionNameEng = sectionNameEngParent = null;
            }
            // A non-empty sectionId from the constructor overrides the source uid as the section
            // url, even when the source is null.
            if (!TextUtils.isEmpty(sectionId)) sectionUrl = sectionId;
            String deetailUrl = newsItem.getLink();
            String sectionTag = getSectionTag(type);
            String newsItemPosition = "" + (position + 1);
            // getSectionTag assigns a non-empty tag to every type, so this branch is taken for
            // every item found.
            if (!TextUtils.isEmpty(sectionTag)) {
                Bundle args = new Bundle();
                args.putString("sectionUrl", deetailUrl);
                // getSectionType reports type 18 as 6; every other type passes through.
                args.putInt("sectionType", getSectionType(newsItem));
                args.putString("sectionID", sectionUrl);
                args.putString("detailID", newsItem.getUID());
                args.putString("sectionObject", null);
                args.putString("sectionName", sectionName);
                args.putString("sectionAdID", newsItem.getAdSection());
                args.putString("sectionNameEng", sectionNameEng);
                args.putString("sectionNameEngParent", sectionNameEngParent);
                args.putString("news_item_position", newsItemPosition);
                args.putString("section_name_for_ads_webviews", this.sectionName);
                args.putBoolean("ad_shown", newsItem.isAdsToBeShown());
                // A CmItem is taken only for feed items, from index 0 of their CmEntity list; for
                // other items it stays null.
                CmItem item = null;
                if (newsItem instanceof FeedItem) {
                    FeedItem feedItem = (FeedItem) newsItem;
                    item = getCmItem(feedItem, 0);
                    args.putString("web_url", feedItem.getWebUrl());
                }
                // The ad spec comes from the item's web url when ContentUrlBuilder can parse one,
                // otherwise from the constructor's default.
                args = BundleBuilder.putAdSection(args, getAdSpec(newsItem));
                String imgUrl = newsItem.getImageId();
                // An image id that does not start with "http" is replaced by the image object's
                // url when there is one; otherwise the id is passed unchanged, which may be empty
                // or null.
                if (!TextUtils.isEmpty(imgUrl)) {
                    if (!imgUrl.startsWith("http")) {
                        if (newsItem.getImageObject() != null)
                            imgUrl = newsItem.getImageObject().url;
                    }
                }
                args.putString("thumbnailUrl", imgUrl);
                if (newsTitle != null) {
                    args.putString("newsTitle", newsTitle.toString());
                }
                // The bundle returned by putEdition is the one used for every later field and for
                // the fragment creation below.
                Bundle elements = BundleBuilder.putEdition(args, publicationId);
                elements.putBoolean("advertItem", newsItem.isAdvertItem());
                // The cases follow the same type groups as getSectionTag, so each cast matches the
                // fragment class the factory builds for that tag; a different class would throw
                // ClassCastException.
                switch (type) {
                    case 3: {
                        NewsDetailWebFragment webFragment = (NewsDetailWebFragment) ScreenFragmentFactory.fromContext(context).create(sectionTag, elements);
                        webFragment.bindStoryItem(newsItem);
                        webFragment.setCmItem(item);
                        return webFragment;
                    }
                    case 4:
                    case 17:
                    case 20:
                    case 25:
                        return createVideoFragment(elements, newsItem, newsTitle, sectionNameEng, sectionTag, sectionNameEngParent);
                    case 8:
                    case 14:
                    case 16:
                        // newsTitle is null if the data source has no section, and is then stored
                        // as a null value.
                        Bundle sectionArgs = BundleBuilder.sectionArgs(dataSource.source,
                                sectionName, sectionNameEng, sectionUrl, newsItem.getType(), newsItem.getLink(), 0, false);
                        sectionArgs.putString("newsTitle", newsTitle);
                        sectionArgs.putString("news_item_position", (position + 1) + "");
                        sectionArgs.putBoolean("show_ad_gallery", false);
                        sectionArgs.putString("photopreviewsectionname", sectionNameEng);
                        sectionArgs = BundleBuilder.putEdition(sectionArgs, publicationId);
                        sectionArgs = BundleBuilder.putAdSection(sectionArgs, getAdSpec(newsItem));
                        sectionArgs.putString("section_name_for_ads_webviews", this.sectionName);
                        sectionArgs.putBoolean("isFromDetail", true);
                        sectionArgs.putBoolean("ad_shown", newsItem.isAdsToBeShown());
                        sectionArgs.putString("detail_page_title", String.valueOf(newsItem.getTitle()));
                        sectionArgs.putBoolean("advertItem", newsItem.isAdvertItem());
                        elements.putString("detailID", newsItem.getUID());
                        elements.putString("sectionAdID", newsItem.getAdSection());
                        // A feed item yields one Article built from the player config, link and
                        // title, with its gallery link; an Article item is passed as it is. Any
                        // other item returns an EmptyFragment, and the fragment created above is
                        // not returned.
                        ArrayList<Article> photos = new ArrayList<>();
                        newsDetailFrag = ScreenFragmentFactory.fromContext(context).create(sectionTag, sectionArgs);
                        if (newsItem instanceof FeedItem) {
                            FeedItem feedItem = (FeedItem) newsItem;
                            photos.add(new Article(MasterFeedManager.getPlayerConfig(context), newsItem.getLink(), newsItem.getTitle().toString()));
                            if (newsDetailFrag instanceof PhotoGalleryFragment) {
                                PhotoGalleryFragment photoFrag = (PhotoGalleryFragment) newsDetailFrag;
                                photoFrag.setItemsAndUrl(photos, feedItem.getGalleryLink());
                                photoFrag.setDetailUrl(newsItem.getUID());
                                photoFrag.setCmItem(item);
                            }
                        } else if (newsItem instanceof Article) {
                            photos.add((Article) newsItem);
                            if (newsDetailFrag instanceof PhotoGalleryFragment) {
                                PhotoGalleryFragment photoFrag = (PhotoGalleryFragment) newsDetailFrag;
                                photoFrag.setItems(photos);
                                photoFrag.setDetailUrl(newsItem.getUID());
                            }
                        } else {
                            return new EmptyFragment();
                        }
                        return newsDetailFrag;

                    case 11:
                    case 30:
                        // For these types sectionName carries the page title with its position
                        // suffix, not the bare section name.
                        elements.putBoolean("isFromDetail", true);
                        elements.putString("sectionObject", null);
                        elements.putString("sectionName", newsTitle);
                        elements.putString("sectionNameEng", sectionNameEng);
                        elements.putString("sectionNameEngParent", sectionNameEngParent);
                        newsDetailFrag = ScreenFragmentFactory.fromContext(context).create(sectionTag, elements);
                        return newsDetailFrag;
                    case 21:
                    case 22:
                        GifDetailFragment gifFragment = (GifDetailFragment) ScreenFragmentFactory.fromContext(context).create(sectionTag, elements);
                        gifFragment.setGifData(newsItem);
                        return gifFragment;
                    case 26:
                    case 27:
                        // Types 26 and 27 get only the common item bundle, with no extra binding.
                        return ScreenFragmentFactory.fromContext(context).create(sectionTag, elements);
                    default:
                        // Article pages carry the next-item teaser only when a non-empty next
                        // title was found; image and category fields are added only when present.
                        if (!TextUtils.isEmpty(nextNewsTitle)) {
                            elements.putString("nextNewsTitle", nextNewsTitle.toString());
                            if (nextImage != null)
                                elements.putString("nextNewsImage", nextImage.url);
                            if (nextFeatureInfo != null) {
                                elements.putString("nextNewsCategory", nextFeatureInfo.getTitle());
                                elements.putString("nextNewsCategoryLink", nextFeatureInfo.getDescription());
                            }
                        }
                        BaseArticleFragment articleFrag = (BaseArticleFragment) ScreenFragmentFactory
                                .fromContext(context).create(sectionTag, elements);
                        articleFrag.setCmItem(item);
                        return articleFrag;
                }
            }
            return null;
        }
        return new EmptyFragment();
    }

    /**
     * Builds the single page for a section whose source type is 4 or 5. It creates a web detail
     * fragment and binds an in-place NewsItem2 whose link is the section's default url and whose
     * title is the section name.
     */
    private Fragment createWebFragment(DetailSection dataSource) {
        String sectionTag = getSectionTag(3);
        Bundle detailArgs = new Bundle();
        final SectionItem sectionItem = dataSource.source;
        detailArgs.putString("newsTitle", sectionItem.getName());
        detailArgs.putString("sectionName", sectionItem.getName());
        detailArgs.putString("sectionNameEng", sectionItem.getSectionNameEnglish());
        detailArgs.putString("sectionNameEngParent", dataSource.getLabel());
        // The item reports type 3, shows ads, has no advert flag, and returns null or false from
        // most other getters.
        NewsItem2 newsItem = new NewsItem2() {
            @Override
            public String getLink() {
                return sectionItem.getDefaultUrl();
            }

            @Override
            public CharSequence getTitle() {
                return sectionItem.getName();
            }

            @Override
            public void prepareTitle() {

            }

            @Override
            public void finishTitle() {

            }

            @Override
            public ImageInfo getImageObject() {
                return null;
            }

            @Override
            public CharSequence getSynopsis() {
                return null;
            }

            @Override
            public String getDateLine() {
                return null;
            }

            @Override
            public String getUID() {
                return null;
            }

            @Override
            public int getType() {
                return 3;
            }

            @Override
            public String getDeepLink() {
                return null;
            }

            @Override
            public String getWebUrl() {
                return null;
            }

            @Override
            public boolean isVideo() {
                return false;
            }

            @Override
            public String getAdCode() {
                return null;
            }

            public String getThumbnailUrl() {
                return null;
            }

            @Override
            public FeatureInfo getFeatureInfo() {
                return null;
            }

            @Override
            public boolean isOverride() {
                return false;
            }

            @Override
            public String getAdSection() {
                // The ad section is derived by NewsItemUtils from this item itself.
                return NewsItemUtils.getAdSection(this);
            }

            public String getSectionAdId() {
                return null;
            }

            @Override
            public JsonModel readFrom(JsonReader reader) {
                return null;
            }

            @Override
            public boolean isAdvertItem() {
                return false;
            }

            @Override
            public boolean isAdsToBeShown() {
                return true;
            }

        };

        detailArgs = BundleBuilder.putEdition(detailArgs, publicationId);
        detailArgs.putString("section_name_for_ads_webviews", sectionName);
        BaseFragment mediaFrag = ScreenFragmentFactory.fromContext(context).create(sectionTag, detailArgs);
        // The factory result for the web tag is cast to NewsDetailWebFragment so the story item
        // can be bound; another class would throw ClassCastException.
        NewsDetailWebFragment webFragment = ((NewsDetailWebFragment) mediaFrag);
        webFragment.bindStoryItem(newsItem);
        return mediaFrag;
    }

    /**
     * Value for the "sectionType" argument. Type 18 is reported as 6, the two types that share the
     * photo story tag in getSectionTag.
     */
    private int getSectionType(NewsItem2 newsItem) {
        if (newsItem.getType() == 18) {
            return 6;
        }
        return newsItem.getType();
    }

    /**
     * Lookup by group and by index within that group; it returns null when the group index is past
     * the last group or the item index is past that group's end. Callers pass non-negative
     * indexes.
     */
    private NewsItem2 getItemAt(int groupNo, int itemNo) {
        if (groupNo <= dataSource.itemLists.size() - 1 &&
                itemNo < dataSource.itemLists.get(groupNo).size())
            return dataSource.itemLists.get(groupNo).get(itemNo);
        return null;
    }

    /**
     * Builds the single slideshow page for a section whose source type is 7 or 15. It uses the tag
     * for type 8 and the constructor's default ad spec, since there is no item to parse one from,
     * and gives a gallery fragment the section's default url as its list url.
     */
    private Fragment createSlideShowFragment(SectionItem section) {
        String sectionTag = getSectionTag(8);
        Bundle sectionArgs = BundleBuilder.sectionArgs(section, section.getName(), section.getSectionNameEnglish(),
                section.getUid(), 8, section.getDefaultUrl(), 0, false);
        sectionArgs.putString("newsTitle", section.getName());
        sectionArgs = BundleBuilder.putEdition(sectionArgs, publicationId);
        sectionArgs = BundleBuilder.putAdSection(sectionArgs, defaultAdSpec);
        sectionArgs.putBoolean("show_ad_gallery", false);
        sectionArgs.putString("section_name_for_ads_webviews", sectionName);
        sectionArgs.putBoolean("isFromDetail", true);
        BaseFragment mediaFrag = ScreenFragmentFactory.fromContext(context).create(sectionTag, sectionArgs);
        if (mediaFrag instanceof PhotoGalleryFragment) {
            ((PhotoGalleryFragment) mediaFrag).setListUrl(section.getDefaultUrl());
        }
        return mediaFrag;

    }

    /**
     * Decides which next item may supply a teaser: only types 2, 3, 5, 7, 28 and 29 qualify, and
     * null never does.
     */
    private boolean isTitleEligible(NewsItem2 newsItem) {
        if (newsItem != null) {
            int type = newsItem.getType();
            if (type == 2 || type == 3 ||
                    type == 5 || type == 7 ||
                    type == 28 ||
                    type == 29) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a video page along one of four paths: a feed item with video data items (a list
     * page), a feed item without them (a single story), a VideoStoryItem, or any other item, which
     * gets only the common arguments.
     */
    private VideoListFragment createVideoFragment(Bundle sectionArgs, NewsItem2 newsItem, String newsTitle,
                                                  String sectionNameEng, String sectionTag,
                                                  String sectionNameEngParent) {
        VideoListFragment mediaFrag;
        // The analytics path is built by ContentUtils.joinNonEmpty from "Home" and the English
        // section name.
        final String sectionNamePath = ContentUtils.joinNonEmpty("/", new String[]{"Home", sectionNameEng});
        sectionArgs.putBoolean("isFromDetail", true);
        sectionArgs.putString("sectionName", newsTitle);
        sectionArgs.putString("sectionNameEng", sectionNameEng);
        sectionArgs.putString("sectionNameEngParent", sectionNameEngParent);
        sectionArgs.putString("appGaPath", sectionNamePath);
        sectionArgs.putString("video_screen_path", ContentUrlBuilder.buildUrlForContent(newsItem));
        sectionArgs.putString("args_key_widget_type", "");

        if (newsItem instanceof FeedItem) {
            FeedItem feedItem = (FeedItem) newsItem;
            ItemList item = feedItem.getVideoDataItems();
            SectionItem sectionItem = feedItem.getVideoData();
            if (item != null) {
                // CTN video lists use the fixed "ctn_video_fragment" tag in place of the tag from
                // getSectionTag.
                if (item.isCtnVideo()) {
                    mediaFrag = (VideoListFragment) ScreenFragmentFactory.fromContext(context).create("ctn_video_fragment", sectionArgs);
                } else {
                    mediaFrag = (VideoListFragment) ScreenFragmentFactory.fromContext(context).create(sectionTag, sectionArgs);
                }
                mediaFrag.setSectionData(feedItem.getVideoDataItems());
                // The item list status serves as the clicked index. It selects the CmItem, with
                // negatives read as 0 by getCmItem, and becomes video_item_clicked unless
                // skipVideoClick is set, in which case 0 is used once and the flag is cleared. A
                // status of 0 also sets ctn_see_all_clicked.
                int playItemClicked = feedItem.getVideoDataItems().getStatus();
                CmItem cmItem = getCmItem(feedItem, playItemClicked);
                if (cmItem != null) {
                    mediaFrag.setCmItem(cmItem);
                }
                int videoItemClicked = 0;
                if (skipVideoClick) {
                    skipVideoClick = false;
                } else {
                    videoItemClicked = playItemClicked;
                }
                sectionArgs.putInt("video_item_clicked", videoItemClicked);
                if (playItemClicked == 0) {
                    sectionArgs.putBoolean("ctn_see_all_clicked", true);
                }
                sectionArgs.putBoolean("video_perpetual_state", true);
            } else {
                // Without an item list, a VideoStoryItem is built from the feed item's fields,
                // stored in FloatingArgs, and its identifier is put under floatingArgsIdentifier
                // before the fragment is created.
                VideoStoryItem videoStoryItem = new VideoStoryItem();
                videoStoryItem.setTitle(newsItem.getTitle());
                videoStoryItem.setSynopsis(newsItem.getSynopsis());
                videoStoryItem.setUid(newsItem.getUID());
                videoStoryItem.setPageId(newsItem.getLink());
                videoStoryItem.setRequest(newsItem.getImageObject());
                videoStoryItem.setCategoryKey(newsItem.getImageId());
                videoStoryItem.setYoutubeId(((FeedItem) newsItem).getYoutubeId());
                videoStoryItem.setDomain(feedItem.getDomain());
                videoStoryItem.setPublishUrl(feedItem.getPublisher());
                videoStoryItem.setAdsEnabled(feedItem.isAdsToBeShown());
                videoStoryItem.setEventId(feedItem.getEid());
                videoStoryItem.setWebUrl(feedItem.getWebUrl());
                videoStoryItem.setType(newsItem.getType());
                int identifier = FloatingArgs.store(videoStoryItem);
                sectionArgs.putInt("floatingArgsIdentifier", identifier);
                mediaFrag = (VideoListFragment) ScreenFragmentFactory.fromContext(context).create(sectionTag, sectionArgs);
                mediaFrag.setVideoStoryItem(videoStoryItem);
                sectionArgs.putInt("video_item_clicked", 0);
            }
            // The section url is picked in order: the video data section's default url, the feed's
            // video list, then the master feed's default video url; if all are empty, no
            // sectionUrl is set.
            if (sectionItem != null) {
                sectionArgs.putString("sectionUrl", sectionItem.getDefaultUrl());
            } else if (!TextUtils.isEmpty(feedItem.getVideoList())) {
                sectionArgs.putString("sectionUrl", feedItem.getVideoList());
            } else if (this.context != null) {
                String newSectionId = MasterFeedManager.getFeedState(this.context).getDefaultVideoUrl();
                if (!TextUtils.isEmpty(newSectionId)) {
                    sectionArgs.putString("sectionUrl", newSectionId);
                }
            }
        } else if (newsItem instanceof VideoStoryItem) {
            VideoStoryItem videoStoryItem = (VideoStoryItem) newsItem;
            // Video story items are stored in FloatingArgs as they are, and their own video list
            // is tried before the master feed default.
            int identifier = FloatingArgs.store(videoStoryItem);
            if (!TextUtils.isEmpty(videoStoryItem.getVideoList())) {
                sectionArgs.putString("sectionUrl", videoStoryItem.getVideoList());
            } else if (this.context != null) {
                String newSectionId = MasterFeedManager.getFeedState(this.context).getDefaultVideoUrl();
                if (!TextUtils.isEmpty(newSectionId)) {
                    sectionArgs.putString("sectionUrl", newSectionId);
                }
            }
            sectionArgs.putInt("floatingArgsIdentifier", identifier);
            mediaFrag = (VideoListFragment) ScreenFragmentFactory.fromContext(context).create(sectionTag, sectionArgs);
            mediaFrag.setVideoStoryItem(videoStoryItem);
            sectionArgs.putInt("video_item_clicked", 0);
        } else {
            mediaFrag = (VideoListFragment) ScreenFragmentFactory.fromContext(context).create(sectionTag, sectionArgs);
        }
        return mediaFrag;
    }

    /**
     * Prefers an ad spec parsed from the item's web url, and falls back to the default given to
     * the constructor.
     */
    private AdItem getAdSpec(NewsItem2 newsItem) {
        AdItem spec = ContentUrlBuilder.parseItemFromUri(newsItem.getWebUrl());
        if (spec != null)
            return spec;
        return defaultAdSpec;
    }

    /**
     * Returns the CmItem at the index in the feed item's CmEntity list, reading a negative index
     * as 0. It returns null when there is no entity or list, when the index is past the end, or
     * when that entry is null; e.g. a list of 2 with index 3 gives null.
     */
    private CmItem getCmItem(FeedItem item, int index) {
        if (index < 0)
            index = 0;
        CmItem dataItem = null;
        CmEntity cmEntity = item.getCmEntity();
        if (cmEntity != null && cmEntity.getCmItems() != null) {
            List<CmItem> cmItems = cmEntity.getCmItems();
            if (cmItems.size() > index && cmItems.get(index) != null) {
                dataItem = cmItems.get(index);
            }
        }
        return dataItem;
    }

    /**
     * Maps an item type to the ScreenFragmentFactory tag; every branch assigns a literal, and any
     * unlisted type gets "detail news text".
     */
    private String getSectionTag(int type) {
        String screenTag;
        switch (type) {
            case 3:
                screenTag = "detail news web";
                break;
            case 4:
            case 17:
            case 20:
            case 25:
                screenTag = "collapsingVideo";
                break;
            case 6:
            case 18:
                screenTag = "detail news photo story";
                break;
            case 7:
                screenTag = "detail movie review";
                break;
            case 8:
            case 14:
            case 16:
                screenTag = "slide_show_fragment";
                break;
            case 11:
                screenTag = "liveblog";
                break;
            case 21:
            case 22:
                screenTag = "gif_detail";
                break;
            case 26:
                screenTag = "full_size_article_ad";
                break;
            case 27:
                screenTag = "full_size_photo_ad";
                break;
            case 28:
                screenTag = "detailPhotoFeature";
                break;
            case 29:
                screenTag = "detailRecipe";
                break;
            case 30:
                screenTag = "detailDeals";
                break;
            default:
                screenTag = "detail news text";
        }
        return screenTag;
    }

    /**
     * Public flat-position lookup using the same walk as createFragmentAt but without the cache
     * swap; it returns null when itemLists is null or the position is past every group.
     */
    public Object getItemAt(int position) {
        Object item = null;
        if (dataSource.itemLists != null) {
            int index = 0;
            for (List<? extends NewsItem2> group : dataSource.itemLists) {
                if (group.size() + index > position) {
                    item = group.get(position - index);
                    break;
                }
                index += group.size();
            }
        }
        return item;
    }

    /**
     * Makes the next getItem call show the loader screen again, and makes getCount recount the pages.
     */
    public void resetState() {
        this.loaded = false;
        count = 0;
    }

    /**
     * The listener is called from onSectionLoaded without a null check.
     */
    public void setListener(DetailPagerAdapter.SectionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Read and cleared by the next video page built for a feed item with video data items.
     */
    public void setSkipVideoClick(boolean b) {
        this.skipVideoClick = b;
    }

    /**
     * The source and its itemLists drive getCount, getItem and onSectionLoaded.
     */
    public void setDataSource(DetailSection dataSource) {
        this.dataSource = dataSource;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    /**
     * Receives a loaded feed and cast it to FeedResponse; any other type throws
     * ClassCastException. Null items and the listed types are dropped, and the rest are appended
     * as a new last group, so existing flat positions keep their items. The cached count is not
     * cleared here.
     */
    @Override
    public void onSectionLoaded(PerpetualSectionFragment f, Object data) {
        FeedResponse response = (FeedResponse) data;
        if (dataSource.itemLists == null) {
            // The group list is created on the first load, so later loads only append.
            dataSource.itemLists = new LinkedList<>();
        }

        ArrayList<NewsItem2> items = new ArrayList<>();
        for (NewsItem2 item : response.getFeedItems()) {
            if (item == null) continue;
            switch (item.getType()) {
                case 1:
                case 15:
                case 23:
                case 31:
                case 32:
                case 34:
                case 35:
                case 36:
                case 37:
                    continue;
                default:
                    items.add(item);
            }
        }
        dataSource.itemLists.add((List) items);
        // The loaded flag makes getItem stop building item pages, so the adapter must be reset with
        // resetState before the new groups can be shown.
        loaded = true;
        // The listener is told after the group is stored and the flag set, so it already sees the
        // new group.
        listener.onSectionChanged(this, f);
    }

    @Override
    public int getCount() {
        // The count is cached and recomputed only while it is zero; notifyDataSetChanged clears it. If no groups
        // exist yet, the count is 1, for the single loader or section page.
        if (count == 0 && dataSource != null && dataSource.itemLists != null) {
            // The total is the sum of all group sizes, e.g. groups of 3 and 4 give 7 pages.
            for (List<? extends NewsItem2> group : dataSource.itemLists) {
                count += group.size();
            }
        }
        // An empty but non-null itemLists leaves the count at 0.
        if (count == 0 && dataSource != null && dataSource.itemLists == null) {
            count = 1;
        }

        return count;
    }

    /**
     * Clears the cached count before the base class notifies observers, so any getCount made
     * during that notification recounts the groups.
     */
    @Override
    public void notifyDataSetChanged() {
        count = 0;
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Item pages are built only when groups exist and the loaded flag is clear. Otherwise the
        // page depends on the section type: 4 and 5 give a web page, 7 and 15 give a slideshow,
        // and anything else gives a PerpetualSectionFragment that loads the feed and calls back
        // onSectionLoaded.
        if (dataSource.itemLists != null && dataSource.itemLists.size() != 0 && !loaded) {
            return createFragmentAt(position);
        } else {
            // Section-level pages read dataSource.source, which must be set in this case.
            int type = dataSource.source.getType();
            if (type != 4 && type != 5) {
                if (type != 7 && type != 15) {
                    // The loader fragment gets the edition, section name as title, default url and
                    // type, and reports its result to this adapter through onSectionLoaded.
                    PerpetualSectionFragment f = new PerpetualSectionFragment();
                    Bundle extras = new Bundle();
                    BundleBuilder.putEdition(extras, publicationId);
                    extras.putString("newsTitle", dataSource.source.getName());
                    extras.putString("url", dataSource.source.getDefaultUrl());
                    extras.putInt("type", dataSource.source.getType());
                    f.setArguments(extras);
                    f.setOnSectionLoadedListener(this);
                    return f;
                } else {
                    return createSlideShowFragment(dataSource.source);
                }
            } else {
                return createWebFragment(dataSource);
            }
        }
    }

}
