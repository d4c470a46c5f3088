/*
 * Backs a scrolling gallery list that mixes photo items (FeedItem) with ad slots, building and
 * binding a different holder for each by checking each item's runtime type. Ad work goes through a
 * wrapped ad controller: computeItemViewType asks it for a layout, createHolder asks it for a slot
 * config and holder, and bindAd asks it to load the ad, whose completion re-binds the row through
 * onRequestComplete. Photo rows load the image with Glide and show a cross-page counter, title,
 * caption and footer. Share and bookmark taps go to the GalleryListener, which answers bookmark
 * changes through a BookmarkCallback that updates the icon.
 */
package com.ixvevel.np.shared.gallery;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.news.item.FeedItem;
import com.ixvevel.np.data.model.news.item.FeedResponse;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.interstitial.AdController;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.ui.ads.MrecPlusLayout;
import com.ixvevel.np.shared.ui.ads.render.AdBinder;
import com.ixvevel.np.shared.ui.widget.LanguageFontExpandableTextView;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import java.util.List;

/**
 * Mixed list of gallery photos (FeedItem) and ad slots (com.ixvevel.np.data.model.article3.AdItem); view types and holders are
 * chosen by the runtime type of each item.
 */
public class GalleryAdapter<T extends BaseItem> extends ListAdapter<T> implements AdController.AdRefreshListener {

    /**
     * Built in createAdController around the controller given to the constructor; every ad layout,
     * holder and load in this adapter goes through it.
     */
    private final AdController adController;
    private final PublicationId settings;
    private final GalleryListener listener;
    /**
     * Read once from the feed state at construction and shown on the last slide of a gallery that
     * is not sticky.
     */
    private final String nextGalleryLabel;

    public GalleryAdapter(Context context, com.ixvevel.np.shared.ui.ads.AdController adController, NetworkRequest request, PublicationId settings, GalleryListener listener) {
        super(R.layout.item_gallery_scroll_photo_item_new);
        this.adController = createAdController(adController);
        this.settings = settings;
        this.listener = listener;
        nextGalleryLabel = MasterFeedManager.getFeedState(context).getNextGallery();
        setRequestQueue(request);
    }

    private AdController createAdController(com.ixvevel.np.shared.ui.ads.AdController adController) {
        // Passes this adapter as the refresh listener, so the controller reports back through
        // onRequestComplete and onAdReceived.
        AdController controller = new AdController(adController, R.layout.item_gallery_scroll_ad_dfp, this);
        controller.configure(4, true);
        controller.setEmptyLayout(R.layout.ad_empty_detail);
        return controller;
    }

    /**
     * Called from bindItem with a real holder, and from loadAds with a null holder to load ahead
     * of binding.
     */
    private void bindAd(Context context, AdViewHolder holder, int position, T item) {

        // Only com.ixvevel.np.data.model.article3.AdItem entries request an ad; other items passed through loadAds are ignored.
        if (item instanceof com.ixvevel.np.data.model.article3.AdItem) {
            adController.loadAd(context, holder, position, item);
        }
    }

    @Override
    public void onRequestComplete(int position) {
        // Marks the finished ad's row as changed so the list binds it again with the loaded ad.
        notifyItemChanged(position);
    }

    @Override
    public void onAdReceived(Object view) {
        // no-op
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup container, int viewType, int position) {
        // Picks the holder from the item at position, not from viewType alone; viewType is still
        // passed on as the layout for photo and ad holders.
        BaseItem item = getItem(position);
        if (item instanceof FeedItem) {
            return new GalleryPhotoViewHolder<>(viewType, context, container);
        } else if (item instanceof com.ixvevel.np.data.model.article3.AdItem) {
            com.ixvevel.np.data.model.article3.AdItem adItem = (com.ixvevel.np.data.model.article3.AdItem) item;
            // A null config is allowed here: it is routed to the controller's own holder below.
            AdConfig adConfig = adController.resolveSlot(adItem);
            if (!adController.isAdEnabled(adConfig)) {
                return new AdController.DisabledAdViewHolder(R.layout.ad_disabled, context, container);
            }
            // A missing config or a primary config lets the controller build the holder; otherwise
            // this adapter builds an AdViewHolder on the controller's slot layout.
            if (adConfig == null || adConfig.isCtnPrimary()) {
                return adController.createViewHolder2(context, container, viewType, position, adItem);
            } else {
                int layoutId = adController.getSlotType();
                // The MRec-plus variant is chosen only when computeItemViewType returned the
                // placeholder layout for this row.
                if (viewType == MrecPlusLayout.placeholderLayout) {
                    return new MrecPlusViewHolder(layoutId, context, container);
                }
                return new AdViewHolder(layoutId, context, container);
            }
        }
        // Items that are neither photos nor ads fall back to the base adapter's holder.
        return super.createHolder(context, container, viewType, position);
    }

