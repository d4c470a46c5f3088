/*
 * Hosts a Slike video player inside a fragment and reports its events to analytics. onCreate reads
 * the arguments into the playback config, titles and analytics labels, and onActivityCreated then
 * starts playback through the shared SlikePlayer2. Status and ad callbacks go to this fragment, or
 * to an activity or parent fragment that implements IMediaStatus. They drive the progress
 * indicator, the control buttons, fullscreen switching and trackPlayerEvent. Playback ownership is
 * marked by storing this fragment's toString() as the controller's current URL, and VideoHolder
 * stops the shared player only while that marker still matches.
 */
package com.ixvevel.np.shared.slike;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ads.fragment.video.pip.PipFragment;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.player.PlaybackConfig;
import com.ixvevel.np.shared.player.SlikePlayerController;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import app.article.parser.ContentUtils;

import in.slike.player.ui.views.PlayerView;
import in.slike.player.v3.SLControl;
import in.slike.player.v3.SLControlListener;
import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3.gestures.SlikeGestureControl;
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

import java.io.Serializable;

/**
 * Implements IMediaStatus so it can be passed to playMedia as the status listener, and
 * SLControlListener so it can be passed to the control and gesture setControl calls.
 */
public class SlikeVideoFragment extends BaseFragment implements IMediaStatus, SLControlListener {
    /**
     * Used by onStatus to run fullscreen enter and exit on the main thread instead of inside the
     * player callback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected PlaybackConfig slikeConfig;
    protected PublicationId publicationId;
    protected String sectionAdCode;
    /**
     * Set in onAttach; when non-null it is given to playMedia instead of this fragment, so this
     * fragment's own onStatus and onAdStatus are not the ones registered.
     */
    private IMediaStatus mediaStatusListener;
    /**
     * Defaults to 1001 when absent; the value 1004 turns off landscapeMode and shows the border
     * view.
     */
    private int contentType;
    /**
     * contentTracked and viewTracked make statuses 1 and 4 produce their analytics events only
     * once per fragment instance.
     */
    private boolean contentTracked = false;
    private boolean viewTracked = false;
    private boolean sendScreenView;
    private String videoTitle;
    private String userAction;
    /**
     * Computed once in onCreate; when true, onPause and onResume consult picture-in-picture state
     * and resumeOnReturn instead of always pausing and reattaching.
     */
    protected boolean landscapeMode = false;
    private boolean resumeOnReturn = true;
    private SlikeGestureControl gestureControl = null;
    private String gaPath;
    private String eventLabel;
    /**
     * Set on status 20 unless the player type is 6; while true, statuses and ad statuses are no
     * longer forwarded to the player view or gesture control, though they are still tracked.
     */
    boolean controlsHidden = false;
    private String sectionLabel;
    protected boolean adPlaying = false;

    private void setFullUserOrientation() {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
    }

