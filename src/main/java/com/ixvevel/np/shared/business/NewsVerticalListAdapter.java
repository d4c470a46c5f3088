/*
 * Adapts a list of FeedItem objects into a vertical RecyclerView feed and gives each item one of
 * several row layouts. resolveViewType picks a layout resource id from the item's big-show flag,
 * numeric type and Colombia entity, and that id is the view type. createOtherHolder builds the
 * matching holder class, and bindOtherItem sends each holder to a bind method by its class. Some
 * rows load their own data after binding: world-cup rows fetch a SportsFeed, and media-wire rows
 * fetch an article and then request a rebind. Adapter-wide state set by the setters (auto-play,
 * highlight, section title, fragment manager) is read later by binding and click handling.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ixvevel.np.recycler.OnRecyclerItemClickListener;

import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.colombia.android.service.CmItem;
import com.ixvevel.colombia.android.service.ContentView;
import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.widget.RatioControlledRelativeLayout;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.ItemListModel;
import com.ixvevel.np.data.model.feed.ItemList;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.data.model.home.SportsFeed;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.binding.NewsVideoVerticalItemsBinding;
import com.ixvevel.np.shared.trending.InlineVideoWidget;
import com.ixvevel.np.shared.trending.PagerWidget;
import com.ixvevel.np.shared.trending.TrendingGalleryWidget;
import com.ixvevel.np.shared.cache.ArticleCache;
import com.ixvevel.np.shared.feed.cards.CmSeeMoreAdapter;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.ShareContent;
import com.ixvevel.np.shared.utils.ShareHelper;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;
import com.ixvevel.np.shared.worldcup.WorldCupAdapter;

import app.article.parser.ContentUtils;
import app.request.JsonBodyModelRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows not handled here fall through to FeedItemAdapter's resolveViewType and default holder. The
 * layout passed to super is the base layout for plain news rows.
 */
public class NewsVerticalListAdapter extends FeedItemAdapter<FeedItem> {

    //region View types
    private static final int PHOTO_VERTICAL_LAYOUT = R.layout.item_news_photo_vertical_list;
    /**
     * Resolved for type 17 items without a Colombia entity, yet built as a PhotoWidgetHolder over
     * a NewsVideoVerticalItemsBinding.
     */
    private static final int VIDEO_VERTICAL_LAYOUT = R.layout.item_news_video_vertical_items;
    private static final int MINITV_LAYOUT = R.layout.language_item_video_vertical_list_minitv;
    private static final int TRENDING_WIDGET_LAYOUT = R.layout.item_trending_news_widget;
    private static final int PHOTO_WIDGET_LAYOUT = R.layout.item_photo_news_widget;
    private static final int FULL_WIDTH_LAYOUT = R.layout.item_news_full_width;
    private static final int WORLDCUP_POINTS_LAYOUT = R.layout.woldcup_points_layout;
    private static final int CTN_VERTICAL_LAYOUT = R.layout.ctn_item_news_vertical_list;
    private static final int CTN_PHOTO_VERTICAL_LAYOUT = R.layout.ctn_item_news_photo_vertical_list;
    private static final int CTN_VIDEO_LISTING_LAYOUT = R.layout.item_news_ctn_video_listing;
    private static final int MEDIAWIRE_LAYOUT = R.layout.item_news_mediawire;

    //endregion
    private boolean autoPlay;
    /**
     * Adapter position whose border applyHighlight hides. It is -1 when the list is null or empty,
     * which matches no position.
     */
    private int lastItemIndex = -1;
    /**
     * When true, applyHighlight makes the border at lastItemIndex invisible. When false, every
     * border stays visible.
     */
    private boolean highlightSelected;
    /**
     * Used as the video carousel header text. bindVideoCarousel falls back to "Videos" when it is
     * empty.
     */
    private String sectionTitle;
    /**
     * Handed to PagerWidget.newViewHolder, so setSectionAndFragment must run before any pager row
     * is created or the holder gets null.
     */
    private FragmentManager fragmentManager;

    public NewsVerticalListAdapter(PublicationId publicationId) {
        super(R.layout.item_news_vertical_list_new, publicationId);
    }

    /**
     * Holds a horizontal points list and its header. worldCupAdapter stays null until the
     * SportsFeed request for this holder succeeds, and bindCtnList uses that null to decide
     * whether to fetch.
     */
    private class WorldCupHolder extends SingleTypeAdapter.ItemHolder {

        private final View topLayout;
        private final LanguageFontTextView titleView;
        private final RecyclerView pointsRecycler;
        private NetworkRecyclerAdapter worldCupAdapter;

        WorldCupHolder(int type, Context ctx, ViewGroup parent) {
            super(type, ctx, parent);
            topLayout = findView(R.id.topLayout);
            titleView = (LanguageFontTextView) findView(R.id.title);
            titleView.setLanguage(publicationId.languageId);
            pointsRecycler = (RecyclerView) findView(R.id.worldcup_points_rv);
        }
    }

    /**
     * Horizontal carousel row for type 17 items that carry a Colombia entity. Its getContentView
     * returns null, so bindCmItem never commits a CmItem for this row.
     */
    private class VideoWidgetHolder extends SingleTypeAdapter.ItemHolder implements ContentViewProvider {

        private final LanguageFontTextView titleView;
        private final LanguageFontTextView moreTextView;
        private final RecyclerView recyclerView;
        /**
         * Created once per holder in setupRecycler. bindVideoCarousel only calls replaceAll on it,
         * so recycling a holder reuses the same adapter and layout manager.
         */
        private CmSeeMoreAdapter videoAdapter;

        VideoWidgetHolder(int viewType, Context ctx, ViewGroup parent) {
            super(viewType, ctx, parent);
            titleView = (LanguageFontTextView) findView(R.id.title);
            titleView.setLanguage(publicationId.languageId);
            moreTextView = (LanguageFontTextView) findView(R.id.moreText);
            moreTextView.setLanguage(publicationId.languageId);
            recyclerView = (RecyclerView) findView(R.id.recyclerView);
            setupRecycler();
        }

