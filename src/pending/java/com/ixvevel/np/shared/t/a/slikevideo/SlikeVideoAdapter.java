package com.ixvevel.np.shared.t.a.slikevideo;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixvevel.np.core.activity.BaseActivity;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.player.PlaybackConfig;
import com.ixvevel.np.shared.player.SlikePlayerController;
import com.ixvevel.np.shared.slike.SlikeLandscapeFragment;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import app.article.parser.f_2;

import in.slike.player.ui.views.PlayerView;
import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.w;

/**
 * Shows one news item as a thumbnail with an optional tap-to-play Slike video that replaces the
 * thumbnail inline.
 */
public class SlikeVideoAdapter<T extends NewsItem2> extends SingleItemAdapter {
    private final int language;
    private final FragmentManager fragmentManager;
    private NewsItem2 item;

    public SlikeVideoAdapter(FragmentManager manager, int layout, PublicationId langConfig) {
        super(layout);
        language = langConfig.languageId;
        this.fragmentManager = manager;
    }

    private void bindItem(SlikeVideoViewHolder holder, NewsItem2 item) {
        bindCommon(holder, item);
        bindVideo(holder, item);
    }

    private void bindCommon(SlikeVideoViewHolder holder, NewsItem2 item) {
        setTextOrHide(holder.titleView, item.getTitle());
        holder.thumbnail.loadImage(item.toImageSpec(), getRequestQueue().getImageLoader());
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.playerContainer.setVisibility(View.GONE);
        holder.videoIndicator.setVisibility(View.GONE);
    }

    /**
     * The play indicator only appears for FeedItems that yield both a non-empty eid and a playback
     * config; otherwise the row stays a plain thumbnail.
     */
    private void bindVideo(SlikeVideoViewHolder holder, NewsItem2 newsItem) {
        if (!(newsItem instanceof FeedItem)) {
            return;
        }
        final FeedItem item = (FeedItem) newsItem;
        final String eid = f_2.r(item.getEid(), item.getYoutubeId(), item.getPublisher());
        final PlaybackConfig pItem = SlikePlayerController.createVideoConfig(item);
        if (TextUtils.isEmpty(eid) || pItem == null) {
            return;
        }
        // The config rides on the indicator's tag so the holder's onClick can start that exact
        // item.
        holder.videoIndicator.setTag(pItem);
        holder.videoIndicator.setVisibility(View.VISIBLE);
        // The player is rendered into this frame by its id, so it needs a unique one
        FrameLayout playerFrame = holder.playerFrame;
        // A fresh id is taken on every bind, and startPlayback reads it when building the
        // rendering target, so it must run before any playback starts.
        playerFrame.setId(View.generateViewId());
    }

    private void setTextOrHide(TextView tv, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        // The holder is an inner class of this adapter, so the cast names the parameterised outer
        // type.
        SlikeVideoAdapter<T>.SlikeVideoViewHolder svh = (SlikeVideoAdapter<T>.SlikeVideoViewHolder) holder;
        bindItem(svh, item);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layout, int type) {
        return new SlikeVideoViewHolder(layout, context, parent);
    }

    public void setItem(NewsItem2 item) {
        this.item = item;
    }

    public void reset() {
    }

    private void pausePlayer() {
        SlikePlayer2.get().pause();
    }

    @Override
    protected int computeItemCount() {
        // Always one row; item must be set before binding or bindCommon will read a null item.
        return 1;
    }

    /**
     * Holds the inline player for one row and receives the shared player's status and ad callbacks
     * for it.
     */
    public class SlikeVideoViewHolder extends SingleTypeAdapter.ItemHolder implements View.OnClickListener, IMediaStatus {
        private final NPNetworkImageView thumbnail;
        private final View videoIndicator;
        private final ViewGroup playerContainer;
        private final FrameLayout playerFrame;
        private final LanguageFontTextView titleView;
        private PlayerView playerView;
        private PlaybackConfig currentItem;
        private boolean controlsHidden = false;

        SlikeVideoViewHolder(int layout, Context context, ViewGroup parent) {
            super(layout, context, parent);
            thumbnail = findView(R.id.imageView);
            videoIndicator = findView(R.id.videoIconIndicator);

            playerContainer = findView(R.id.slikeFrameLayout);
            titleView = findView(R.id.title);
            videoIndicator.setOnClickListener(this);
            titleView.setLanguage(language);

            // playerView starts as the layout's own PlayerView and is replaced when the landscape
            // fragment hands a view back through attachPlayer.
            PlayerView top = playerView = findView(R.id.top_container);
            playerFrame = top.findViewById(R.id.container);

        }

        /**
         * The returned view becomes the only child of the container, so later callbacks drive that
         * view.
         */
        private void attachPlayer(PlayerView pv) {
            playerView = pv;
            playerContainer.removeAllViews();
            playerContainer.addView(pv);
        }

        private void showPlayerInFragment() {
            final Context context = getContext2();
            if (context == null) {
                return;
            }
            if (context instanceof BaseActivity) {
                SlikeLandscapeFragment.show(((BaseActivity) context).getSupportFragmentManager(), playerView, this::attachPlayer);
            }
        }

