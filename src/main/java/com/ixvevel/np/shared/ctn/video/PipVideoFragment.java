/*
 * Shared base of the video list screens. It turns a chosen video story or live channel into player
 * options, starts the player SDK in the screen's container, and is itself the IMediaStatus that
 * receives the SDK's status, ad and error callbacks. playVideo is the central path: it builds the
 * config, hides the overlay, records the label and the current item, then refreshes the
 * previous/next controls through updateSelection. Many hooks here do nothing or return neutral
 * values and take effect only where a subclass overrides them. currentPlayback links playVideo to
 * onStatus, which reads it when status 20 arrives.
 */
package com.ixvevel.np.shared.ctn.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.livetv.ChannelInfo;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.recycler.adapters.HorizontalAdapter;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.business.NewsListFragment;
import com.ixvevel.np.shared.feed.cards.NewsCardAdapter;
import com.ixvevel.np.shared.livetv.lists.LiveTvAdapter;
import com.ixvevel.np.shared.livetv.lists.SelectableTextAdapter;
import com.ixvevel.np.shared.livetv.lists.SelectionHost;
import com.ixvevel.np.shared.livetv.lists.TitleHeaderAdapter;
import com.ixvevel.np.shared.player.PlaybackConfig;
import com.ixvevel.np.shared.player.SlikePlayerController;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.slike.SlikeLandscapeFragment;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.widget.BottomBackFillAdView;

import in.slike.player.ui.views.PlayerView;
import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

/**
 * Base of the video screens: a list with a player above it that plays the chosen item through the
 * player SDK, previous/next controls, a section tab row and the request codes of the play and
 * pause actions that the picture-in-picture window shows.
 */
public abstract class PipVideoFragment extends NewsListFragment implements IMediaStatus {

    /**
     * Two distinct values, so the play and pause actions can be told apart.
     */
    public static final int playRequestCode = 101;
    public static final int pauseRequestCode = 102;

    /** Index of the playing item in the combined adapter. */
    protected int sectionIndex;
    /** Item to play once the list is there. */
    protected JsonModel pendingItem;
    /** Position clicked on the opening widget; Integer.MIN_VALUE when none. */
    protected int lastPosition = Integer.MIN_VALUE;
    protected String liveTvName;
    protected boolean pendingPlay = true;
    /** How the playing item was chosen, sent with the player's analytics. */
    protected String navigationSource;
    protected boolean isFromCricketWidget;
    protected boolean isTabMode;
    /**
     * Starts empty rather than null; setCategoryName replaces it.
     */
    protected String lastCategory = "";
    /**
     * Scroll action that scheduleScrollReset posts; while it is null, nothing is posted.
     */
    protected Runnable pendingRunnable;
    protected boolean isPerpetual;
    protected boolean skipOrientation;

    private String eventLabel;
    private JsonModel currentContent;
    /** Player options of the item handed to the player last. */
    private PlaybackConfig currentPlayback;
    /** The adapter that holds the playing item. */
    protected SelectionHost currentSectionAdapter;
    /**
     * Stays -1 until setSelectionHost runs; refreshSelection ignores negative or out-of-range
     * values.
     */
    private int selectionStart = -1;
    protected boolean adsEnabled;
    /** Analytics path of the screen part the playing item was chosen from. */
    protected String gaPath;
    /** The screen's message text, shown in the publication's language. */
    protected View messageView;
    /**
     * One instance per fragment, handed out by getSectionObject, so every caller reads and changes
     * the same state.
     */
    private final SectionState sectionState = new SectionState();
    /**
     * Last visibility reported to onVisibilityChanged; setResumed compares against it so that each
     * change is reported once.
     */
    private boolean visible;
    /**
     * True until applyVideoSettings reads a switch of 0; while false, playVideo starts only
     * user-initiated items.
     */
    private boolean autoPlay = true;

    /**
     * Holder of the video screens' layout: the player (in its frame), the previous/next controls,
     * the title bar and the overlay shown until an item plays.
     */
    public static abstract class VideoViewHolder extends ListHolder {
        public final View titleBar;
        public final View headerContainer;
        public final View overlayView;
        public final View contentView;
        public final View previousButton;
        public final View nextButton;
        public final View sideContainer;
        public final BottomBackFillAdView adLoader;
        public final ViewGroup playerFrame;
        public final PlayerView playerView;
        private final View bottomView;
        private final PipVideoFragment fragment;