        /**
         * Called from the constructor, after recyclerView is found. It must run before any bind,
         * because bindVideoCarousel assumes videoAdapter is set.
         */
        private void setupRecycler() {
            videoAdapter = new CmSeeMoreAdapter(R.layout.item_news_ctn_video_list_item, publicationId);
            // Caps the carousel at four cards. This matches the upper bound selectItemIndex
            // applies to click indices.
            videoAdapter.setMaxItems(4);
            videoAdapter.setRequestQueue(getRequestQueue());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(videoAdapter);
        }

        /**
         * Hiding alone would still leave the row's space in the list, so the height also drops to
         * 0. Showing restores WRAP_CONTENT so the row measures to its content again.
         */
        void setVisible(boolean visible) {
            getItemView().setVisibility(visible ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams lp = getItemView().getLayoutParams();
            lp.height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            getItemView().setLayoutParams(lp);
        }

        @Override
        public ContentView getContentView() {
            return null;
        }
    }

    /**
     * Four-tile grid with a header, built from view binding rather than findView. Rows are hidden
     * by collapse and shown again by bindPhotoWidget, which resets the root to VISIBLE and
     * WRAP_CONTENT.
     */
    private static class PhotoWidgetHolder extends SingleTypeAdapter.ItemHolder {

        /**
         * Each tile's image keeps a height of 0.6 times its width, and every text view gets the
         * publication's language once at creation rather than on each bind.
         */
        protected PhotoWidgetHolder(NewsVideoVerticalItemsBinding binding, PublicationId publicationId) {
            super(binding);
            binding.item1.imageViewBinding.getRoot().setHeightRatio(0.6f);
            binding.item2.imageViewBinding.getRoot().setHeightRatio(0.6f);
            binding.item3.imageViewBinding.getRoot().setHeightRatio(0.6f);
            binding.item4.imageViewBinding.getRoot().setHeightRatio(0.6f);
            binding.title.setLanguage(publicationId.languageId);
            binding.moreText.setLanguage(publicationId.languageId);
            binding.item1.title.setLanguage(publicationId.languageId);
            binding.item2.title.setLanguage(publicationId.languageId);
            binding.item3.title.setLanguage(publicationId.languageId);
            binding.item4.title.setLanguage(publicationId.languageId);
        }

        /**
         * Casts the stored binding back to NewsVideoVerticalItemsBinding. This is valid only
         * because the constructor always receives that binding type.
         */
        public NewsVideoVerticalItemsBinding getBinding4() {
            return (NewsVideoVerticalItemsBinding) super.getBinding();
        }

        /**
         * Used when widget data is missing or binding throws. Setting the height to 0 as well as
         * GONE keeps the recycled row from holding empty space until a later bind restores it.
         */
        public void collapse() {
            View v = getItemView();
            v.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = 0;
            v.setLayoutParams(lp);
        }
    }

    /**
     * Plain news row wrapped in parentView. bindMediaWire keeps parentView hidden until the
     * article behind the item is available from ArticleCache.
     */
    public static class MediaWireHolder extends NewsItemHolder {

        public final View parentView;

        protected MediaWireHolder(int viewType, Context ctx, ViewGroup parent) {
            super(viewType, ctx, parent);
            parentView = findView(R.id.parentView);
        }
    }

    /**
     * News row whose root is a Colombia ContentView. bindCmItem binds it like a normal news item
     * and then commits the first CmItem to ctnParentView.
     */
    public static class CtnNewsHolder extends NewsItemHolder implements ContentViewProvider {

        public final ContentView ctnParentView;

        protected CtnNewsHolder(int viewType, Context ctx, ViewGroup parent) {
            super(viewType, ctx, parent);
            ctnParentView = (ContentView) findView(R.id.ctn_parent_view);
        }

        /**
         * This non-null return is what lets bindCmItem call commitItem for this row.
         */
        @Override
        public ContentView getContentView() {
            return ctnParentView;
        }
    }

    /**
     * Base holder for text-and-image news rows. MediaWireHolder, CtnNewsHolder and
     * VideoVerticalHolder extend it, and bindNewsItem fills all of these fields.
     */
    public static class NewsItemHolder extends SingleTypeAdapter.ItemHolder {

        public final ManagerControlledDownloadImageView imageView;
        public final LanguageFontTextView titleView;
        public final ImageView iconIndicator;
        public final ImageView smileyIcon;
        public final LanguageFontTextView jokesRating;
        public final View newsTypeIcon;
        public final View borderView;
        public final LanguageFontTextView navigationText;
        public final LanguageFontTextView categoryText;
        /**
         * Shown or hidden together with newsTypeIcon by bindCategory, depending on whether the
         * item has news text.
         */
        private final LanguageFontTextView typeText;

        protected NewsItemHolder(int viewType, Context ctx, ViewGroup parent) {
            super(viewType, ctx, parent);
            imageView = (ManagerControlledDownloadImageView) findView(R.id.imageView);
            titleView = (LanguageFontTextView) findView(R.id.title);
            iconIndicator = (ImageView) findView(R.id.iconIndicator);
            smileyIcon = (ImageView) findView(R.id.smiley_icon);
            jokesRating = (LanguageFontTextView) findView(R.id.jokes_rating);
            typeText = (LanguageFontTextView) findView(R.id.tv_news_item_type);
            newsTypeIcon = findView(R.id.newsTypeIcon);
            categoryText = (LanguageFontTextView) findView(R.id.categoryText);
            navigationText = (LanguageFontTextView) findView(R.id.navigationText);
            borderView = findView(R.id.borderView);
        }
    }