        private void startPlayback(PlaybackConfig pItem) {
            currentItem=  pItem;
            // Passing false shows the player container and hides the thumbnail and indicator; the
            // flag meaning is inverted from its name.
            setPlayerVisible(false);
            // The player is shared, so any earlier media is stopped before this item is configured
            // and played.
            SlikePlayer2.get().stop();
            // Ads are skipped when the item can play offline; these config calls change global
            // player settings, so they must precede playMedia.
            ConfigLoader.get().getPolicyEnforceConfig().skipAds(pItem.canPlayOffline(getContext2()));
            ConfigLoader.get().getPlayerConfig().setAutoPlay(true);
            ConfigLoader.get().getPlayerConfig().shouldPrefetch(false);
            if (!pItem.isShowAds()) {
                playerView.getControl().hideShareButton();
            }

            RenderingObjects rendering = new RenderingObjects(playerFrame.getId(), fragmentManager);
            // Playback starts at the beginning, and this holder receives all status callbacks.
            SlikePlayer2.get().playMedia(pItem.getMediaConfig(), rendering, new Pair<>(0, 0L), this);
        }

        private void dismissLandscape() {
            final Context context = getContext2();
            if (context instanceof BaseActivity) {
                Fragment fragment = ((BaseActivity) context).getSupportFragmentManager().findFragmentByTag("SlikeLandscapeFragment");
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).dismiss();
                }
            }
        }

        private void toggleControls(View v) {
            playerView.getControl().toggleControlVisibility(true);
        }

        @Override
        public void onAdStatus(AdsStatus adsStatus) {
            if (adsStatus == null) {
                return;
            }
            // For ad states 35 and 39 the loading spinner is hidden.
            switch (adsStatus.currentState) {
                case 35:
                case 39:
                    playerView.showProgress(false);
                    break;
            }
            // When our own controls are hidden, ad and status events are not forwarded to the
            // player view.
            if (!controlsHidden) {
                playerView.onAdStatus(adsStatus);
            }
        }

        @Override
        public void onClick(View v) {
            final Object tag = v.getTag();
            if (tag instanceof PlaybackConfig) {
                startPlayback((PlaybackConfig) tag);
            }
        }

        @Override
        public void onError(SAException e) {
            try {
                if (playerView != null) {
                    playerView.onError(e);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onMute(boolean mute) {
            playerView.getControl().updateMute(mute);
        }

        @Override
        public void onPromptScreenShow() {
            if (playerView != null) {
                playerView.showProgress(false);
                playerView.showPlayerBackground(true);
            }
        }

        @Override
        public void onStatus(int status, Status message) {
            switch (status) {
                // Status -10 is dropped entirely, not even forwarded to the player view.
                case -10:
                    return;
            }
            switch (status) {
                case 5:
                    playerView.showProgress(false);
                    playerView.showHideErrorView(false);
                    break;
                case 6:
                case 7:
                case 48:
                case 51:
                    playerView.showProgress(false);
                    break;
                case 8:
                case 49:
                case 50:
                    playerView.showProgress(true);
                    break;
                case 18:
                    // 18 moves the player into the landscape fragment and 19 closes that fragment
                    // again.
                    showPlayerInFragment();
                    break;
                case 19:
                    dismissLandscape();
                    break;
                case 20:
                    playerView.showPlayerBackground(false);
                    playerView.hideCloseButton();

                    // Our controls stay only for player type 6; for any other type they are hidden
                    // and events stop being forwarded. This relies on currentItem having been set
                    // by startPlayback.
                    controlsHidden = (SlikePlayer2.get().getPlayerType() != 6);
                    ((View) playerView.getControl()).setVisibility(controlsHidden ? View.GONE : View.VISIBLE);
                    if (!controlsHidden) {
                        playerView.getLayoutContainer().setOnClickListener(this::toggleControls);

                        playerView.getControl().setControl(currentItem.getMediaConfig(), SlikePlayer2.get());
                    }
                    break;
            }
            if (!controlsHidden) {
                playerView.onStatus(message);
            }
        }

        @Override
        protected void onViewDetached() {
            pausePlayer();
            super.onViewDetached();
        }

        @Override
        public Pair getAuthToken(MediaConfig mediaConfig) {
            return w.a(this, mediaConfig);
        }

        @Override
        public String getMsgForID(int response) {
            return w.b(this, response);
        }

        @Override
        public PolicyConfig onPolicyConfig(MediaConfig mdo) {
            return w.k(this, mdo);
        }

        @Override
        public PendingIntent onPendingIntent(MediaConfig item) {
            return w.i(this, item);
        }

        @Override
        public void onPlayerReady(boolean block) {
            w.j(this, block);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int ratio, float aspectRatio) {
            w.n(this, width, height, ratio, aspectRatio);
        }

        @Override
        public AdObject onAdFor(MediaConfig nItem, int count, long duration) {
            return w.c(this, nItem, count, duration);
        }

        @Override
        public Pair onContainerRequired() {
            return w.e(this);
        }

        @Override
        public void onCues(Object tab) {
            w.f(this, tab);
        }

        @Override
        public void onVolumeChanged(float volume) {
            w.o(this, volume);
        }

        void setPlayerVisible(boolean play) {
            // true restores the thumbnail and indicator and hides the player; false does the
            // reverse.
            thumbnail.setVisibility(play ? View.VISIBLE : View.GONE);
            videoIndicator.setVisibility(play ? View.VISIBLE : View.GONE);
            playerContainer.setVisibility(play ? View.GONE : View.VISIBLE);
        }
    }
}
