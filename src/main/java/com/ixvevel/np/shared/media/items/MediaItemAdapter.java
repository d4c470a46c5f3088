/*
 * Binds a feed of news items in which items of type 22 get a video row that can play inline, while
 * other items go through the base feed adapter or an image row. computeItemViewType chooses the
 * row type, createOtherHolder builds the matching holder, and bindOtherItem fills in the title,
 * date line and image, and for video rows also sets up the play icon. A tap on the icon runs
 * playVideo, which gives the previously playing row back its thumbnail, records the tapped row in
 * lastPlayingHolder and starts playback into that row's container through the process-wide
 * SlikePlayer2 instance. Player callbacks then drive the row's PlayerView. Because
 * lastPlayingHolder is shared by every holder, at most one row shows the player at a time, and
 * detaching that row pauses playback.
 */
package com.ixvevel.np.shared.media.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.ixvevel.np.core.widget.CustomFrameLayout;
import com.ixvevel.np.core.widget.RatioControlledRelativeLayout;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.player.PlaybackConfig;
import com.ixvevel.np.shared.player.SlikePlayerController;
import com.ixvevel.np.shared.business.FeedItemAdapter;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

import in.slike.player.ui.views.PlayerView;
import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

public class MediaItemAdapter<T extends NewsItem2> extends FeedItemAdapter<T> {
    private final int videoViewType;
    /**
     * This takes the value of adPageId, so createOtherHolder builds an image row only when the
     * requested view type equals that value.
     */
    private final int imageViewType;
    private final FragmentManager fragmentManager;
    /**
     * Written only by releasePreviousPlayer and read by holders' release and detach logic; it is
     * never cleared, so it keeps pointing at the last row that started playback.
     */
    private VideoItemViewHolder lastPlayingHolder;

    public MediaItemAdapter(FragmentManager fragmentManager, int adPageId, PublicationId publicationId) {
        super(adPageId, publicationId);
        this.imageViewType = adPageId;
        this.videoViewType = R.layout.gvm_lang_gif_item_layout;
        this.fragmentManager = fragmentManager;
    }

    private void bindMediaItem(VideoItemViewHolder<T> holder, int position, T item) {
        bindItemCommon(holder, item);
        clearItemTags(holder, item);
        if (item instanceof FeedItem) {
            // Only FeedItem rows can carry a playable id; any other item shows its thumbnail with
            // no play icon.
            holder.bindVideo((FeedItem) item, position);
        } else {
            holder.setControlsVisibility(true,false);
        }
        // A fresh id on every bind keeps this container's id different from other rows'
        // containers, and playVideo passes that id to RenderingObjects.
        holder.playerContainer.setId(View.generateViewId());
    }

    private void bindItemCommon(ImageItemViewHolder<T> holder, T item) {
        bindText(holder, item);
        bindImage(holder, item);
    }

    private void clearItemTags(VideoItemViewHolder<T> holder, T item) {
        holder.iconIndicator.setTag(R.id.epaper_tag_type, null);
        holder.iconIndicator.setTag(R.id.epaper_tag_value, null);
        holder.iconIndicator.setOnClickListener(null);
    }

    private void pausePlayer() {
        SlikePlayer2.get().pause();
    }

    private void bindImage(ImageItemViewHolder<T> holder, NewsItem2 item) {
        holder.imageView.setHeightRatio(0.75f);
        holder.imageView.loadImage(item.getImageObject(), getRequestQueue().getImageLoader());
        // The video badge shows when the item has videos or its type is 4; otherwise it is removed
        // from the layout.
        holder.videoIconIndicator.setVisibility(item.hasVideos() || item.getType() == 4 ? View.VISIBLE : View.GONE);
    }

    private void bindText(ImageItemViewHolder<T> holder, NewsItem2 item) {
        applyLanguage(holder.titleView);
        showTextOrHide(holder.titleView, item.getTitle());
        showTextOrHide(holder.dateLineView, item.getDateLine());
    }

    @Override
    public void bindOtherItem(ItemHolder holder, int position, T item) {
        if (holder instanceof VideoItemViewHolder) {
            bindMediaItem((VideoItemViewHolder<T>) holder, position, item);
        } else if (holder instanceof ImageItemViewHolder) {
            bindItemCommon((ImageItemViewHolder<T>) holder, item);
        }
    }

    @Override
    protected int getAdLayoutId() {
        return R.layout.gvm_lang_ad_item_layout;
    }