    /**
     * Three-image row for type 16 and 18 items with a Colombia entity. bindCmItem binds its images
     * through bindMultiImage and then commits the CmItem.
     */
    private static class CtnMultiImageHolder extends MultiImageHolder implements ContentViewProvider {

        private final ContentView ctnParentView;

        protected CtnMultiImageHolder(int viewType, Context context, ViewGroup parent) {
            super(viewType, context, parent);
            ctnParentView = (ContentView) findView(R.id.ctn_parent_view);
        }

        @Override
        public ContentView getContentView() {
            return ctnParentView;
        }
    }

    /**
     * Row with a title and exactly three images. bindMultiImage walks imageViews by index, so the
     * list order imageView1, imageView2, imageView3 decides which data slot each view shows.
     */
    private static class MultiImageHolder extends SingleTypeAdapter.ItemHolder {
        private final ArrayList<ManagerControlledDownloadImageView> imageViews = new ArrayList<>();
        private final LanguageFontTextView titleView;

        MultiImageHolder(int type, Context ctx, ViewGroup parent) {
            super(type, ctx, parent);
            titleView = (LanguageFontTextView) findView(R.id.title);
            ManagerControlledDownloadImageView iv1 = (ManagerControlledDownloadImageView) findView(R.id.imageView1);
            ManagerControlledDownloadImageView iv2 = (ManagerControlledDownloadImageView) findView(R.id.imageView2);
            ManagerControlledDownloadImageView iv3 = (ManagerControlledDownloadImageView) findView(R.id.imageView3);
            // Each image is given a height of three quarters of its width.
            iv1.setHeightRatio(0.75f);
            iv2.setHeightRatio(0.75f);
            iv3.setHeightRatio(0.75f);
            // Clearing before adding keeps the list at exactly three entries.
            imageViews.clear();
            imageViews.add(iv1);
            imageViews.add(iv2);
            imageViews.add(iv3);
        }

        /**
         * Valid indices are 0 to 2. Anything else throws from ArrayList.get.
         */
        ManagerControlledDownloadImageView getImageView(int i) {
            return imageViews.get(i);
        }
    }

    /**
     * Maps each layout id from resolveViewType to its holder. Ids with no branch get a bare
     * ItemHolder, which bindOtherItem leaves untouched.
     */
    @Override
    public SingleTypeAdapter.ItemHolder createOtherHolder(Context ctx, ViewGroup parent, int type, int subType) {
        // Big-show rows reuse the news row views with a 0.6 height ratio. The true flag makes
        // computeOffsets zero all offsets except the bottom one.
        if (type == FULL_WIDTH_LAYOUT) {
            return new VideoVerticalHolder(type, ctx, parent, true);
        } else if (type == PHOTO_VERTICAL_LAYOUT) {
            return new MultiImageHolder(type, ctx, parent);
        } else if (type == CTN_PHOTO_VERTICAL_LAYOUT) {
            return new CtnMultiImageHolder(type, ctx, parent);
        } else if (type == CTN_VIDEO_LISTING_LAYOUT) {
            return new VideoWidgetHolder(type, ctx, parent);
        } else if (type == InlineVideoWidget.LAYOUT_ID) {
            // The widget builds its own holder and receives the request queue and ad callback
            // needed to bind and show ads inside it.
            return InlineVideoWidget.newViewHolder(ctx, parent, publicationId, getRequestQueue(), getAdCallback());
        } else if (type == VIDEO_VERTICAL_LAYOUT) {
            // The binding is inflated against the RecyclerView without attaching, so its layout
            // params exist before collapse or the WRAP_CONTENT reset touches them.
            NewsVideoVerticalItemsBinding binding = NewsVideoVerticalItemsBinding.inflate(LayoutInflater.from(ctx), parent, false);
            return new PhotoWidgetHolder(binding, publicationId);
        } else if (type == MEDIAWIRE_LAYOUT) {
            return new MediaWireHolder(type, ctx, parent);
        } else if (type == getDefaultViewType()) {
            return new NewsItemHolder(type, ctx, parent);
        } else if (type == CTN_VERTICAL_LAYOUT) {
            return new CtnNewsHolder(type, ctx, parent);
        } else if (type == MINITV_LAYOUT) {
            return new VideoItemHolder(type, ctx, parent);
        } else if (type == PagerWidget.LAYOUT_ID) {
            return PagerWidget.newViewHolder(type, ctx, parent, publicationId, fragmentManager);
        } else if (type == TRENDING_WIDGET_LAYOUT) {
            // Trending and photo widget rows share one holder. bindSocialActions tells them apart
            // by passing whether the item type is 39.
            return TrendingGalleryWidget.createHolder(ctx, parent, publicationId.languageId);
        } else if (type == PHOTO_WIDGET_LAYOUT) {
            return TrendingGalleryWidget.createHolder(ctx, parent, publicationId.languageId);
        } else if (type == WORLDCUP_POINTS_LAYOUT) {
            return new WorldCupHolder(type, ctx, parent);
        }
        return new SingleTypeAdapter.ItemHolder(type, ctx, parent);
    }