    private void setPortrait() {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Creates the gesture control at most once, and only when the player config enables gestures;
     * startPlayback sets that flag to true before playing, so the check normally passes after
     * playback starts. Any exception leaves gestureControl unchanged.
     */
    private void initGestures(FrameLayout layoutContainer, SLControl control) {
        if (layoutContainer == null || getActivity() == null) {
            return;
        }
        try {
            if (!ConfigLoader.get().getPlayerConfig().isGestureEnable) {
                return;
            }
            if (gestureControl == null) {
                gestureControl = new SlikeGestureControl(getActivity(), layoutContainer, control);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * A null bundle leaves every field at its default, so contentType stays 0 rather than 1001.
     */
    private void readArguments(Bundle args) {
        if (args == null) {
            return;
        }
        publicationId = BundleBuilder.getEdition(args);
        sectionAdCode = args.getString("sectionAdCde");
        contentType = args.getInt("content_type", 1001);
        videoTitle = args.getString("video_title");
        // Falls back to sectionName when video_title is missing or empty.
        if (TextUtils.isEmpty(videoTitle)) {
            videoTitle = args.getString("sectionName");
        }

        // Goes through setPlaybackConfig, so a non-empty media title in the config replaces the
        // title chosen above.
        Serializable serializable = args.getSerializable("argsKeySlikeConfig");
        if (serializable instanceof PlaybackConfig) {
            setPlaybackConfig((PlaybackConfig) serializable);
        }

        userAction = args.getString("argsKeyUserAction", "user-inititaed");

        // The first non-empty value in the order video_event_label, video_listing, sectionNameEng,
        // sectionName becomes the label for every analytics event.
        eventLabel = args.getString("video_event_label");
        if (TextUtils.isEmpty(eventLabel)) {
            eventLabel = args.getString("video_listing");
        }
        if (TextUtils.isEmpty(eventLabel)) {
            eventLabel = args.getString("sectionNameEng");
        }
        if (TextUtils.isEmpty(eventLabel)) {
            eventLabel = args.getString("sectionName");
        }
        gaPath = args.getString("appGaPath");
        sendScreenView = args.getBoolean("sendScreenView", false);
    }

    private void updateFullscreenMode() {
        // Must run after readArguments because it depends on contentType; for example, contentType
        // 1004 gives false regardless of the offline setting.
        landscapeMode = contentType != 1004 && NavigationHelper.isOfflineModeEnabled(getActivity());
    }

    private void updateBorderVisibility() {
        if (contentType == 1004) {
            getViewHolder().borderView.setVisibility(View.VISIBLE);
        } else {
            getViewHolder().borderView.setVisibility(View.GONE);
        }
    }

    /**
     * A PipFragment always autoplays; any other instance autoplays only when its parent is a
     * BaseFragment reporting isVisible2, and otherwise or on an exception it does not.
     */
    private boolean shouldAutoPlay() {
        try {
            if (this instanceof PipFragment) {
                return true;
            }
            Fragment fragment = getParentFragment();

            if (fragment instanceof BaseFragment) {
                return ((BaseFragment) fragment).isVisible2();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return false;
    }

    @SuppressLint("NewApi")
    private boolean isInPip() {
        if (getActivity() != null) {
            return getActivity().isInPictureInPictureMode();
        }
        return false;
    }

    /**
     * Returns without playing unless the view is ready, a config exists and the fragment is
     * attached to an activity. Each ConfigLoader setting is written before playMedia so the player
     * reads it for this media.
     */
    private void startPlayback() {
        if (isNotReady() ||
                slikeConfig == null ||
                getActivity() == null ||
                !isAdded()) {
            return;
        }
        try {
            ConfigLoader.get().getPlayerConfig().isGestureEnable = true;
            // Ads are skipped whenever the config reports it can play offline.
            ConfigLoader.get().getPolicyEnforceConfig().skipAds(slikeConfig.canPlayOffline(getActivity()));
            ConfigLoader.get().getPlayerConfig().setAutoPlay(shouldAutoPlay());
            ConfigLoader.get().getPlayerConfig().shouldPrefetch(false);
            if (!slikeConfig.isShowAds()) {
                getViewHolder().getPlayerView().getControl().hideShareButton();
            }
            RenderingObjects robj = new RenderingObjects(R.id.container, getChildFragmentManager());
            // Records this fragment as the owner of the shared player; releaseIfOwner later
            // compares against this same string.
            SlikePlayerController.getInstance(getContext()).setCurrentUrl(this.toString());
            // Starts from the position pair (0, 0L) and reports status to mediaStatusListener when
            // one was found in onAttach, else to this fragment.
            SlikePlayer2.get().playMedia(slikeConfig.getMediaConfig(), robj,
                    new Pair<Integer, Long>(0, 0L),
                    mediaStatusListener == null ? this : mediaStatusListener);
            setFullUserOrientation();
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    /**
     * An empty category is how trackPlayerEvent signals that a status has nothing to report, so no
     * event is sent for it.
     */
    private void sendGaEvent(final String category, String action, String label) {
        if (getActivity() == null || TextUtils.isEmpty(category)) {
            return;
        }
        AnalyticsTracker.trackEventWithCategory(getActivity(), category, action, label);
    }

    private void trackVideoView() {
        if (getActivity() == null) {
            return;
        }
        AppsFlyerTracker.getInstance(getActivity()).trackEvent("videoview");
    }

    /**
     * Runs only when the sendScreenView argument was true, and is reached only from the first
     * status 1.
     */
    private void sendScreenView() {
        if (!sendScreenView) {
            return;
        }
        String path = ContentUtils.joinNonEmpty("/", gaPath, sectionLabel);
        AnalyticsTracker.trackEvent(getActivity(), path);
    }

    /**
     * A zero dimension keeps the current layout value; for example, (720, 0) changes only the
     * width.
     */
    public void setVideoSize(int width, int height) {
        if (isNotReady()) {
            return;
        }
        if ((getViewHolder().playerView != null)) {
            ViewGroup.LayoutParams layoutParams = getViewHolder().playerView.getLayoutParams();
            if (width != 0) {
                layoutParams.width = width;
            }
            if (height != 0) {
                layoutParams.height = height;
            }
            getViewHolder().playerView.setLayoutParams(layoutParams);
        }
    }

    public void setVideoScale(float scaleX, float scaleY) {
        if (isNotReady()) {
            return;
        }
        if (getViewHolder().playerView != null) {
            getViewHolder().playerView.setScaleY(scaleY);
            getViewHolder().playerView.setScaleX(scaleX);
        }
    }

    /**
     * A null config clears slikeConfig but leaves sectionLabel and videoTitle as they were.
     */
    protected void setPlaybackConfig(PlaybackConfig slikeConfig) {
        this.slikeConfig = slikeConfig;
        if (slikeConfig == null) {
            return;
        }
        sectionLabel = slikeConfig.getTitle();
        if (!TextUtils.isEmpty(slikeConfig.getMediaConfig().getTitle())) {
            videoTitle = slikeConfig.getMediaConfig().getTitle();
        }
    }

    public void suspendPlayer() {
        if (getViewHolder() != null) {
            getViewHolder().pauseOnHide();
        }
    }

    /**
     * Releases the shared player first, but only if this fragment still owns it, then lets the
     * base class reset.
     */
    @Override
    public void resetState() {
        if (getViewHolder() != null) {
            getViewHolder().releaseIfOwner(this);
        }
        super.resetState();
    }

    @Override
    protected VideoHolder createViewHolder(View view) {
        VideoHolder holder = new VideoHolder(view);
        // Ties the player view to this fragment's lifecycle as soon as the holder is built.
        holder.getPlayerView().setLifeCycle(getLifecycle(), this);
        return holder;
    }

    public void releaseControl() {
        if (getViewHolder() != null) {
            getViewHolder().releaseIfOwner(this);
        }
    }

    /**
     * Posted from status 18; hides the system bars, stretches the player to its parent and locks
     * the orientation to landscape.
     */
    public void enterFullscreen() {
        if (getActivity() == null)
            return;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getViewHolder().getPlayerView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void exitFullscreen() {
        if (getActivity() == null) {
            return;
        }
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Restores the height measured before fullscreen, keeping full width; the system UI flags
        // set on entry are cleared.
        getViewHolder().getPlayerView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getViewHolder().getPlayerView().getFirstMeasuredHeight()));
        // Returns to the user-chosen orientation rather than portrait, so the device can rotate
        // freely again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    @Override
    public VideoHolder getViewHolder() {
        return (VideoHolder) super.getViewHolder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_slike_video_container;
    }

    protected PlaybackConfig getSlikeConfig() {
        return slikeConfig;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starting here means onCreate has already applied the arguments, so slikeConfig is filled
        // in when the arguments carried one.
        startIfConfigured();
    }

    /**
     * States 35 and 39 hide the progress indicator; 22 sets adPlaying and 27 or 39 clears it. For
     * example, state 39 hides progress, clears adPlaying and is tracked as "Ad Error". Tracking
     * runs even while the controls are hidden.
     */
    @Override
    public void onAdStatus(AdsStatus adsStatus) {
        try {
            if (adsStatus == null || getViewHolder() == null) {
                return;
            }
            int id = adsStatus.currentState;
            if (id == 35 || id == 39) {
                getViewHolder().playerView.showProgress(false);
            }
            if (id == 22) {
                this.adPlaying = true;
            } else if (id == 27 || id == 39) {
                this.adPlaying = false;
            }

            if (!controlsHidden) {
                getViewHolder().playerView.onAdStatus(adsStatus);
                if (gestureControl != null) {
                    gestureControl.onAdStatus(adsStatus);
                }
            }
            trackPlayerEvent(adsStatus.currentState);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        // The activity takes precedence; the parent fragment is used only when the activity does
        // not implement IMediaStatus.
        if (getActivity() instanceof IMediaStatus) {
            mediaStatusListener = (IMediaStatus) getActivity();
        } else if (getParentFragment() instanceof IMediaStatus) {
            mediaStatusListener = (IMediaStatus) getParentFragment();
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the fullscreen mode is computed, because that mode depends on
        // contentType.
        readArguments(getArguments());
        updateFullscreenMode();
    }

    @Override
    public void onDestroy() {
        // Stops the shared player only if this fragment owns it, then resets the orientation to
        // portrait.
        if (getViewHolder() != null) {
            getViewHolder().releaseIfOwner(this);
        }
        setPortrait();
        super.onDestroy();
    }

    @Override
    public void onError(SAException e) {
        try {
            getViewHolder().playerView.onError(e);
            if (gestureControl != null) {
                gestureControl.onError(e);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onPause() {
        // In landscapeMode while in picture-in-picture, playback is left running and
        // resumeOnReturn is cleared so onResume skips reattaching. Outside landscapeMode it always
        // pauses.
        if (landscapeMode) {
            if (!isInPip()) {
                resumeOnReturn = true;
                if (getViewHolder() != null) {
                    getViewHolder().pauseOnHide();
                }
            } else {
                resumeOnReturn = false;
            }
        } else if (getViewHolder() != null) {
            getViewHolder().pauseOnHide();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeOnReturn is used up once, so only the first resume after a normal pause reattaches
        // while landscapeMode is on.
        if (landscapeMode) {
            if (resumeOnReturn) {
                if (getViewHolder() != null) {
                    getViewHolder().onContextAttached(getActivity());
                }
                resumeOnReturn = false;
            }
        } else if (getViewHolder() != null) {
            getViewHolder().onContextAttached(getActivity());
        }
    }

    @Override
    public void onStatus(int eventObjectType, Status statusObj) {
        PlayerView playerView = getViewHolder().playerView;
        // this event is neither shown on the player nor tracked
        if (eventObjectType == -10) {
            return;
        }
        switch (eventObjectType) {
            case 5: {
                playerView.showProgress(false);
                playerView.showHideErrorView(false);
                break;
            }
            case 6:
            case 7: {
                playerView.showProgress(false);
                break;
            }
            case 8:
            case 49:
            case 50:
                playerView.showProgress(true);
                break;
            case 48:
            case 51:
                playerView.showProgress(false);
                break;
            // Status 20 shows the next, previous and pip buttons according to the config flags,
            // and then decides whether the controls stay visible.
            case 20:
                playerView.showPlayerBackground(false);
                if (slikeConfig.isFeatured()) {
                    playerView.showNextButton();
                }
                if (slikeConfig.isLive()) {
                    playerView.showPrevButton();
                }
                if (slikeConfig.needsNetwork(getContext())) {
                    playerView.showPipButton();
                }
                // Player type 6 keeps the controls visible and connects the click toggle, gestures
                // and control listeners; any other type hides the control view.
                controlsHidden = SlikePlayer2.get().getPlayerType() != 6;
                ((View) playerView.getControl()).setVisibility(controlsHidden ? View.GONE : View.VISIBLE);

                if (!controlsHidden) {
                    playerView.getLayoutContainer().setOnClickListener(v -> playerView.getControl().toggleControlVisibility(true));
                    initGestures(playerView.getLayoutContainer(), playerView.getControl());
                    playerView.getControl().setControl(slikeConfig.getMediaConfig(), SlikePlayer2.get(), this);
                    if (gestureControl != null) {
                        gestureControl.setControl(slikeConfig.getMediaConfig(), SlikePlayer2.get(), this);
                    }
                }
                break;
            case 18:
                mainHandler.post(this::enterFullscreen);
                break;
            case 19:
                mainHandler.post(this::exitFullscreen);
                break;
        }

        // Runs after the switch, so a status 20 that leaves controlsHidden false is itself
        // forwarded to the player view and the gesture control.
        if (!controlsHidden) {
            playerView.onStatus(statusObj);
            if (gestureControl != null) {
                gestureControl.onStatus(statusObj);
            }
        }
        trackPlayerEvent(eventObjectType);
    }

    @Override
    public void onStop() {
        if (getViewHolder() != null) {
            getViewHolder().pauseOnHide();
        }
        super.onStop();
    }

    protected void startIfConfigured() {
        // Does nothing while no config is set, so playback never starts without one.
        if (slikeConfig != null) {
            updateBorderVisibility();
            startPlayback();
        }
    }

    public void pausePlayer() {
        if (getViewHolder() != null) {
            getViewHolder().pausePlaybackNow();
        }
    }

    /**
     * Ad states and media statuses share this one numeric mapping. For example, the first status 1
     * builds the action from userAction, gaPath and sectionLabel, sends the screen view and
     * reports VideoContent; a later status 1 yields an empty category and sends nothing. Status 9
     * replaces the action with "Bad media"; every other mapped status uses sectionLabel as the
     * action.
     */
    public void trackPlayerEvent(int status) {
        String action = sectionLabel;
        String category;
        switch (status) {
            case 22: {
                category = "AdRequest";
                break;
            }
            case 31: {
                category = "AdView";
                break;
            }
            case 29: {
                category = "AdSkip";
                break;
            }
            case 1: {
                if (!contentTracked) {
                    contentTracked = true;
                    action = ContentUtils.joinNonEmpty("/", userAction, gaPath, sectionLabel);
                    sendScreenView();
                    category = "VideoContent";
                } else {
                    category = "";
                }
                break;
            }
            case 4: {
                if (!viewTracked) {
                    viewTracked = true;
                    trackVideoView();
                    category = "VideoView";
                } else {
                    category = "";
                }
                break;
            }
            case 9: {
                category = "VideoError";
                action = "Bad media";
                break;
            }
            case 13: {
                category = "VideoReplay";
                break;
            }
            case 14: {
                category = "VideoComplete";
                break;
            }

            case 39: {
                category = "Ad Error";
                break;
            }
            case 26: {
                category = "AdComplete";
                break;
            }
            default:
                category = "";
        }

        sendGaEvent(category, action, eventLabel);
    }

    /**
     * This override and those after it pass straight to the IMediaStatus or SLControlListener
     * default implementations.
     */
    @Override
    public Pair getAuthToken(MediaConfig mediaConfig) {
        return IMediaStatus.super.getAuthToken(mediaConfig);
    }

    @Override
    public String getMsgForID(int i) {
        return IMediaStatus.super.getMsgForID(i);
    }

    @Override
    public AdObject onAdFor(MediaConfig mediaInfo, int prevAdSize, long duration) {
        return IMediaStatus.super.onAdFor(mediaInfo, prevAdSize, duration);
    }

    @Override
    public Pair onContainerRequired() {
        return IMediaStatus.super.onContainerRequired();
    }

    @Override
    public void onCues(Object o) {
        IMediaStatus.super.onCues(o);
    }

    @Override
    public void onMute(boolean b) {
        IMediaStatus.super.onMute(b);
    }

    @Override
    public boolean onNextClick(int i) {
        return SLControlListener.super.onNextClick(i);
    }

    @Override
    public PendingIntent onPendingIntent(MediaConfig mediaConfig) {
        return IMediaStatus.super.onPendingIntent(mediaConfig);
    }

    @Override
    public boolean onPipClick(int i) {
        return SLControlListener.super.onPipClick(i);
    }

    @Override
    public void onPlayerReady(boolean b) {
        IMediaStatus.super.onPlayerReady(b);
    }

    @Override
    public PolicyConfig onPolicyConfig(MediaConfig mediaConfig) {
        return IMediaStatus.super.onPolicyConfig(mediaConfig);
    }

    @Override
    public boolean onPrevClick(int i) {
        return SLControlListener.super.onPrevClick(i);
    }

    @Override
    public void onPromptScreenShow() {
        IMediaStatus.super.onPromptScreenShow();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int podNumber, float aspectRatio) {
        IMediaStatus.super.onVideoSizeChanged(width, height, podNumber, aspectRatio);
    }

    @Override
    public void onVolumeChanged(float frac) {
        IMediaStatus.super.onVolumeChanged(frac);
    }

    /**
     * Finds the border and player views once per view; the border starts hidden until
     * updateBorderVisibility shows it.
     */
    public static class VideoHolder extends BaseFragment.ViewHolder {
        private final View borderView;
        private final PlayerView playerView;

        public VideoHolder(View view) {
            super(view);
            borderView = view.findViewById(R.id.youtubeBorder);
            playerView = view.findViewById(R.id.top_container);
            borderView.setVisibility(View.GONE);
        }

        public PlayerView getPlayerView() {
            return playerView;
        }

        /**
         * Stops the shared player and destroys the control only when the controller's current URL
         * equals this fragment's toString(), so a fragment cannot stop playback that another
         * fragment started. Any exception is logged.
         */
        void releaseIfOwner(SlikeVideoFragment fragment) {
            try {
                if (SlikePlayerController.getInstance(fragment.getContext()).getCurrentUrl().equals(fragment.toString())) {
                    SlikePlayer2.get().stop();
                    playerView.destroyControl();
                }
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }

        /**
         * Pauses the shared SlikePlayer2 whichever fragment started it; pausePlaybackNow does the
         * same.
         */
        void pauseOnHide() {
            SlikePlayer2.get().pause();
        }

        /**
         * Skips the call when the player view has no control yet.
         */
        public void setControlsHidden(boolean hidden) {
            if (playerView.getControl() != null) {
                playerView.getControl().hideControl(hidden);
            }
        }

        public void pausePlaybackNow() {
            SlikePlayer2.get().pause();
        }

        /**
         * Resumes the shared SlikePlayer2 instance, not a player belonging to this holder.
         */
        public void resumePlayer() {
            SlikePlayer2.get().play();
        }

        void onContextAttached(Context ctx) {
        }
    }
}