    @Override
    public ItemHolder createOtherHolder(Context context, ViewGroup parent, int viewType, int layoutId){
        if (viewType == imageViewType) {
            return new ImageItemViewHolder<>(viewType, context, parent, publicationId.languageId);
        }else if (viewType == videoViewType) {
            return new VideoItemViewHolder<>(viewType, context, parent, publicationId.languageId);
        }
        // Any view type other than the two handled here yields null.
        return null;
    }

    public static class ImageItemViewHolder<T> extends ItemHolder {
        public final View imageContainer, videoIconIndicator;
        public final ManagerControlledDownloadImageView imageView;
        final CustomFrameLayout emptyView;
        final LanguageFontTextView titleView;
        final LanguageFontTextView dateLineView;

        ImageItemViewHolder(int viewType, Context context, ViewGroup parent, int languageId) {
            super(viewType, context, parent);
            imageContainer = findView(R.id.fl_image);
            imageView = (ManagerControlledDownloadImageView) findView(R.id.imageView);
            videoIconIndicator = findView(R.id.videoIconIndicator);
            emptyView = ((CustomFrameLayout) findView(R.id.customEmptyView));
            titleView = (LanguageFontTextView) findView(R.id.title);
            dateLineView = (LanguageFontTextView) findView(R.id.dateLine);
            // The placeholder uses the same 0.75 height ratio that bindImage sets on the image, so
            // both areas have the same size.
            emptyView.setHeightRatio(0.75f);
            titleView.setLanguage(languageId);
        }
    }

    @Override
    protected int computeItemViewType(int position) {
        NewsItem2 newsItem2 = getItem(position);
        // Type 22 items always take the video layout; all others keep whatever type the base
        // adapter assigns.
        if(newsItem2.getType() == 22){
            return videoViewType;
        }else{
            return super.computeItemViewType(position);
        }
    }

