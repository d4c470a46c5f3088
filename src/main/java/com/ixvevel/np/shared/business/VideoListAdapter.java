/*
 * Feeds a list of video stories into item views, giving some positions to ads and, when the list
 * is capped, adding a trailing "see all" entry. replaceAll sets how many slots the base adapter
 * shows, resolveViewType picks a layout per position, createHolder builds the matching holder, and
 * bindItem sends each holder to its own bind method by its class. Items of type 1 are handed to a
 * wrapping ad controller for layout, holder creation and loading. When a request completes, that
 * controller calls onRequestComplete, which rebinds the position. The item limit is read both when
 * slots are counted and when layouts are chosen.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.item.NewsItem2;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.render.AdBinder;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

import java.util.List;

public class VideoListAdapter extends ListAdapter<VideoStoryItem> implements com.ixvevel.np.shared.interstitial.AdController.AdRefreshListener {
    /**
     * Built once in the constructor from the ad controller passed in, and used for every ad
     * position's layout, holder and load.
     */
    private final com.ixvevel.np.shared.interstitial.AdController adManager;
    private final PublicationId publicationId;
    /**
     * Cap on video entries before the see-all slot; zero or less turns off both the cap and the
     * see-all layout.
     */
    private int itemLimit = 5;

    public VideoListAdapter(int itemLayout, AdController adManager, PublicationId pubId) {
        super(itemLayout);
        publicationId = pubId;
        this.adManager = createAdManager(adManager);
    }


    /**
     * Lets the ad controller treat a holder it built as an ad view, while the base adapter works
     * with the wrapped holder's own item view.
     */
    private static class AdWrapperHolder extends SingleTypeAdapter.ItemHolder implements com.ixvevel.np.shared.interstitial.AdController.AdView2 {

        private final SingleTypeAdapter.ItemHolder wrappedHolder;

        protected AdWrapperHolder(SingleTypeAdapter.ItemHolder holder) {
            super(holder.getItemView());
            this.wrappedHolder = holder;
        }

        @Override
        public void onAdLoaded(AdController adController, Object view) {
            // The wrapped holder is cast to AdBinder.AdContainerViewHolder, so the holder the ad
            // controller builds must be one; results that are not an AdItem are ignored.
            if (view instanceof AdItem)
                AdBinder.bindHolderAd((AdBinder.AdContainerViewHolder) wrappedHolder, adController, (AdItem) view);
        }

        @Override
        public void onAdUnavailable() {
        }
    }

    private void bindAdItem(AdWrapperHolder h, Context ctx, int pos, NewsItem2 item) {
        // Only starts the load; the view is filled later through onAdLoaded.
        adManager.loadAd(ctx, h, pos, item);
    }

    private void bindSeeAllItem(SeeAllHolder holder) {
        if (holder.seeMoreView == null) {
            return;
        }
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(holder.seeMoreView.getContext());
        holder.seeMoreView.setText(localizedStrings.getSeeAll());
    }

    private void bindVideoItem(VideoItemHolder holder, final VideoStoryItem item) {
        ThemeResolver.bindLabel(holder.categoryView, item);
        setTextOrHide(holder.titleView, item.getTitle());
        setTextOrHide(holder.durationView, item.getDeepUrl());
        // An empty string always hides the now-playing label in this list.
        setTextOrHide(holder.nowPlayingView, "");
        holder.thumbnail.loadImage(item.getRequest(), getRequestQueue().getImageLoader());
        // The placeholder comes from the holder's context and is set after the load request.
        holder.thumbnail.setdefaultImage(WidgetDrawables.getImagePlaceholderIcon(holder.getContext2()));
    }

    private com.ixvevel.np.shared.interstitial.AdController createAdManager(AdController adManager) {
        // This adapter is the listener, so finished requests come back to onRequestComplete.
        return new com.ixvevel.np.shared.interstitial.AdController(adManager, R.layout.ad_empty_horizontal, this)
                .setEmptyLayout(R.layout.ad_empty_horizontal)
                .configure(6, false);
    }

    /**
     * A null view is skipped, so layouts without that view still bind; null or empty text hides
     * the view with GONE, so it takes no space.
     */
    private void setTextOrHide(TextView v, CharSequence text) {
        if (v == null) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            v.setText(text);
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    protected int resolveViewType(int pos, VideoStoryItem item) {
        // A null item counts as type -1, so it is never sent to the ad controller.
        if ((item != null ? item.getType() : -1) == 1) {
            return adManager.getLayoutFor(pos, item);
        } else {
            if (itemLimit > 0) {
                // the last slot holds the "see all" entry
                if (pos == getItemCount()-1) {
                    return R.layout.see_all_horizontal_video;
                }
            }
        }
        return super.resolveViewType(pos, item);
    }


    @Override
    protected void bindItem(SingleTypeAdapter.ItemHolder holder, int pos, VideoStoryItem item) {


        if (holder instanceof AdWrapperHolder) {
            bindAdItem((AdWrapperHolder) holder, holder.getContext2(), pos, item);
        } else if (holder instanceof SeeAllHolder) {
            bindSeeAllItem((SeeAllHolder) holder);
        } else if (holder instanceof VideoItemHolder) {
            bindVideoItem((VideoItemHolder) holder, item);
        } else {
            super.bindItem(holder, pos, item);
        }
    }

    public void setItemLimit(int limit) {
        // Only stores the value; the slot count changes at the next replaceAll, while
        // resolveViewType uses the new value at once.
        itemLimit = limit;
    }


    @Override
    public void onRequestComplete(int pos) {
        // Rebinding the position lets the loaded ad be shown in place.
        notifyItemChanged(pos);
    }

    @Override
    public void onAdReceived(Object o) {
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context ctx, ViewGroup parent, int layoutId, int viewType) {
        if (layoutId == R.layout.see_all_horizontal_video) {
            return new SeeAllHolder(layoutId, ctx, parent, publicationId.languageId);
        } else if (layoutId == R.layout.item_news_video_list) {
            return new VideoItemHolder(layoutId, ctx, parent, publicationId.languageId, 0.57f);
        } else {
            // For any other layout, the item is looked up with viewType used as its index.
            VideoStoryItem item = getItem(viewType);
            if (item.getType() == 1) {
                SingleTypeAdapter.ItemHolder holder = adManager.createViewHolder2(ctx, parent, layoutId, viewType, item);
                return new AdWrapperHolder(holder);
            } else {
                return super.createHolder(ctx, parent, layoutId, viewType);
            }
        }
    }


    @Override
    public void replaceAll(List<? extends VideoStoryItem> list) {
        if (list != null) {
            int size = list.size();
            // one extra slot for the "see all" entry when the list is limited
            if (size > 1 && itemLimit > 0) {
                // Example: 8 items with a limit of 5 give 6 slots, five videos plus see-all; 3
                // items give 4 slots. A single item, or a limit of zero or less, shows every item
                // with no extra slot.
                super.setItemLimit(Math.min(size, itemLimit) + 1);
            } else {
                super.setItemLimit(size);
            }
        }
        // A null list is still passed on to the base adapter, with the slot count left unchanged.
        super.replaceAll(list);
    }

    /**
     * Holder for one video row; the language is set on the title and category views once, when the
     * holder is created.
     */
    public static class VideoItemHolder extends SingleTypeAdapter.ItemHolder {

        private final ManagerControlledDownloadImageView thumbnail;
        private final LanguageFontTextView titleView;
        private final LanguageFontTextView categoryView;
        private final TextView durationView;
        private final TextView nowPlayingView;

        public VideoItemHolder(int layoutId, Context ctx, ViewGroup parent, int language, float thumbRatio) {
            super(layoutId, ctx, parent);

            this.thumbnail = (ManagerControlledDownloadImageView) findView(R.id.imageView);
            this.titleView = (LanguageFontTextView) findView(R.id.title);
            this.categoryView = (LanguageFontTextView) findView(R.id.categoryText);
            this.durationView = (TextView) findView(R.id.video_time);
            this.nowPlayingView = (LanguageFontTextView) findView(R.id.tv_now_playing);

            categoryView.setLanguage(language);
            titleView.setLanguage(language);

            // The ratio comes from createHolder, which passes 0.57.
            thumbnail.setHeightRatio(thumbRatio);

        }

    }

    /**
     * Holder for the see-all row; its text is filled at bind time from the localized feed strings.
     */
    public static class SeeAllHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView seeMoreView;


        protected SeeAllHolder(int layoutId, Context ctx, ViewGroup parent, int language) {
            super(layoutId, ctx, parent);
            seeMoreView = (LanguageFontTextView) findView(R.id.tv_see_more);
            seeMoreView.setLanguage(language);
        }
    }


}