    @Override
    protected int computeItemViewType(int position) {
        BaseItem item = getItem(position);
        if (item instanceof FeedItem) {
            return R.layout.item_gallery_scroll_photo_item_new;
        } else if (item instanceof com.ixvevel.np.data.model.article3.AdItem) {
            // Ad rows get whatever layout id the controller assigns for this position;
            // createHolder later matches it against the MRec-plus placeholder.
            return adController.getLayoutFor(position, item);
        }
        return super.computeItemViewType(position);
    }

    @Override
    protected void bindItem(SingleTypeAdapter.ItemHolder holder, int position, T item) {
        // The base binding runs first for every holder; the type checks below then add the photo
        // or ad specific binding.
        super.bindItem(holder, position, item);
        if (holder instanceof GalleryPhotoViewHolder) {
            bindGalleryItem(((GalleryPhotoViewHolder) holder), item, position);
        } else if (holder instanceof AdViewHolder) {
            bindAd(holder.getContext2(), ((AdViewHolder) holder), position, item);
        } else {
            super.bindItem(holder, position, item);
        }
    }

    private void bindGalleryItem(GalleryPhotoViewHolder holder, T item, int position) {
        if (item instanceof FeedItem) {
            FeedItem photoItem = (FeedItem) item;
            // Stored so the share and bookmark handlers and applyBookmarkState know which item
            // this recycled holder currently shows.
            holder.item = photoItem;

            int placeHolderId = WidgetDrawables.getImagePlaceholderIcon(holder.getContext2());
            // The same placeholder drawable is shown while loading and when loading fails, and
            // every cache layer is used.
            com.bumptech.glide.request.RequestOptions option = new com.bumptech.glide.request.RequestOptions()
                    .fitCenter()
                    .placeholder(placeHolderId)
                    .error(placeHolderId)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .priority(com.bumptech.glide.Priority.HIGH);

            com.bumptech.glide.Glide.with(holder.photoView.getContext())
                    .load(photoItem.getImageUrl())
                    .apply(option)
                    .into(holder.photoView);
            // Counter text is slide number over total count, e.g. slide 14 of a 20-photo gallery
            // gives "14/20".
            String slideString = String.format("%d/%d", computeSlideNumber(photoItem), photoItem.getParent().getPageInfo().getCount());
            SpannableString span = new SpannableString(slideString);
            // Greys out the "/total" part of the counter
            int leftSlashIndex = slideString.indexOf("/");
            // For "14/20" the slash is at index 2 and the end is 2 + 1 + 2 = 5, the string length,
            // so the span covers "/20".
            int rightSlashIndex = leftSlashIndex + 1 + String.valueOf(photoItem.getParent().getPageInfo().getCount()).length();
            span.setSpan(new ForegroundColorSpan(Color.GRAY), leftSlashIndex, rightSlashIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTextOrHide(holder.counterView, span);
            setTextOrHide(holder.slideshowTitleView, photoItem.getTitle());

            // Set before the caption is applied so the description is shown expanded instead of
            // collapsed.
            if (holder.slideshowDescView instanceof LanguageFontExpandableTextView) {
                ((LanguageFontExpandableTextView) holder.slideshowDescView).expanded = true;
            }

            setTextOrHide(holder.slideshowDescView, photoItem.getCaptionSpanned());

            bindFooter(photoItem, holder);

            // Without a listener the row still renders, but no bound event is sent and the
            // bookmark icon is never updated.
            if (listener != null) {
                listener.onGalleryItemBound(photoItem.getParent(), photoItem, position);
                // The callback targets this holder; applyBookmarkState drops it if the holder has
                // since been rebound to an item with a different UID.
                listener.setBookmarkCallback(photoItem, (feedItem, bookmarked) -> {
                    holder.applyBookmarkState(feedItem, bookmarked);
                });
            }
        }
    }

    // 1-based slide number across all pages of the gallery
    private int computeSlideNumber(FeedItem item) {
        // With getCurrentPoints() = 2, getPreviousPoints() = 10 and item position 3, this gives 1
        // × 10 + 3 + 1 = 14.
        return (item.getParent().getPageInfo().getCurrentPoints() - 1) * item.getParent().getPageInfo().getPreviousPoints() + item.getPosition() + 1;
    }

    private void setTextOrHide(TextView view, CharSequence text) {
        // Null and empty text both hide the view; the old text is left in place but not shown.
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void bindFooter(FeedItem item, GalleryPhotoViewHolder holder) {
        // Title and byline appear only on the very first slide, position 0 of page 1; every other
        // slide hides them.
        if (item.getPosition() == 0 && item.getParent().getPageInfo().getCurrentPoints() == 1) {
            setTextOrHide(holder.titleView, item.getParent().getCategory());
            setTextOrHide(holder.bylineView, item.getParent().getAudioDomain());
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.bylineView.setVisibility(View.GONE);
        }
        // The next-gallery prompt shows when the computed slide number equals the total, e.g.
        // slide 20 of 20, unless the parent gallery is sticky.
        if (computeSlideNumber(item) == item.getParent().getPageInfo().getCount()
                && !item.getParent().isSticky()) {
            holder.nextLayout.setVisibility(View.VISIBLE);
            holder.nextTitleView.setText(nextGalleryLabel);
        } else {
            holder.nextLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Ad holder whose image view is tagged for MRec-plus handling, with that view's visibility
     * pushed on attach and detach.
     */
    private class MrecPlusViewHolder<T> extends AdViewHolder<T> {
        protected MrecPlusViewHolder(int layout, Context context, ViewGroup container) {
            super(layout, context, container);
            MrecPlusLayout.setTagForMrecPlus(getAdImageView());
        }

        @Override
        protected void onViewAttached() {
            super.onViewAttached();
            // Visibility changes are pushed only while the adapter's isLayoutBusy() is true;
            // otherwise attach and detach do nothing extra.
            if (GalleryAdapter.this.isLayoutBusy()) {
                MrecPlusLayout.updateActivityVisibility(getAdImageView(), true);
            }
        }

        @Override
        protected void onViewDetached() {
            super.onViewDetached();
            if (GalleryAdapter.this.isLayoutBusy()) {
                MrecPlusLayout.updateActivityVisibility(getAdImageView(), false);
            }
        }
    }

    /**
     * Shared base for this adapter's holders; its private constructor can only be called from code
     * nested in GalleryAdapter.
     */
    public static class GalleryBaseViewHolder<T> extends SingleTypeAdapter.ItemHolder {

        private GalleryBaseViewHolder(int layoutId, Context context, ViewGroup container) {
            super(layoutId, context, container);
        }
    }

    /**
     * Holder for ad slots that swaps between a fallback banner and image and a parent layout that
     * hosts the rendered ad.
     */
    public static class AdViewHolder<T> extends GalleryBaseViewHolder implements AdController.AdView2 {

        private final View adBannerView;
        private final View dfpImageView;
        private final ViewGroup parentLayout;

        private AdViewHolder(int layoutId, Context context, ViewGroup container) {
            super(layoutId, context, container);
            adBannerView = findView(R.id.ad250);
            dfpImageView = findView(R.id.dfp_ad_image);
            parentLayout = (ViewGroup) findView(R.id.ll_parent);
            View titleView = findView(R.id.tv_ad_title);
            View viewBorder = findView(R.id.vw_border);
            // The ad title and border are hidden for every gallery ad row.
            titleView.setVisibility(View.GONE);
            viewBorder.setVisibility(View.GONE);
        }

        @Override
        public void onAdUnavailable() {
            // With no ad, the fallback banner and image are shown and the container is hidden.
            adBannerView.setVisibility(View.VISIBLE);
            dfpImageView.setVisibility(View.VISIBLE);
            parentLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded(com.ixvevel.np.shared.ui.ads.AdController adController, Object adView) {
            // Hides the fallback views and shows the container before inserting the new ad.
            resetAdViews();
            if (adView instanceof View) {
                parentLayout.setVisibility(View.VISIBLE);
                AdViewHelper.attachAdView((View) adView, parentLayout);
            } else {
                // A native AdItem is marked rendered and bound into the container; other object
                // types get only the reset above.
                if (adView instanceof AdItem) {
                    AdItem adItem = (AdItem) adView;
                    adItem.setRendered(true);
                    AdBinder.bindAdToGroup(parentLayout, adController, adItem);
                }
            }
        }

        public View getAdImageView() {
            return dfpImageView;
        }

        /**
         * Inverse of onAdUnavailable: fallback views hidden, ad container shown.
         */
        public void resetAdViews() {
            adBannerView.setVisibility(View.GONE);
            dfpImageView.setVisibility(View.GONE);
            parentLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Passed to the listener so the listener can report an item's bookmark state back to the
     * holder showing it.
     */
    public interface BookmarkCallback {
        void onBookmarkChanged(FeedItem item, boolean bookmarked);
    }

    /**
     * Inner, not static, because it reads the adapter's settings and listener; holds the views for
     * one gallery photo row.
     */
    public class GalleryPhotoViewHolder<T> extends GalleryBaseViewHolder implements View.OnClickListener {

        private final ImageView photoView;
        private final LanguageFontTextView titleView;
        private final LanguageFontTextView bylineView;
        private final ViewGroup nextLayout;
        private final LanguageFontTextView nextTitleView;
        private final LanguageFontTextView slideshowTitleView;
        private final LanguageFontTextView slideshowDescView;
        private final TextView counterView;
        private final ImageView shareView;
        private final ImageView bookmarkView;

        /**
         * Null until the holder is first bound by bindGalleryItem.
         */
        protected FeedItem item;

        private GalleryPhotoViewHolder(int layoutId, Context context, ViewGroup container) {
            super(layoutId, context, container);
            photoView = (ImageView) findView(R.id.imageView);
            titleView = (LanguageFontTextView) findView(R.id.gallery_title);
            bylineView = (LanguageFontTextView) findView(R.id.gallery_byline);
            nextLayout = (ViewGroup) findView(R.id.nextGalleryLayout);
            nextTitleView = (LanguageFontTextView) findView(R.id.nextGalleryView);
            slideshowTitleView = (LanguageFontTextView) findView(R.id.slideshow_title);
            slideshowDescView = (LanguageFontTextView) findView(R.id.slideshow_desc);
            counterView = (TextView) findView(R.id.counterView);
            shareView = (ImageView) findView(R.id.shareIconView);
            bookmarkView = (ImageView) findView(R.id.bookmarkIconView);
            // Every text view that shows gallery text takes the publication's language id once, at
            // creation.
            int lang = settings.languageId;
            titleView.setLanguage(lang);
            bylineView.setLanguage(lang);
            slideshowTitleView.setLanguage(lang);
            slideshowDescView.setLanguage(lang);

            // Hidden at creation; bindFooter shows it again only on the first slide and only when
            // the byline text is not empty.
            bylineView.setVisibility(View.GONE);
            shareView.setOnClickListener(this);
            bookmarkView.setOnClickListener(this);

        }

        private void bookmarkClicked(FeedItem item) {
            if (listener != null) {
                listener.onBookmarkClicked(item, (feedItem, bookmarked) -> {
                    applyBookmarkState(feedItem, bookmarked);
                });
            }
        }

        private void shareClicked(FeedItem item) {
            if (listener != null) {
                listener.onShareClicked(item);
            }
        }

        private void applyBookmarkState(FeedItem item, boolean bookmarked) {
            // Changes the icon only when the callback's item has the same UID as the holder's
            // current item, ignoring case.
            if (this.item != null && this.item.getUID().equalsIgnoreCase(item.getUID())) {
                bookmarkView.setImageResource(bookmarked ? R.drawable.gallery_bookmark_dark : R.drawable.gallery_unbookmark_dark);
            }
        }


        @Override
        public void onClick(View v) {
            // Dispatches by view identity, passing the item from the last bind.
            if (v == shareView) {
                shareClicked(item);
            } else if (v == bookmarkView) {
                bookmarkClicked(item);
            }
        }
    }

    /**
     * Receives bind events, share and bookmark taps, and supplies bookmark state through the given
     * callbacks.
     */
    public interface GalleryListener {
        void onGalleryItemBound(FeedResponse gallery, BaseItem item, int position);

        void onShareClicked(FeedItem item);

        void onBookmarkClicked(FeedItem item, BookmarkCallback cb);


        void setBookmarkCallback(FeedItem item, BookmarkCallback cb);
    }

    // Requests ads for the upcoming items before any holder is bound
    public void loadAds(List<? extends BaseItem> items, Context context) {
        // Preloading happens only when the feed settings switch is on; otherwise ads are loaded
        // when rows bind.
        if (MasterFeedManager.getFeedSettings(context).getAdsPreloadSwitch()) {
            // Positions are counted from the current item count, so this must run before the items
            // are appended: with 5 items and 3 new ones it loads positions 5, 6 and 7.
            int startPosition = getItemCount();
            for (int i = 0; i < items.size(); i++) {
                bindAd(context, null, startPosition + i, (T) items.get(i));
            }
        }
    }
}