        /**
         * Every view is found with findViewById and is null when the layout lacks it, which is why
         * the fragment checks each one before use.
         */
        public VideoViewHolder(View root, int recyclerId, PipVideoFragment fragment) {
            super(root, recyclerId);
            this.fragment = fragment;
            titleBar = root.findViewById(R.id.titleBar);
            headerContainer = root.findViewById(R.id.headerContainer);
            overlayView = root.findViewById(R.id.overlayView);
            contentView = root.findViewById(R.id.contentView);
            previousButton = root.findViewById(R.id.previousButton);
            nextButton = root.findViewById(R.id.nextButton);
            bottomView = root.findViewById(R.id.bottomView);
            sideContainer = root.findViewById(R.id.sideContainer);
            adLoader = root.findViewById(R.id.bottomAdView);
            playerFrame = root.findViewById(R.id.slikeFrameLayout);
            playerView = root.findViewById(R.id.top_container);
            // Clicks go straight to the fragment's onPreviousClicked and onNextClicked, so
            // subclasses decide what the controls do.
            if (previousButton != null) previousButton.setOnClickListener(v -> fragment.onPreviousClicked());
            if (nextButton != null) nextButton.setOnClickListener(v -> fragment.onNextClicked());
        }

        public View getBottomView() {
            return bottomView;
        }

        /** Opened from a detail screen, which passes the detail id. */
        public boolean isFromDetailScreen() {
            // Only the presence of the detailID key counts, and its value is not read; a fragment
            // without arguments gives false.
            Bundle args = fragment.getArguments();
            return args != null && args.containsKey("detailID");
        }