    /**
     * Wires the ad controller into the base adapter and stores the title and fragment manager.
     * Call it before rows are created, because pager holders take the fragment manager at creation
     * time.
     */
    public void setSectionAndFragment(AdController adController, String sectionTitle, FragmentManager fragmentManager, String adPrefix) {
        super.attachAds(adController, adPrefix);
        this.sectionTitle = sectionTitle;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Read on each click in selectItemIndex and copied into the clicked ItemList, except for
     * header clicks, which always store false.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Takes effect on the next bind of each row, since applyHighlight reads it at bind time.
     */
    public void setHighlightSelected(boolean highlight) {
        this.highlightSelected = highlight;
    }

    /**
     * Row for type 25 items, with an image, a title and a caption that bindMiniTv hides when the
     * item has no widget text.
     */
    private static class VideoItemHolder extends SingleTypeAdapter.ItemHolder {

        public final ManagerControlledDownloadImageView imageView;
        public final LanguageFontTextView titleView;
        public final View videoIconIndicator;
        public final LanguageFontTextView captionView;

        protected VideoItemHolder(int viewType, Context ctx, ViewGroup parent) {
            super(viewType, ctx, parent);
            imageView = (ManagerControlledDownloadImageView) findView(R.id.imageView);
            titleView = (LanguageFontTextView) findView(R.id.title);
            videoIconIndicator = findView(R.id.videoIconIndicator);
            captionView = (LanguageFontTextView) findView(R.id.tv_caption);
        }
    }

    /**
     * Full-width variant of the news row used for big-show items. bindVideoItem fills its video
     * length strip and three-dot button.
     */
    private static class VideoVerticalHolder extends NewsItemHolder {

        private final View threeDotIcon;
        private final View videoDataView;
        private final LanguageFontTextView videoLength;
        private final boolean removeBottomSpacing;

        VideoVerticalHolder(int viewType, Context context, ViewGroup parent, boolean removeBottomSpacing) {
            super(viewType, context, parent);
            RatioControlledRelativeLayout parentView = (RatioControlledRelativeLayout) findView(R.id.parentView);
            threeDotIcon = findView(R.id.threeDotIcon);
            videoDataView = findView(R.id.videoDataView);
            videoLength = (LanguageFontTextView) findView(R.id.videoLength);
            // The image and its container both get a 0.6 height ratio, so a 1000 px wide row is
            // 600 px tall.
            imageView.setHeightRatio(0.6f);
            parentView.setHeightRatio(0.6f);
            this.removeBottomSpacing = removeBottomSpacing;
        }

        /**
         * Takes the base offsets first, so the bottom value it keeps comes from FeedItemAdapter's
         * spacing rule.
         */
        @Override
        public void computeOffsets(Rect outRect, RecyclerView.LayoutManager manager, int pos, int count) {
            super.computeOffsets(outRect, manager, pos, count);
            if (removeBottomSpacing) {
                // Left, top and right offsets are forced to 0, and only the bottom offset from
                // super remains.
                outRect.set(0, 0, 0, outRect.bottom);
            }
        }
    }

    /**
     * The placeholder is set after loadImage is started, and the indicator icon is chosen by
     * WidgetDrawables from the item itself.
     */
    private void bindImages(ManagerControlledDownloadImageView imageView, ImageView indicatorImage, FeedItem item) {
        imageView.loadImage(item.getImageObject(), getRequestQueue().getImageLoader());
        imageView.setdefaultImage(WidgetDrawables.getImagePlaceholderIcon(imageView.getContext()));
        WidgetDrawables.setIndicatorIcon(indicatorImage, item);
    }

    /**
     * Returns the base adapter's view type, which createOtherHolder compares against to build
     * NewsItemHolder.
     */
    private int getDefaultViewType() {
        return getViewType();
    }

    /**
     * Decides the row layout in a fixed order: big-show first, then the numeric type switch, then
     * the Colombia entity check, then the base class.
     */
    @Override
    protected int resolveViewType(int position, FeedItem item) {
        // A big-show item uses the full-width row, unless it sits at position 0 while
        // AdViewHelper.headerItemDisabled is true. In that case it continues to the type checks
        // below.
        if (item.isBigShow()) {
            if (position != 0 || !AdViewHelper.headerItemDisabled) {
                return FULL_WIDTH_LAYOUT;
            }
        }
        // Any type not listed in the switch falls through to the Colombia check and then to the
        // base class.
        int type = item.getType();
        switch (type) {
            case 25:
                return MINITV_LAYOUT;
            case 17:
                // The same type gives two layouts. An item with a CmEntity gets the carousel row,
                // which bindCmItem handles, and an item without one gets the grid row.
                return item.getCmEntity() == null ? VIDEO_VERTICAL_LAYOUT : CTN_VIDEO_LISTING_LAYOUT;
            case 16:
            case 18:
                // Types 16 and 18 share the three-image row, and the entity decides between the
                // plain holder and the CTN holder.
                return item.getCmEntity() == null ? PHOTO_VERTICAL_LAYOUT : CTN_PHOTO_VERTICAL_LAYOUT;
            case 38:
                return TRENDING_WIDGET_LAYOUT;
            case 39:
                return PHOTO_WIDGET_LAYOUT;
            case 40:
                return WORLDCUP_POINTS_LAYOUT;
            case 4:
                return getDefaultViewType();
            case 31:
                return MEDIAWIRE_LAYOUT;
            case 34:
                return InlineVideoWidget.LAYOUT_ID;
            case 35:
                return PagerWidget.LAYOUT_ID;
        }
        // Items carrying a Colombia entity use the CTN layout
        if (item.getCmEntity() != null
                && type != 1
                && !item.isOverride()
                && type != 23) {
            return CTN_VERTICAL_LAYOUT;
        }
        // Items without an entity, override items, and types 1 and 23 get whatever the base class
        // resolves.
        return super.resolveViewType(position, item);
    }

    /**
     * Each row occupies the full span, so in a grid every item takes a whole line.
     */
    @Override
    protected int computeSpanSize(int position, int span) {
        return span;
    }

    @Override
    public int computeItemCount() {
        return super.computeItemCount();
    }

    @Override
    public void replaceAll(List<? extends FeedItem> items) {
        // Remember the last shown position so its border can be hidden
        if (items != null && items.size() > 0) {
            // Counts from the item limit when one is set, and otherwise from the list size. For
            // example, a limit of 5 with 10 items gives lastItemIndex 4, and a limit of 0 with 3
            // items gives 2.
            int length = getItemLimit();
            if (length <= 0) {
                length = items.size();
            }
            // Turns a count into a zero-based position, so the last of 3 rows is position 2.
            --length;
            lastItemIndex = length;
        } else {
            lastItemIndex = -1;
        }
        // lastItemIndex is set before super.replaceAll, so the binds that follow already see the
        // new value.
        super.replaceAll(items);
    }

    /**
     * Routes each holder to its binder by class, and the order of the checks matters. Subclasses
     * are tested before their parents: VideoVerticalHolder and MediaWireHolder come before
     * NewsItemHolder, and the ContentViewProvider check comes before MultiImageHolder and
     * NewsItemHolder so that CTN holders reach bindCmItem.
     */
    @Override
    public void bindOtherItem(SingleTypeAdapter.ItemHolder holder, int position, FeedItem item) {
        if (holder instanceof VideoVerticalHolder) {
            bindVideoItem(item, (VideoVerticalHolder) holder, position);
        } else if (holder instanceof ContentViewProvider) {
            bindCmItem((ContentViewProvider) holder, item, position);
        } else if (holder instanceof MultiImageHolder) {
            bindMultiImage((MultiImageHolder) holder, item);
        } else if (holder instanceof InlineVideoWidget.InlineVideoViewHolder) {
            // Passes the item's SectionItem and the base class's sectionName, so the widget binds
            // from the feed entry rather than from separate data.
            InlineVideoWidget.bindVideoSection((InlineVideoWidget.InlineVideoViewHolder) holder, publicationId, item.getVideoData(), getRequestQueue(), sectionName);
        } else if (holder instanceof PhotoWidgetHolder) {
            bindPhotoWidget((PhotoWidgetHolder) holder, item);
        } else if (holder instanceof MediaWireHolder) {
            bindMediaWire((MediaWireHolder) holder, item, position);
        } else if (holder instanceof NewsItemHolder) {
            bindNewsItem((NewsItemHolder) holder, item, position);
        } else if (holder instanceof VideoItemHolder) {
            bindMiniTv((VideoItemHolder) holder, item);
        } else if (holder instanceof PagerWidget.PagerViewHolder) {
            // The pager loads its own content, and only when it has none yet, so binding the same
            // row again does not start a new load.
            PagerWidget.loadIfEmpty((PagerWidget.PagerViewHolder) holder);
        } else if (holder instanceof TrendingGalleryWidget.HeaderViewHolder) {
            bindSocialActions((TrendingGalleryWidget.HeaderViewHolder<?>) holder, item);
        } else if (holder instanceof WorldCupHolder) {
            bindCtnList((WorldCupHolder) holder, item);
        }
    }

    /**
     * Keeps the header hidden until data is ready. The first bind of a holder starts a SportsFeed
     * request to the item's link, and later binds only refresh the adapter the request created.
     */
    private void bindCtnList(WorldCupHolder holder, FeedItem feedItem) {
        holder.topLayout.setVisibility(View.GONE);
        if (holder.worldCupAdapter == null) {
            loadCtnAd(holder, feedItem.getLink(), feedItem.getTitle());
        } else {
            holder.worldCupAdapter.notifyDataSetChanged();
            holder.topLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delegates to the widget using the item's SectionItem for name, URLs and deep link. The last
     * argument is true only for type 39, the type mapped to PHOTO_WIDGET_LAYOUT.
     */
    private void bindSocialActions(TrendingGalleryWidget.HeaderViewHolder<?> holder, FeedItem item) {
        SectionItem widget = item.getVideoData();
        TrendingGalleryWidget.bindHeader(publicationId, holder, widget.getName(), widget.getDefaultUrl(),
                widget.getDeepLink(), getRequestQueue(), widget, getAdCallback(), item.getType() == 39);
    }

    /**
     * The title colour comes from applyHeadlineColor keyed by the item's UID, and the caption view
     * is hidden when the widget text is empty.
     */
    private void bindMiniTv(VideoItemHolder holder, FeedItem item) {
        applyLanguage(holder.titleView);
        applyLanguage(holder.captionView);
        applyHeadlineColor(holder.titleView, item.getUID());
        holder.titleView.setText(item.getTitle());
        holder.imageView.loadImage(item.getImageObject(), getRequestQueue().getImageLoader());
        showTextOrHide(holder.captionView, item.getWidgetText());
    }

    /**
     * Media-wire items are bound from the cached full article rather than from the feed entry
     * itself. Until the cache has that article, the row content stays hidden.
     */
    private void bindMediaWire(MediaWireHolder holder, FeedItem item, int index) {
        FeedItem article = ArticleCache.getCached(holder.getContext2(), item);
        if (article != null) {
            bindNewsItem(holder, article, index);
            holder.parentView.setVisibility(View.VISIBLE);
        } else {
            holder.parentView.setVisibility(View.GONE);
            // When loading finishes, the callback asks for this position to be rebound, and that
            // rebind looks the cache up again.
            ArticleCache.loadArticle(holder.getContext2(), item, loadedItem -> refreshItemAt(index, loadedItem));
        }
    }

    /**
     * Only notifies the position, so the next bind fetches the article from ArticleCache rather
     * than using loadedItem directly.
     */
    private void refreshItemAt(int index, FeedItem loadedItem) {
        notifyItemChanged(index);
    }

    /**
     * Fills the header and up to four tiles from the item's ItemList. Any exception during binding
     * collapses the whole row instead of showing partial content.
     */
    private void bindPhotoWidget(PhotoWidgetHolder holder, FeedItem feedItem) {
        SectionItem widget = feedItem.getVideoData();
        ItemList widgetItem = feedItem.getVideoDataItems();
        NewsVideoVerticalItemsBinding binding = holder.getBinding4();
        // Missing SectionItem or ItemList data hides the row completely.
        if (widget == null || feedItem.getVideoDataItems() == null) {
            holder.collapse();
        } else {
            try {
                // Puts the list into a sentinel state with Integer.MIN_VALUE. Clicks later replace
                // it with the chosen index through selectItemIndex: -1 for the header, 0 to 3 for
                // a tile.
                widgetItem.setStatus(Integer.MIN_VALUE);
                String moreText = MasterFeedManager.getFeedState(binding.title.getContext()).getMore();
                ((View) binding.title.getParent()).setOnClickListener(v -> onHeaderClicked(binding, widgetItem, v));
                binding.title.setText(widget.getName());
                binding.moreText.setText(moreText);
                applyHeadlineColor(binding.title, feedItem.getUID());
                // A null item list leaves the header bound and returns before the tiles and the
                // visibility reset are touched.
                if (widgetItem.getItems() == null) {
                    return;
                }
                int size = widgetItem.getItems().size();
                // Each extra tile is filled only when the list is long enough. With 2 items, tile
                // 2 is filled, videoRow2 is hidden and tile 4 is made invisible.
                if (size > 0) {
                    List<VideoStoryItem> items = widgetItem.getItems();
                    VideoStoryItem item = items.get(0);
                    if (item != null) {
                        if (item.getImageObject() != null) {
                            binding.item1.imageViewBinding.getRoot().loadImage(widgetItem.getItems().get(0).getImageObject(), getRequestQueue().getImageLoader());
                        }
                        binding.item1.title.setText(item.getTitle());
                        binding.item1.videoTime.setText(item.getSubtitle());
                        binding.item1.getRoot().setOnClickListener(v -> onFirstItemClicked(binding, widgetItem, v));
                    } else {
                        // A null first entry removes tile 1 from the layout entirely, while null
                        // later entries only make their tile invisible and keep its space.
                        binding.item1.getRoot().setVisibility(View.GONE);
                    }
                    if (size > 1) {
                        item = items.get(1);
                        if (item != null) {
                            ImageInfo iInfo = item.getImageObject();
                            if (iInfo != null) {
                                binding.item2.imageViewBinding.getRoot().loadImage(iInfo, getRequestQueue().getImageLoader());
                            }
                            binding.item2.title.setText(item.getTitle());
                            binding.item2.videoTime.setText(item.getSubtitle());
                            binding.item2.getRoot().setOnClickListener(v -> onSecondItemClicked(binding, widgetItem, v));
                        } else {
                            binding.item2.getRoot().setVisibility(View.INVISIBLE);
                        }
                    }
                    if (size > 2) {
                        item = items.get(2);
                        if (item != null) {
                            ImageInfo imageInfo = item.getImageObject();
                            if (imageInfo != null) {
                                binding.item3.imageViewBinding.getRoot().loadImage(imageInfo, getRequestQueue().getImageLoader());
                            }
                            binding.item3.title.setText(item.getTitle());
                            binding.item3.videoTime.setText(item.getSubtitle());
                            binding.item3.getRoot().setOnClickListener(v -> onThirdItemClicked(binding, widgetItem, v));
                        } else {
                            binding.item3.getRoot().setVisibility(View.INVISIBLE);
                        }
                        // The second row is shown only when a third item exists.
                        binding.videoRow2.setVisibility(View.VISIBLE);
                    } else {
                        binding.videoRow2.setVisibility(View.GONE);
                    }
                    if (size > 3) {
                        item = items.get(3);
                        if (item != null) {
                            ImageInfo imageInfo = item.getImageObject();
                            if (imageInfo != null) {
                                binding.item4.imageViewBinding.getRoot().loadImage(imageInfo, getRequestQueue().getImageLoader());
                            }
                            binding.item4.title.setText(item.getTitle());
                            binding.item4.videoTime.setText(item.getSubtitle());
                            binding.item4.getRoot().setOnClickListener(v -> onFourthItemClicked(binding, widgetItem, v));
                            binding.item4.getRoot().setVisibility(View.VISIBLE);
                        } else {
                            binding.item4.getRoot().setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // With three or fewer items, tile 4 keeps its space but shows nothing.
                        binding.item4.getRoot().setVisibility(View.INVISIBLE);
                    }
                    // Undoes any earlier collapse of this recycled holder, so the row measures to
                    // its content again.
                    binding.getRoot().setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp = binding.getRoot().getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    binding.getRoot().setLayoutParams(lp);
                }
            } catch (Exception e) {
                holder.collapse();
            }
        }

    }

    /**
     * Binds the shared news fields. The navigation text is shown only for override items, using
     * their caption.
     */
    private void bindNewsItem(NewsItemHolder holder, FeedItem feedItem, int pos) {
        applyLanguage(holder.titleView);
        applyLanguage(holder.typeText);
        applyLanguage(holder.categoryText);
        applyLanguage(holder.navigationText);
        showTextOrHide(holder.navigationText, feedItem.isOverride() ? feedItem.getCaption() : null);
        holder.titleView.setText(feedItem.getTitle());
        ThemeResolver.setCategoryText(holder.categoryText, feedItem);
        applyHeadlineColor(holder.titleView, feedItem.getUID());
        bindImages(holder.imageView, holder.iconIndicator, feedItem);
        // Hides the border only on the row at lastItemIndex, and only when highlightSelected is
        // on.
        applyHighlight(holder.borderView, pos);
        bindCategory(holder, feedItem);
        bindTypeIcon(holder.smileyIcon, feedItem);
    }

    /**
     * The length strip appears for items that isVideoContent accepts, with its text taken from
     * getDataUrl.
     */
    private void bindVideoItem(FeedItem item, VideoVerticalHolder holder, int pos) {
        if (item == null) {
            return;
        }
        if (isVideoContent(item)) {
            holder.videoDataView.setVisibility(View.VISIBLE);
            String length = item.getDataUrl();
            holder.videoLength.setText(length);
        } else {
            holder.videoDataView.setVisibility(View.GONE);
        }

        holder.imageView.loadImage(item.getImageObject(), getRequestQueue().getImageLoader());
        bindTitleText(item, holder.titleView, item.getTitle());
        applyHighlight(holder.borderView, pos);
        // The three-dot button opens the share flow in openBookmarkList for this item.
        holder.threeDotIcon.setOnClickListener(v -> onBookmarkClicked(item, holder, v));
    }

    /**
     * Response data from a successful request. A null SportsFeed leaves the header hidden, as
     * bindCtnList set it.
     */
    private void onCtnAdLoaded(WorldCupHolder holder, CharSequence title, NetworkResponse response, SportsFeed cricketModel) {

        if (cricketModel != null) {
            setupCtnList(holder, cricketModel, title);
        }
    }

    // -------- Below is view click listeners --------- //

    private void onBookmarkClicked(FeedItem item, VideoVerticalHolder holder, View view) {
        // Uses the icon's context, which is the context of the row that was clicked.
        openBookmarkList(item, holder.threeDotIcon.getContext());
    }

    /**
     * Header clicks store -1, which selectItemIndex keeps as is and uses to turn auto-play off.
     */
    private void onHeaderClicked(NewsVideoVerticalItemsBinding binding, ItemList item, View view) {
        selectItemIndex(binding.getRoot(), item, -1);
    }

    /**
     * Tile handlers pass fixed indices 0 to 3, which match the tile positions in bindPhotoWidget.
     */
    private void onFirstItemClicked(NewsVideoVerticalItemsBinding binding, ItemList item, View view) {
        selectItemIndex(binding.getRoot(), item, 0);
    }

    private void onSecondItemClicked(NewsVideoVerticalItemsBinding binding, ItemList item, View view) {
        selectItemIndex(binding.getRoot(), item, 1);
    }

    private void onThirdItemClicked(NewsVideoVerticalItemsBinding binding, ItemList item, View view) {
        selectItemIndex(binding.getRoot(), item, 2);
    }

    private void onFourthItemClicked(NewsVideoVerticalItemsBinding binding, ItemList item, View view) {
        selectItemIndex(binding.getRoot(), item, 3);
    }

    /**
     * Binds a CTN row only when the entity's first CmItem exists. Otherwise the row is left
     * unbound, keeping whatever a previous item showed.
     */
    private void bindCmItem(final ContentViewProvider holder, final FeedItem item, int pos) {
        CmEntity cmEntity = item.getCmEntity();
        if (cmEntity == null || cmEntity.getCmItems() == null) return;
        List<CmItem> cmitems = cmEntity.getCmItems();
        // Only the first CmItem is used, and it is committed after the row content is bound.
        if (cmitems.size() <= 0 || cmitems.get(0) == null) return;
        CmItem cmItem = cmitems.get(0);
        if (holder instanceof CtnNewsHolder) {
            bindNewsItem((NewsItemHolder) holder, item, pos);
        } else if (holder instanceof CtnMultiImageHolder) {
            bindMultiImage((MultiImageHolder) holder, item);
        } else if (holder instanceof VideoWidgetHolder) {
            bindVideoCarousel((VideoWidgetHolder) holder, item);
        }
        // VideoWidgetHolder returns null here, so only the news and multi-image CTN rows commit.
        if (holder.getContentView() != null) {
            holder.getContentView().commitItem(cmItem);
        }
    }

    /**
     * Shows the carousel only when both the Colombia items and the feed's video items are
     * non-empty. Any exception while binding hides the row.
     */
    private void bindVideoCarousel(VideoWidgetHolder holder, FeedItem feedItem) {
        List<CmItem> items = feedItem.getCmEntity().getCmItems();
        ItemList widgetItem = feedItem.getVideoDataItems();
        if(widgetItem == null || items == null || items.size() == 0 ||
                widgetItem.getItems() == null || widgetItem.getItems().size() == 0){
            holder.setVisible(false);
            return;
        }
         try{
             // Uses the same Integer.MIN_VALUE sentinel as the photo widget until a click stores
             // an index.
             widgetItem.setStatus(Integer.MIN_VALUE);
             String moreText = MasterFeedManager.getFeedState(holder.titleView.getContext()).getMore();
             // The row stays hidden while it is being rebound, and setVisible(true) shows it again
             // once the adapter has its items.
             holder.getItemView().setVisibility(View.GONE);
             View.OnClickListener onClickListener = v -> onVideoHeaderClicked(holder, widgetItem, v);
             holder.titleView.setOnClickListener(onClickListener);
             holder.moreTextView.setOnClickListener(onClickListener);
             // A null or empty sectionTitle falls back to the literal "Videos".
             holder.titleView.setText(ContentUtils.firstNonEmpty(sectionTitle, "Videos"));
             holder.moreTextView.setText(moreText);
             applyHeadlineColor(holder.titleView, feedItem.getUID());
             // Attached on every bind, and each click passes the card's adapter position to
             // selectItemIndex.
             OnRecyclerItemClickListener.attach(holder.recyclerView, (position, vh, v1, rv) -> onVideoItemClicked(holder, widgetItem, position, vh, v1, rv));
             holder.videoAdapter.replaceAll(widgetItem.getItems());
             holder.setVisible(true);
         }catch (Exception e){
             holder.setVisible(false);
         }
    }

    /**
     * Unlike the photo widget header, this header selects index 0, so auto-play follows the
     * adapter setting.
     */
    private void onVideoHeaderClicked(VideoWidgetHolder holder, ItemList widgetItem, View view) {
        selectItemIndex(holder.getItemView(), widgetItem, 0);
    }

    /**
     * A carousel position of 4 or more, or one past the list end, is reset to 0 by
     * selectItemIndex.
     */
    private void onVideoItemClicked(VideoWidgetHolder holder, ItemList widgetItem, int position, RecyclerView.ViewHolder vh, View view, RecyclerView rv) {
        selectItemIndex(holder.getItemView(), widgetItem, position);
    }

    /**
     * Binds the title and fills all three images from the item's data by index. Image i shows
     * getItem(i).
     */
    private void bindMultiImage(MultiImageHolder holder, FeedItem item) {
        applyLanguage(holder.titleView);
        holder.titleView.setText(item.getTitle());
        applyHeadlineColor(holder.titleView, item.getUID());
        ItemListModel imageItems = item.getData();
        // The loop runs over the holder's three views, not over the data length.
        for (int i = 0; i < holder.imageViews.size(); i++) {
            ImageInfo imageInfo = imageItems.getItem(i);
            ManagerControlledDownloadImageView image = holder.getImageView(i);
            image.loadImage(imageInfo, getRequestQueue().getImageLoader());
            image.setdefaultImage(WidgetDrawables.getImagePlaceholderIcon(holder.getContext2()));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
    // -------- View Bindings -------- //

    private void loadCtnAd(WorldCupHolder holder, String url, CharSequence title) {
        // Parses the response body into SportsFeed. On success the holder gets its adapter, and on
        // error the header is hidden.
        VolleyRequest request = new JsonBodyModelRequest<>(SportsFeed.class, url,
                (response, cricketModel) -> onCtnAdLoaded(holder, title, response, cricketModel),
                error -> holder.topLayout.setVisibility(View.GONE));
        // The request is marked high priority and queued through the retry-enabled add method.
        request.setPriority(VolleyRequest.Priority.HIGH);
        getRequestQueue().addWithRetryPolicy(request);
    }

    /**
     * Shows the type icon only when AppUtils returns a non-zero resource and the item type is not
     * 12. Null arguments leave the view untouched.
     */
    private void bindTypeIcon(ImageView imageView, FeedItem feedItem) {
        if(imageView == null || feedItem == null){
            return;
        }
        int resId = AppUtils.getIconForItem(feedItem);
        if (resId != 0 && feedItem.getType() != 12) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resId);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The icon and its label appear together only when the item has non-empty news text.
     */
    private void bindCategory(NewsItemHolder holder, FeedItem feedItem) {
        if (!TextUtils.isEmpty(feedItem.getNewsText())) {
            holder.newsTypeIcon.setVisibility(View.VISIBLE);
            holder.typeText.setVisibility(View.VISIBLE);
            holder.typeText.setText(feedItem.getNewsText());
        } else {
            holder.newsTypeIcon.setVisibility(View.GONE);
            holder.typeText.setVisibility(View.GONE);
        }
    }

    /**
     * The view passed in is the row's border. Its null check allows layouts that have no border
     * view.
     */
    private void applyHighlight(View holder, int pos) {
        if (holder == null) return;
        // Uses INVISIBLE rather than GONE, so the last row keeps the same size as the others.
        if (highlightSelected && pos == lastItemIndex) {
            holder.setVisibility(View.INVISIBLE);
        } else {
            holder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the title, web URL and publication id to ShareHelper, with a fixed label, source and
     * empty category.
     */
    private void openBookmarkList(FeedItem item, Context context) {
        ShareHelper.shareLink(context, new ShareContent.Builder().setTitle(item.getTitle())
                .setBaseUrl(item.getWebUrl())
                .setCategory("").setSource("a")
                .setLabel("Bookmark List").setItem(publicationId));
    }

    /**
     * Hides the view when the text is empty. For type 13 items with an icon, the text is shown
     * with the icon before it.
     */
    private void bindTitleText(FeedItem feedItem, TextView textView, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            int resId = AppUtils.getIconForItem(feedItem);
            if (resId != 0 && feedItem.getType() == 13) {
                CharSequence textToShow = AppUtils.withLeadingIcon(textView.getContext(), resId, text);
                textView.setText(textToShow);
            } else {
                textView.setText(text);
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    // ------------ High level view control ----------- //

    private boolean isVideoContent(FeedItem feedItem) {
        // Type 4 and 25 items count as video even when isVideo is false.
        return feedItem.isVideo() || feedItem.getType() == 4 || feedItem.getType() == 25;
    }

    /**
     * Clamps the index and stores it and the auto-play flag in the ItemList, then clicks the row
     * view so its click handling runs. For example, with 3 items, index 3 becomes 0, and -1 stays
     * -1.
     */
    private void selectItemIndex(View view, ItemList widgetItem, int index) {
        if (view != null && widgetItem != null) {
            // Any index of 4 or more, or past the end of a non-null list, is reset to 0. A null
            // list only has the 4 bound applied.
            if (index >= 4 || (widgetItem.getItems() != null && index >= widgetItem.getItems().size())) {
                index = 0;
            }
            // Replaces the Integer.MIN_VALUE sentinel set at bind time with the selected index.
            widgetItem.setStatus(index);
            if (index == -1) {
                widgetItem.setAutoPlay(false);
            } else {
                widgetItem.setAutoPlay(autoPlay);
            }
            // Runs only when both the view and the list are present. Otherwise the click is
            // dropped.
            view.performClick();
        }
    }

    /**
     * Builds a horizontal points list from the response, shows the header with the item title, and
     * stores the adapter so later binds of this holder skip the request.
     */
    private void setupCtnList(WorldCupHolder holder, SportsFeed cricketModel, CharSequence title) {
        if (cricketModel != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.pointsRecycler.getContext(), RecyclerView.HORIZONTAL, false);
            holder.pointsRecycler.setLayoutManager(linearLayoutManager);
            holder.worldCupAdapter = new WorldCupAdapter(cricketModel);
            holder.pointsRecycler.setAdapter(holder.worldCupAdapter);
            holder.titleView.setText(title);
            holder.topLayout.setVisibility(View.VISIBLE);
        } else {
            holder.topLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Lets bindOtherItem route CTN rows to bindCmItem by interface instead of by concrete class,
     * and gives bindCmItem the ContentView that receives the CmItem.
     */
    public interface ContentViewProvider  {
        ContentView getContentView();
    }
}