    /**
     * This holder is a non-static inner class so it can reach the adapter's lastPlayingHolder and
     * fragmentManager.
     */
    public class VideoItemViewHolder<T> extends ImageItemViewHolder<T> implements IMediaStatus,
            View.OnClickListener{
        private final PlayerView    playerView;
        private final View          iconIndicator;
        private final FrameLayout   playerContainer;
        private       PlaybackConfig playbackConfig;
        boolean controlsHidden = false;

        VideoItemViewHolder(int viewType, Context context, ViewGroup parent, int languageId) {
            super(viewType, context, parent, languageId);

            RatioControlledRelativeLayout ratioImageLayout = (RatioControlledRelativeLayout)
                    findView(R.id.videoImageLayout);
            this.playerView = (PlayerView) findView(R.id.top_container);
            this.iconIndicator = findView(R.id.videoIconIndicator);
            this.playerContainer = playerView.findViewById(R.id.container);

            ratioImageLayout.setHeightRatio(0.75f);

            // A new row starts with the thumbnail showing and the play icon hidden until bindVideo
            // finds a playable id.
            setControlsVisibility(true, false);
        }

        private void releasePreviousPlayer() {
            try {
                if (lastPlayingHolder != null) {
                    // The previous row goes back to its thumbnail with its icon, so two rows never
                    // show the player together. If the same row is tapped again, playVideo hides
                    // these controls again straight afterwards.
                    lastPlayingHolder.setControlsVisibility(true, true);
                }
                lastPlayingHolder = this;

            } catch (Exception ignore) {
            }
        }

        private void bindVideo(FeedItem item, int position) {


            // With no eid there is nothing to play, so the icon stays hidden and gets no click
            // listener.
            if (TextUtils.isEmpty(item.getEid())) {
                setControlsVisibility(true, false);
            } else {

                setControlsVisibility(true, true);

                this.iconIndicator.setTag(R.id.epaper_tag_type, position);
                // The item is stored on the icon itself, so after a row is reused onClick plays
                // the item from the latest bind.
                this.iconIndicator.setTag(R.id.epaper_tag_value, item);
                this.iconIndicator.setOnClickListener(this);
            }

        }


        @Override
        public void onClick(View v) {
            final Object type = v.getTag(R.id.epaper_tag_type);
            final Object data = v.getTag(R.id.epaper_tag_value);
            if (data instanceof FeedItem) {
                final FeedItem item = (FeedItem) data;
                playVideo(item);
            }
        }

        private void playVideo(FeedItem item) {
            releasePreviousPlayer();

            // (false, false) hides the thumbnail and the icon and makes the player view visible
            // before loading starts.
            setControlsVisibility(false, false);

            playbackConfig = SlikePlayerController.createVideoConfig(item);
            playbackConfig = SlikePlayerController.applyFullscreenSettings(playbackConfig);

            // The player is shared by every row, so whatever is playing is stopped before the new
            // media loads.
            SlikePlayer2.get().stop();
            final Context context = getContext2();
            // Ad skipping and prefetching are set on the global config before playMedia so they
            // apply to this playback.
            ConfigLoader.get().getPolicyEnforceConfig().skipAds(playbackConfig.canPlayOffline
                    (context));
            ConfigLoader.get().getPlayerConfig().shouldPrefetch(false);
            final RenderingObjects renderingObjects = new RenderingObjects(playerContainer.getId(),
                    fragmentManager);
            // Passing this holder makes it receive onStatus, onAdStatus, onError and the other
            // callbacks for this playback.
            SlikePlayer2.get().playMedia(playbackConfig.getMediaConfig(), renderingObjects, new Pair
                    <Integer, Long>(0, 0L), this);
        }

        void setControlsVisibility(boolean showImage, boolean showIcon) {
            imageContainer.setVisibility(showImage ? View.VISIBLE : View.GONE);
            iconIndicator.setVisibility(showIcon ? View.VISIBLE : View.GONE);

            if (playerView != null)
                playerView.setVisibility(showImage ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onAdStatus(AdsStatus adsStatus) {
            if (adsStatus == null)
                return;

            switch (adsStatus.currentState) {
                case 35:
                case 39:
                    // States 35 and 39 only hide the progress indicator; they are still forwarded
                    // below.
                    playerView.showProgress(false);
                    break;
                default:
                    break;
            }

            // While the player's own controls are hidden, the player view gets no ad updates, just
            // as onStatus forwards nothing then.
            if (!controlsHidden)
                playerView.onAdStatus(adsStatus);
        }

        @Override
        public void onError(SAException e) {
            try {
                if (playerView != null){
                    playerView.onError(e);}
            }catch (Exception l){
            }
        }

        @Override
        public void onPromptScreenShow() {
            if (playerView != null) {
                playerView.showProgress(false);
                playerView.showPlayerBackground(true);
            }
        }

        @Override
        public void onStatus(int status, Status statusObj) {
            // This status is dropped entirely, without forwarding it to the player view
            if (status == -10) {
                return;
            }
            switch (status) {
                case 6:
                case 7:
                    playerView.showProgress(false);
                    break;
                case 48:
                case 51:
                    playerView.showProgress(false);
                    break;
                case 5:
                    playerView.showProgress(false);
                    playerView.showHideErrorView(false);
                    break;
                case 8:
                    playerView.showProgress(true);
                    break;
                case 49:
                case 50:
                    playerView.showProgress(true);
                    break;
                case 20:

                    playerView.showPlayerBackground(false);
                    playerView.hideCloseButton();
                    playerView.getControl().hideFullScreenButton();

                    // playbackConfig is set in playVideo, so this branch needs playVideo to have
                    // run on this holder first.
                    if (!playbackConfig.isShowAds())
                        playerView.getControl().hideShareButton();

                    // Own controls are only used for player type 6
                    controlsHidden = SlikePlayer2.get().getPlayerType() != 6;
                    ((View) playerView.getControl()).setVisibility(controlsHidden ? View.GONE : View
                            .VISIBLE);

                    if (!controlsHidden) {
                        // Taps on the layout toggle the control bar only when the own controls are
                        // in use.
                        playerView.getLayoutContainer().setOnClickListener(this::toggleControls);

                        playerView.getControl().setControl(playbackConfig.getMediaConfig(),
                                SlikePlayer2.get());
                    }
                    break;

            }

            if (!controlsHidden) {
                // controlsHidden is read after the switch, so on status 20 the decision just made
                // already applies to that same status.
                playerView.onStatus(statusObj);
            }
        }

        private void toggleControls(View view) {
            playerView.getControl().toggleControlVisibility(Boolean.TRUE);
        }

        @Override
        public void onMute(boolean b) {
            // Unlike the other callbacks, this one has no null check on playerView.
            playerView.getControl().updateMute(b);
        }

        @Override
        protected void onViewRecycled2() {
            super.onViewRecycled2();
        }

        /**
         * Pausing is done on the shared player instance, so only detaching the row that is
         * currently playing pauses it.
         */
        @Override
        protected void onViewDetached() {
            // lastPlayingHolder is not cleared here, so the next playVideo still resets this row's
            // controls even after it is detached.
            if (lastPlayingHolder == this) {
                pausePlayer();
            }
            super.onViewDetached();
        }
    }
}