        /** On a detail screen the host shows the title, so the list's own title bar goes. */
        public void applyDetailMode() {
            if (titleBar != null) titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public VideoViewHolder getViewHolder() {
        // Assumes the holder kept by NewsListFragment is a VideoViewHolder; any other type throws
        // ClassCastException here.
        return (VideoViewHolder) super.getViewHolder();
    }

    /** URL of the section tab list. */
    protected String getSectionUrl() {
        return getSubSectionUrl();
    }

    /** Start position the screen was opened at. */
    protected int getPosition() {
        // Falls back to 0 when there are no arguments or no position key.
        return getArguments() != null ? getArguments().getInt("position", 0) : 0;
    }

    @Override
    protected String getAnalyticsScreen() {
        return getContentType();
    }

    public String getSectionName() {
        return sectionName;
    }

    /** Takes the feed's video switches: whether a list starts playing by itself. */
    protected void applyVideoSettings(PubSpecificConfig settings) {
        // A null config keeps auto-play on, and so does any nonzero switch; only
        // getDefaultVideoAutoPlay() returning 0 sets autoPlay to false.
        autoPlay = settings == null || settings.getDefaultVideoAutoPlay() != 0;
    }

    protected String getWidgetName() {
        return "";
    }

    protected String getContentType() {
        return "";
    }

    /** Title row of the section above the list, left out when there is no section name. */
    protected void addSectionDecoration(BaseDetailAdapter adapter) {
        // A null name and an empty one both leave the header out.
        if (sectionName != null && !sectionName.isEmpty()) {
            adapter.addAdapter(new TitleHeaderAdapter(R.layout.you_may_like_headline, publicationId.languageId, sectionName));
        }
    }

    /** Horizontal row of selectable section tabs. */
    protected HorizontalAdapter createHorizontalAdapter(HorizontalAdapter.ItemClickListener listener) {
        return new HorizontalAdapter(HorizontalAdapter.Config.Builder.create()
                .setAdapter(new SelectableTextAdapter<SectionItem>(R.layout.item_live_tv_section_tab, publicationId))
                .setLayoutResId(R.layout.item_horizontal_recyclerview_live)
                .setRecyclerViewId(R.id.recyclerView)
                .setClickListener(listener)
                .build());
    }

    /** Opens a section as its own video list. */
    protected void openSection(DetailSection section, String sectionUrl) {
        // Starts from a bundle carrying the edition and adds the section's own URL, the given
        // sub-section URL and the section's name; the section object itself goes through
        // FloatingArgs.store.
        Bundle args = BundleBuilder.putEdition(new Bundle(), publicationId);
        args.putString("sectionUrl", section.getSource().getSectionUrl());
        args.putString("subSectionUrl", sectionUrl);
        args.putString("sectionName", section.getSource().getName());
        FragmentContentActivity.start(getActivity(), args, "collapsingVideo", FloatingArgs.store(section));
    }

    /** The adapter that holds the playing item and the item's index in it. */
    protected void setSelectionHost(SelectionHost host, int index) {
        // Stored without a range check; refreshSelection checks the index against the adapter's
        // size when it uses it.
        currentSectionAdapter = host;
        selectionStart = index;
    }

    /** Marks the playing item in the adapter that holds it. */
    protected void refreshSelection() {
        // Example: with 4 items, index 3 is marked while 4 or -1 are skipped.
        if (currentSectionAdapter != null && selectionStart >= 0 && selectionStart < currentSectionAdapter.getItemCount()) {
            currentSectionAdapter.setSelectedIndex(selectionStart);
        }
    }

    /** The story the screen was opened for; it plays once the list is there. */
    public void setVideoStoryItem(VideoStoryItem item) {
        pendingItem = item;
    }

    /** Category of the list the playing item was chosen from. */
    protected void setCategoryName(String name) {
        lastCategory = name;
    }

    /** Label of how playback began; an earlier label stays. */
    protected void setEventLabelIfEmpty(String label) {
        // Null and empty both count as unset, so an empty label can still be replaced later.
        if (eventLabel == null || eventLabel.isEmpty()) {
            eventLabel = label;
        }
    }

    public String getEventLabel() {
        return eventLabel;
    }

    /** Shows the player area of the holder. */
    protected void setResumed(VideoViewHolder holder) {
        if (holder.contentView != null) holder.contentView.setVisibility(View.VISIBLE);
    }

    /** [previous exists, next exists] around the given index. */
    protected boolean[] getNeighbourFlags(int position) {
        // Returns {false, false} here, so without an override both controls turn INVISIBLE
        // whenever they are updated.
        return new boolean[2];
    }

    protected void updatePreviousControl() {
        if (getViewHolder() != null && getViewHolder().previousButton != null) {
            // INVISIBLE rather than GONE, so the control keeps its space and the row does not
            // shift.
            getViewHolder().previousButton.setVisibility(getNeighbourFlags(sectionIndex)[0] ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void updateNextControl() {
        if (getViewHolder() != null && getViewHolder().nextButton != null) {
            getViewHolder().nextButton.setVisibility(getNeighbourFlags(sectionIndex)[1] ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void showPrevNext() {
        if (getViewHolder() != null && getViewHolder().nextButton != null) getViewHolder().nextButton.setVisibility(View.VISIBLE);
    }

    protected void hidePrevNext() {
        if (getViewHolder() != null && getViewHolder().previousButton != null) getViewHolder().previousButton.setVisibility(View.VISIBLE);
    }

    /** Re-lays the holder after the controls changed. */
    protected void updateViewHolder(VideoViewHolder holder) {
        if (holder != null) holder.getRecyclerView().requestLayout();
    }

    public void updateSelection(int delay) {
        updatePreviousControl();
        updateNextControl();
    }

    protected void updateCurrentPosition() {
    }

    protected void scrollToRelated(int position) {
    }

    protected void adjustLayout() {
    }

    protected void playNextVideo() {
    }

    /**
     * Passes on to playNextVideo, which does nothing until a subclass overrides it.
     */
    public void onNextClicked() {
        playNextVideo();
    }

    public void onPreviousClicked() {
    }

    protected void onChannelSelected(String channel, boolean isFromNotification) {
    }

    /** Called with each item that starts playing. */
    protected void onContentChanged(JsonModel content) {
        // Kept so that refreshPlayer can start the same item again.
        currentContent = content;
    }

    protected void onVisibilityChanged(boolean isVisible) {
        visible = isVisible;
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        // Only a change is reported: two resumes in a row call onVisibilityChanged once.
        if (visible != resumed) onVisibilityChanged(resumed);
    }

    protected void onViewReady(RecyclerHolder holder, Bundle savedInstanceState) {
        adjustLayout();
    }

    @Override
    protected void bindViewHolder(RecyclerHolder holder, Bundle savedState) {
        super.bindViewHolder(holder, savedState);
        // Looked up in the fragment's whole view rather than the holder; it stays null while there
        // is no view.
        messageView = getView() != null ? getView().findViewById(R.id.network_error_text) : null;
        // A titleBar that is not a TextView, or a screen with a section name, keeps its current
        // title.
        if (getViewHolder().titleBar instanceof TextView && TextUtils.isEmpty(sectionName)) {
            ((TextView) getViewHolder().titleBar).setText(getDefaultTitle());
        }
        // Runs after the base binding, so the holder's views exist when subclasses adjust the
        // layout.
        onViewReady(holder, savedState);
    }

    /** Title shown when the screen was opened without a section name. */
    protected String getDefaultTitle() {
        return getString(R.string.video_list_title);
    }

    /** The name of the channel playing, for the audio player's notification. */
    public String getChannelName() {
        return liveTvName;
    }

    /** Whether the player goes without its ads whatever the played item's own ad flag says. */
    protected boolean shouldSkipAds() {
        return false;
    }

    /**
     * The player's status, as the list rows' players take it: 5 (playing) clears an earlier error,
     * 20 wires the control to the player, 18 and 19 open and close the landscape player.
     */
    @Override
    public void onStatus(int status, Status data) {
        PlayerView playerView = getViewHolder() != null ? getViewHolder().playerView : null;
        // Status -10 and a missing player view end the call early, so the player view does not get
        // those statuses either.
        if (playerView == null || status == -10) return;
        if (status == 5) {
            playerView.showHideErrorView(false);
        } else if (status == 20) {
            ((View) playerView.getControl()).setVisibility(SlikePlayer2.get().getPlayerType() == 6 ? View.VISIBLE : View.GONE);
            playerView.getLayoutContainer().setOnClickListener(v -> playerView.getControl().toggleControlVisibility(true));
            // Reads currentPlayback, so playVideo must have handed an item to the player before
            // status 20 arrives.
            playerView.getControl().setControl(currentPlayback.getMediaConfig(), SlikePlayer2.get());
        } else if (status == 18) {
            SlikeLandscapeFragment.showLandscape(getActivity().getSupportFragmentManager(), playerView, getViewHolder().playerFrame::addView);
        } else if (status == 19) {
            // Found by tag, so only a fragment added under the SlikeLandscapeFragment tag is
            // dismissed; the instanceof check also covers the case where none is showing.
            Fragment landscape = getActivity().getSupportFragmentManager().findFragmentByTag("SlikeLandscapeFragment");
            if (landscape instanceof SlikeLandscapeFragment) ((SlikeLandscapeFragment) landscape).dismiss();
        }
        // Every status that gets past the early return reaches the player view, including those
        // not matched above.
        playerView.onStatus(data);
    }

    @Override
    public void onAdStatus(AdsStatus status) {
        if (status != null && getViewHolder() != null && getViewHolder().playerView != null) getViewHolder().playerView.onAdStatus(status);
    }

    @Override
    public void onError(SAException e) {
        if (getViewHolder() != null && getViewHolder().playerView != null) getViewHolder().playerView.onError(e);
    }

    protected boolean isActive() {
        // False both before the fragment is attached and while it is being removed.
        return isAdded() && !isRemoving();
    }

    /** No activity or no view to show anything in. */
    protected boolean isUiUnavailable() {
        return getActivity() == null || getViewHolder() == null;
    }

    protected void hideProgressState() {
        updateProgress(false);
        hideRefresh();
    }

    /** Stops what plays before another item is handled. */
    protected void onPlayerEnded() {
        try {
            // Exceptions from the SDK are logged and not rethrown, so callers carry on with the
            // next item.
            SlikePlayer2.get().stop();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /** Stops the player; a full clean-up also hides the player area. */
    protected void hideVideoPlayer(boolean fullCleanup) {
        // The player always stops; only a full clean-up also hides contentView.
        onPlayerEnded();
        if (fullCleanup && getViewHolder() != null && getViewHolder().contentView != null) {
            getViewHolder().contentView.setVisibility(View.GONE);
        }
    }

    /** Scrolls to the playing item again once the list has laid out its new rows. */
    protected void scheduleScrollReset() {
        if (pendingRunnable != null) {
            // The delay is a fixed 500 ms, and each call posts again, so two calls scroll twice.
            getHandler().postDelayed(pendingRunnable, 500);
        }
    }

    /** Analytics name of the list an item was chosen from. */
    protected String getAnalyticsLabel(NetworkRecyclerAdapter adapter) {
        // Worked cases: a NewsCardAdapter with a section id reports that id, a LiveTvAdapter
        // reports "LiveTv", and any other adapter, including null, reports "HomeVideos".
        if (adapter instanceof NewsCardAdapter && ((NewsCardAdapter) adapter).getSectionId() != null) {
            return ((NewsCardAdapter) adapter).getSectionId();
        }
        return adapter instanceof LiveTvAdapter ? "LiveTv" : "HomeVideos";
    }

    protected void setSideViewVisibility(int visibility) {
        if (getViewHolder() != null && getViewHolder().sideContainer != null) {
            getViewHolder().sideContainer.setVisibility(visibility);
        }
    }

    /** Load state of the section this screen shows. */
    protected SectionState getSectionObject() {
        return sectionState;
    }

    /** Whether the section is loading, its state (-1 once it has rows) and the last page answered. */
    public static class SectionState {
        private boolean loading;
        /**
         * Starts at 0 until setState runs.
         */
        private int state;
        /**
         * -1 means no page has been answered yet.
         */
        private int lastPage = -1;

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public void setState(int state) {
            this.state = state;
            // Reaching -1 also ends the loading flag, with no separate setLoading(false) needed.
            if (state == -1) loading = false;
        }

        public void updatePage(int page) {
            lastPage = page;
        }

        public boolean isLoading() {
            return loading;
        }

        public int getState() {
            return state;
        }

        public int getLastPage() {
            return lastPage;
        }
    }

    /** Plays the item again, e.g. once the screen shows again. */
    protected void refreshPlayer() {
        // Nothing happens before any item has played or once the view is gone. The replay counts
        // as automatic, so it does not start while auto-play is off.
        if (currentContent != null && getViewHolder() != null) {
            playVideo(currentContent, false);
        }
    }

    /** Shows the progress while nothing is loaded, and the error row when loading failed. */
    protected void updateLoadState(NetworkResponse response, VolleyError error) {
        updateProgress(false);
        // The error row shows only when the request failed and the list is still empty; a failure
        // while rows are shown leaves them in place.
        if (error != null && getContentAdapter() != null && getContentAdapter().getItemCount() == 0) {
            showNetworkError();
        }
    }

    /** Plays a video story or a live channel in the player container. */
    protected void playVideo(JsonModel item, boolean isUserInitiated) {
        PlaybackConfig playback = null;
        if (item instanceof VideoStoryItem) {
            playback = SlikePlayerController.createVideoStoryConfig((VideoStoryItem) item);
        } else if (item instanceof ChannelInfo) {
            playback = SlikePlayerController.createLiveTvConfig((ChannelInfo) item);
        }
        // Any other item type, a missing activity or view, or an automatic start with auto-play
        // off returns before anything changes, so the label, the current item and the controls
        // stay as they were.
        if (playback == null || getActivity() == null || getViewHolder() == null || (!isUserInitiated && !autoPlay)) {
            return;
        }
        // Since setEventLabelIfEmpty keeps the first label, later items carry the label of the
        // first playback.
        setEventLabelIfEmpty(isUserInitiated ? "user-initiated" : "autoplay");
        if (getViewHolder().overlayView != null) getViewHolder().overlayView.setVisibility(View.GONE);
        try {
            // Ads are skipped when the subclass asks for it or when the item can play offline; the
            // flag is set on the SDK's config before playMedia runs.
            ConfigLoader.get().getPolicyEnforceConfig().skipAds(shouldSkipAds() || playback.canPlayOffline(getActivity()));
            SlikePlayerController.getInstance(getActivity()).setCurrentUrl(String.valueOf(item));
            // Stored before playMedia so that the status-20 callback finds the config of this
            // item.
            currentPlayback = playback;
            SlikePlayer2.get().playMedia(playback.getMediaConfig(),
                    new RenderingObjects(R.id.container, getChildFragmentManager()), new Pair<>(0, 0L), this);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        // Runs even when the player threw, so the item is recorded as current and the controls
        // refresh either way.
        onContentChanged(item);
        updateSelection(0);
    }

    /** Playback began from a click: the player area shows again. */
    protected void onPlayerStarted() {
        if (getViewHolder() != null && getViewHolder().contentView != null) {
            getViewHolder().contentView.setVisibility(View.VISIBLE);
        }
    }

    /** Back to the top of an empty list while it loads again. */
    protected void resetLayout() {
        // Shows progress after scrolling to page 0; hideProgressState later turns it off.
        scrollToPage(0);
        updateProgress(true);
    }

    /** Scroll action that brings the playing item into view. */
    protected Runnable getScrollRunnable() {
        // The index is copied now, so the runnable scrolls to the item playing when it was made.
        // Example: made at index 3, it still scrolls to 3 after sectionIndex becomes 5.
        final int index = sectionIndex;
        return () -> scrollToPage(index);
    }
}
