/*
 * Turns player and ad status updates into a video control overlay that sits over an inflated base
 * layout. The constructor inflates the base layout and the big play button, and setControl later
 * inflates a live or on-demand control layout for the stream behind the given MediaConfig.
 * setControl also builds an SLSeekBar whose callback reaches back into this control and the
 * player, then looks up every control view. The player drives the overlay through onStatus and
 * onAdStatus, which switch on numeric state codes to show or hide the controls, the poster, the
 * live slate and individual buttons. Auto-hide shares one Handler and one pending Runnable between
 * hideAfterTimeout and cancelControlTimer, and destroyControl tears this state down.
 */
package in.slike.player.ui;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;

import in.slike.player.ui.views.settings.ISettingsCallback;
import in.slike.player.ui.views.settings.SettingsHelper;
import in.slike.player.v3.AdWrapper;
import in.slike.player.v3.SLControl;
import in.slike.player.v3.SLControlListener;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.livehandling.LiveStatusMDO;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.Volley;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements SLControl so the player can push Status and AdsStatus updates into onStatus and
 * onAdStatus, View.OnClickListener so most buttons share the onClick dispatcher, and
 * LifecycleObserver so onPause and onResume can run on host lifecycle events once the control is
 * registered as an observer.
 */
public class PlayerControl extends FrameLayout implements View.OnClickListener, LifecycleObserver, SLControl {

    private static final String TAG_CONTROL = "slike-control";
    private View controlView;
    private FrameLayout controlContainer;
    private FrameLayout rootControlLayout;
    private View bottomView, topView, midView;
    /**
     * The view fields below stay null until setControl has inflated a control layout, which is why
     * most methods null-check them before use.
     */
    private ImageView play, mute, share, crossButton, pip, next, prev, fullscreen, imgSetting, bigPlayICon, parentThumb, childThumb;
    private TextView mediaTitle, liveStatus, hours, minutes, seconds;
    private TextView timeCurrent, textViewAdResume;
    private SLSeekBar slSeekBar;
    private ThumbnailView thumbnailView;
    /**
     * Starts at -1. updatePlayPauseButton(3) sets it to 3, and status 5 sets it back to 2 or 4.
     * While it is 3, status 12 is ignored, so the replay setup runs once per playback.
     */
    private int lastButtonStatus = -1;
    private MediaConfig config = null;
    private SLPlayer player = null;
    private Runnable mRunnable = null;
    /**
     * Created on the thread that constructs the view. destroyControl sets it to null, and
     * setControl then rebuilds it on the main looper.
     */
    private Handler mHandler = new Handler();
    private boolean isLive = false;
    private boolean isSettingShowing = false;
    private boolean isFullScreen = false;
    /**
     * Set by ad state 22 and cleared by 23. While it is true, the default ad branch leaves the
     * poster alone.
     */
    private boolean showProgressForceful = false;
    private FrameLayout containerSetting;
    /**
     * These flags record the hide and show calls made before the views exist, so initControlUI can
     * apply them when it looks up the buttons.
     */
    private boolean isCloseBtn = true, isShareBtn = true, isFSBtn = true, isSettingsBtn = true, isMuteBtn = true;
    private boolean isFastSeek = false, showTitle = false, showPip = false, showNext = false, showPrev = false;
    /**
     * Set by ad state 53 and cleared by 54. isAdInProgress combines it with AdWrapper's own flag.
     */
    private boolean isDaiAdInProgress = false;
    private Button jumpToLiveDVR;
    /**
     * True while the secondary DVR stream is playing. The dvrButton branch of onClick flips it.
     */
    boolean isDVRRunning = false;
    /**
     * Last duration seen in a Status. The SLSeekBar reads it through the getDuration callback, and
     * stringForTime formats it for the replay text.
     */
    private long duration;
    private ConfigResolver resolver = ConfigResolver.get();
    private RelativeLayout seekBack, seekForward, liveSlateView, countdownTimerLayout;
    private ImageButton liveCircle;
    private CountDownTimer countDownTimer;
    private TextView seekBackText, seekForwardText;
    //Stores StringBuilder object
    private StringBuilder formatBuilder;
    //Stores Formatter object
    private Formatter formatter;
    private Stream stream;

    /**
     * Kept so that destroyControl can cancel a poster request that is still in flight.
     */
    private ImageLoader.ImageContainer imageContainer;
    private NetworkImageView posterImage;

    /**
     * Optional. When it is null, handleClickEvents returns false and the pip, next and prev
     * buttons use their default hiding behaviour.
     */
    private SLControlListener slControlListener;

    public PlayerControl(Context context) {
        this(context, null);
    }

    public PlayerControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the base layout and the big play button are set up here. The real control layout is
     * inflated later, in setControl.
     */
    public PlayerControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View base = inflater.inflate(R.layout.base_layout, this);
        controlContainer = base.findViewById(R.id.controlContainer);
        initBaseUI(base);
    }

    private void initBaseUI(View base) {
        // The rest of the controls will be set later.
        bigPlayICon = base.findViewById(R.id.bigPlayICon);
        posterImage = base.findViewById(R.id.img_video_poster);
        bigPlayICon.setOnClickListener(this);
        // Autoplay is read from the global player config when the view is constructed, not per
        // media item.
        final boolean isAutoplaySet = ConfigLoader.get().getPlayerConfig().isAutoPlay();
        bigPlayICon.setVisibility(isAutoplaySet ? GONE : VISIBLE); // If autoplay, then don't show the big button as no need for the user to click that.
    }

    /**
     * The listener is stored before delegating, so the click handlers wired during setControl can
     * already consult it.
     */
    public void setControl(MediaConfig mediaConfig, SLPlayer slPlayer, SLControlListener slControlListener) {
        this.slControlListener = slControlListener;
        setControl(mediaConfig, slPlayer);
    }

    /**
     * Binds the control to one player and one media item and rebuilds the control layout. Only a
     * player whose type is 6 is accepted. For any other type, config and player are cleared and
     * nothing is inflated, so later status and click handling finds a null player.
     */
    public void setControl(MediaConfig mediaConfig, SLPlayer slPlayer) {
        int playerType = slPlayer.getPlayerType();
        if (playerType != 6) {
            config = null;  //invalidate previous values
            player = null;
            return;
        } else {
            config = mediaConfig;
            player = slPlayer;
        }

        // mHandler is null only after destroyControl. Recreating it here lets auto-hide work again
        // after a rebind.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        if (config != null) {
            final String id = config.getId();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The stream is looked up by the config id. If none exists, the method returns with
            // config and player stored but with no control views, so every view field keeps its
            // earlier value.
            stream = ConfigLoader.get().getStream(config.getId());
            if (stream == null) return;
            isLive = stream.getIsLive() == 1;
            final boolean isSimulive = stream.isSimulive();
            // Live streams and simulive streams both use the live layout. Only plain on-demand
            // streams get the VOD layout.
            controlView = inflater.inflate(isLive ? R.layout.slk_cntrl_live_view : isSimulive ? R.layout.slk_cntrl_live_view : R.layout.slk_cntrl_vod_view, null);

            // Clearing the container first makes a repeated setControl replace the old control
            // view instead of stacking a second one.
            controlContainer.removeAllViews();
            controlContainer.addView(controlView);

            thumbnailView = new ThumbnailView(getContext());
            // The seek bar has to exist before initControlUI, because initControlUI calls
            // slSeekBar.initUI. Its callback reads the player field at call time, so it follows
            // whatever player is currently bound.
            slSeekBar = new SLSeekBar(config, isLive, stream.isSimulive(), new SeekBarCallback() {
                @Override
                public void updatePlayPauseButton(int state) {
                    PlayerControl.this.updatePlayPauseButton(state);
                }

                @Override
                public void setVisibility(View v, boolean visibility) {
                    PlayerControl.this.setVisibility(v, visibility);
                }

                @Override
                public void seekTo(int safePos) {
                    player.seekTo(safePos);
                }

                @Override
                public int getState() {
                    return player.getState();
                }

                @Override
                public long getDuration() {
                    return duration;
                }

                @Override
                public void showControl() {
                    PlayerControl.this.showControl();
                }

                @Override
                public void showHidePreview(int visibility) {
                    if (thumbnailView != null) thumbnailView.showHidePreview(visibility);
                }

                @Override
                public void hideAfterTimeout() {
                    PlayerControl.this.hideAfterTimeout();
                }

                @Override
                public void cancelControlTimer() {
                    PlayerControl.this.cancelControlTimer();
                }

                @Override
                public void updatePreview(int position) {
                    if (thumbnailView != null) thumbnailView.updatePreview(position);
                }
            });

            // The control starts hidden, unless the player is already in state -10 or 12, the
            // states in which hideControl(false) keeps it up.
            initControlUI(controlView, stream);
            hideControl(false);

            // Runs after initControlUI, which has already passed the preview views to the
            // thumbnail view.
            if (thumbnailView != null) thumbnailView.init(stream, id);
        }
    }

    /**
     * Looks up every control in the freshly inflated layout and applies the remembered visibility
     * flags through setVisibility. Those flags have no effect while an ad is in progress, because
     * setVisibility does nothing then.
     */
    private void initControlUI(View controlView, Stream stream) {
        rootControlLayout = controlView.findViewById(R.id.rootControlLayout);
        topView = controlView.findViewById(R.id.header_view);
        bottomView = controlView.findViewById(R.id.centerControl);
        midView = controlView.findViewById(R.id.bottom_holder);

        play = controlView.findViewById(R.id.play);
        play.setOnClickListener(this);

        pip = controlView.findViewById(R.id.pip);
        pip.setOnClickListener(this);
        setVisibility(pip, showPip);

        mute = controlView.findViewById(R.id.mute);
        mute.setOnClickListener(this);
        setVisibility(mute, isMuteBtn);

        // The next, prev and fast-seek controls are looked up only for streams that are neither
        // live nor simulive. Any exception during these lookups is swallowed, so the remaining
        // controls still get initialised.
        if (!isLive) {
            try {
                if (stream != null && !stream.isSimulive()) {
                    next = controlView.findViewById(R.id.next);
                    // This listener asks handleClickEvents first. If the SLControlListener
                    // consumes the click by returning true, nothing else happens. Otherwise both
                    // navigation buttons are hidden along with the control.
                    next.setOnClickListener((View view) -> {
                        if (PlayerControl.this.handleClickEvents(view.getId())) return;
                        prev.setVisibility(GONE);
                        next.setVisibility(GONE);
                        PlayerControl.this.hideControl(false);
                    });
                    setVisibility(next, showNext);

                    prev = controlView.findViewById(R.id.prev);
                    prev.setOnClickListener((View view) -> {
                        if (PlayerControl.this.handleClickEvents(view.getId())) return;
                        next.setVisibility(GONE);
                        prev.setVisibility(GONE);
                        PlayerControl.this.hideControl(false);
                    });
                    setVisibility(prev, showPrev);

                    seekBackText = controlView.findViewById(R.id.seek_back_text);
                    if (seekBackText != null)
                        seekBackText.setText(String.valueOf(ConfigLoader.get().getPlayerConfig().getRewind() / 1000));

                    seekBack = controlView.findViewById(R.id.seek_back);
                    if (seekBack != null) seekBack.setOnClickListener(this);
                    setVisibility(seekBack, isFastSeek);

                    seekForwardText = controlView.findViewById(R.id.seek_forward_text);
                    if (seekForwardText != null)
                        seekForwardText.setText(String.valueOf(ConfigLoader.get().getPlayerConfig().getForward() / 1000));

                    seekForward = controlView.findViewById(R.id.seek_forward);
                    if (seekForward != null) seekForward.setOnClickListener(this);
                    setVisibility(seekForward, isFastSeek);
                }
            } catch (Exception e) {
            }
        }

        fullscreen = controlView.findViewById(R.id.fullscreen);
        fullscreen.setOnClickListener(this);
        setVisibility(fullscreen, isFSBtn);

        share = controlView.findViewById(R.id.share);
        share.setOnClickListener(this);
        setVisibility(share, isShareBtn);
        crossButton = controlView.findViewById(R.id.crossButton);
        crossButton.setOnClickListener(this);
        setVisibility(crossButton, isCloseBtn);
        imgSetting = controlView.findViewById(R.id.imgSetting);
        imgSetting.setOnClickListener(this);
        setVisibility(imgSetting, isSettingsBtn);
        timeCurrent = controlView.findViewById(R.id.tv_video_time);
        liveCircle = controlView.findViewById(R.id.liveCircle);
        mediaTitle = controlView.findViewById(R.id.tv_media_title);
        // The resolved title is rendered as HTML, so markup in the title text is interpreted
        // rather than shown literally.
        mediaTitle.setText(Html.fromHtml(resolver.getMediaTitle(config)));
        // INVISIBLE keeps the title's layout space. updateFullscreenButton toggles only between
        // INVISIBLE and VISIBLE.
        if (showTitle)
            mediaTitle.setVisibility(VISIBLE);
        else
            mediaTitle.setVisibility(INVISIBLE);

        textViewAdResume = controlView.findViewById(R.id.textViewAdResume);
        SeekBar progress = controlView.findViewById(R.id.mediacontroller_progress);
        // For live streams, the progress bar is hidden and the time label shows the live string.
        // The DVR button is wired only when the stream's video reports a secondary source.
        if (stream.getIsLive() == 1) {
            timeCurrent.setText(R.string.live); //"LIVE");
            progress.setVisibility(GONE);
            timeCurrent.setVisibility(VISIBLE);
            if (stream.getVideo(config).hasSecondary()) {
                // has dvr
                jumpToLiveDVR = controlView.findViewById(R.id.dvrButton);
                jumpToLiveDVR.setText(R.string.gotodvr); // "GoTo DVR");
                jumpToLiveDVR.setVisibility(VISIBLE);
                jumpToLiveDVR.setOnClickListener(this);
            }
        }

        // Found on this view, not on controlView, so the settings container can come from either
        // the base layout or the control layout.
        containerSetting = findViewById(R.id.containerSetting);
        containerSetting.setVisibility(GONE);

        RelativeLayout layoutPreview = controlView.findViewById(R.id.layoutPreview);
        ImageView imageViewPreview = controlView.findViewById(R.id.imgSeekPreview);
        TextView textViewPreview = controlView.findViewById(R.id.tvPreviewTime);

        // A poster set on the MediaConfig takes priority over the stream's own image.
        if (config.getPoster() != null)
            loadPosterImage(config.getPoster().toString());
        else
            loadPosterImage(stream.getImage());

        // The seek bar is bound to the progress view only for non-live streams. For live streams,
        // slSeekBar still exists and still receives status updates, but it has no views.
        if (!isLive && slSeekBar != null) slSeekBar.initUI(progress, timeCurrent);
        if (thumbnailView != null)
            thumbnailView.initUI(textViewPreview, imageViewPreview, progress, layoutPreview);

        liveSlateView = controlView.findViewById(R.id.liveSlateView);
        parentThumb = controlView.findViewById(R.id.parentThumb);
        childThumb = controlView.findViewById(R.id.childThumb);
        liveStatus = controlView.findViewById(R.id.liveText);
        hours = controlView.findViewById(R.id.hours);
        minutes = controlView.findViewById(R.id.minutes);
        seconds = controlView.findViewById(R.id.seconds);
        countdownTimerLayout = controlView.findViewById(R.id.countDownTimer);
    }

    /**
     * An empty or null URL returns early and leaves the poster visibility unchanged. Otherwise the
     * image is requested through Volley's ImageLoader, using the same default drawable while
     * loading and on error.
     */
    private void loadPosterImage(String url) {
        if (TextUtils.isEmpty(url)) return;
        if (posterImage != null) {
            ImageLoader m = Volley.get().getImageLoader();
            imageContainer = m.get(url, ImageLoader.getImageListener(posterImage,
                    R.drawable.bg_image_default,
                    R.drawable.bg_image_default));
            posterImage.setImageUrl(url, m);
        }
        // showPoster(VISIBLE, false) shows the poster but hides the control layout, because the
        // controls need allow to be true.
        showPoster(View.VISIBLE, false);
    }

    /**
     * rootControlLayout becomes visible only when state is VISIBLE and allow is true. Every other
     * combination hides it. During an ad the poster is always GONE. Otherwise the poster is shown
     * at once, or faded out, and only when its current visibility differs from the requested
     * state.
     */
    private void showPoster(int state, boolean allow) {
        if (rootControlLayout != null) rootControlLayout.setVisibility((state == VISIBLE && allow) ? VISIBLE : GONE);
        if (posterImage == null) return;

        if (isAdInProgress()) posterImage.setVisibility(GONE);
        else {
            if (posterImage != null && posterImage.getVisibility() != state) {
                if (state == View.VISIBLE)
                    posterImage.setVisibility(state);
                else
                    fadeOutAndHideImage(posterImage);
            }
        }
    }

    /**
     * True when AdWrapper reports an ad, or when ad state 53 has flagged a DAI ad that state 54
     * has not yet cleared.
     */
    private boolean isAdInProgress() {
        return AdWrapper.get().isAdInProgress() || isDaiAdInProgress;
    }

    /**
     * Fades the image from alpha 1 to 0 over 200 ms. GONE is applied only when the animation ends,
     * so the view counts as VISIBLE until then.
     */
    private void fadeOutAndHideImage(final ImageView img) {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(200);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        img.startAnimation(fadeOut);
    }

    /**
     * Does nothing for a null view or while an ad is in progress, so buttons keep their previous
     * visibility throughout an ad.
     */
    public void setVisibility(View view, boolean show) {
        boolean isAd = isAdInProgress();
        if (view != null && !isAd) view.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isControlShowing() {
        return rootControlLayout != null && (rootControlLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * force hides the control at once. Otherwise it is hidden only when the player state is
     * neither -10 nor 12, which keeps the control up in those states (12 shows the replay button).
     */
    public void hideControl(boolean force) {
        // Before setControl has inflated a layout, there is nothing to hide.
        if (rootControlLayout == null) return;

        if (force && rootControlLayout != null) rootControlLayout.setVisibility(GONE);

        // Without a player, only the forced hide above can take effect.
        if (player == null) return;

        if (player.getState() != -10 && player.getState() != 12) {
            rootControlLayout.setVisibility(GONE);
        }
    }

    /**
     * This no-argument form is what the auto-hide Runnable calls.
     */
    private void hideControl() {
        hideControl(false);
    }

    /**
     * Refuses to show during an ad, before setup, while the big play button is still up, or while
     * the settings panel is open. When startTimer is true, it also schedules the auto-hide.
     */
    public void showControl(boolean startTimer) {
        if (isAdInProgress() || rootControlLayout == null || bigPlayICon.getVisibility() == VISIBLE || isSettingShowing)
            return;
        rootControlLayout.setVisibility(View.VISIBLE);
        if (startTimer) hideAfterTimeout();
    }

    /**
     * Has none of the guards of the other overload. It cancels any pending auto-hide, so the
     * controls stay up until something else hides them.
     */
    public void showControl() {
        if (rootControlLayout == null) return;
        cancelControlTimer();
        rootControlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * mRunnable is the only token, so at most one hide is pending. Nulling it lets a later call
     * skip this removal.
     */
    public void cancelControlTimer() {
        if ((mHandler != null) && (mRunnable != null)) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Cancelling first makes repeated calls restart the countdown instead of queueing several
     * hides. The delay comes from the player config's control timeout. After destroyControl,
     * mHandler is null and nothing is posted.
     */
    public void hideAfterTimeout() {
        cancelControlTimer();
        mRunnable = () -> PlayerControl.this.hideControl(); // hides the controls
        if (mHandler != null)
            mHandler.postDelayed(mRunnable, ConfigLoader.get().getPlayerConfig().getControlTimeout());
    }

    /**
     * Handles one status update in a fixed order: duration and progress first, then the
     * state-specific UI changes, then the thumbnail prefetch. A null status is ignored.
     */
    @Override
    public void onStatus(final Status info) {
        if (ConfigLoader.showLogs)
            Log.d(TAG_CONTROL, " status :: " + info);

        if (info == null) return;

        // The seek bar maximum is reset only when the duration changes. For example, a change from
        // 0 to 120000 triggers setMax, and later statuses that still carry 120000 skip it.
        if (duration != info.duration) {
            duration = info.duration;
            if (slSeekBar != null) slSeekBar.setMax();
        }

        if (slSeekBar != null) slSeekBar.updatePlaybackProgress(info);

        switch (info.currentState) {

            case 8:
                hideControl(false);
                break;

            case 48:
                showPoster(View.GONE, false);
                showLiveSlate();
                break;

            case 4:
                // Simulive streams start playing as soon as state 4 arrives, without the user
                // pressing play.
                if (stream != null && stream.isSimulive()) player.play();
                break;

            case 49:
                showPoster(View.GONE, false);
                hideLiveSlate();
                break;

            case 50:
                showPoster(View.GONE, false);
                break;

            case 51:
                showPoster(View.GONE, false);
                showLiveSlate();
                break;

            // The button shows the stop icon (4) for live and the pause icon (2) otherwise.
            // Recording that value in lastButtonStatus re-arms the state 12 branch.
            case 5:
                setVisibility(imgSetting, true);
                updatePlayPauseButton(isLive ? 4 : 2);
                lastButtonStatus = isLive ? 4 : 2;
                break;

            // The controls are shown without an auto-hide timer, together with the play icon.
            case 7:
                showControl(false);
                updatePlayPauseButton(1);
                break;

            case 14:
                hideControl(false);
                posterImage.setVisibility(GONE);
                break;

            // Guarded by lastButtonStatus: for VOD, updatePlayPauseButton(3) sets it to 3, so
            // repeated 12 statuses do nothing until state 5 arrives. Live streams use icon 1, so
            // the guard never trips for them.
            case 12:
                if (lastButtonStatus != 3) {
                    if (imgSetting != null) imgSetting.setVisibility(GONE);

                    if (stream != null && stream.isSimulive()) {
                        // For simulive, the controls are hidden and the stream is asked to refresh
                        // its live status. The live slate is shown from the refresh callback,
                        // whatever the result.
                        hideControl(); // auto hide control
                        stream.updateLiveStatusForSimulive(new IGenericListener() {
                            @Override
                            public void onLoaded(Object o, SAException e) {
                                showLiveSlate();
                            }
                        });
                    } else {
                        updatePlayPauseButton(isLive ? 1 : 3);
                        // The no-argument showControl cancels the auto-hide, so the replay
                        // controls stay on screen.
                        showControl(); // need to show
                        if (seekBack != null && seekForward != null) {
                            seekBack.setVisibility(GONE);
                            seekForward.setVisibility(GONE);
                        }
                    }

                }
                break;
            // Status 18 selects the fullscreen-exit look and status 19 selects the normal look.
            // See updateFullscreenButton.
            case 18:
                updateFullscreenButton(2);
                break;

            case 19:
                updateFullscreenButton(1);
                break;

            case 3:
                hideControl(false); // hide player view
                break;

            // States 10 and 11 restore the fast-seek buttons that state 12 hid, only for
            // on-demand, non-simulive streams that have fast seek enabled.
            case 11:
            case 10:
                if (isLive) break;
                if (stream != null && !stream.isSimulive()) {
                    if (isFastSeek) {
                        setVisibility(seekBack, true);
                        setVisibility(seekForward, true); // set the fastseek buttons
                    }
                }
                break;

            // Besides hiding the poster, state 6 closes a settings panel that is still open and
            // brings back the hidden control groups.
            case 6:
                showPoster(View.GONE, false);

                if (isSettingShowing) {
                    this.containerSetting.setVisibility(GONE);
                    isSettingShowing = false;
                    hideControlItem(VISIBLE);
                }
                break;
        }

        // Runs for every non-null status whatever the state, passing the buffered position, which
        // is 0 when no player is bound.
        long buffered = 0l;
        if (player != null) {
            buffered = player.getBufferedPosition();
        }

        if(thumbnailView != null) thumbnailView.getImage(buffered);
    }

    /**
     * 1 selects normal mode: it clears isFullScreen, shows the enter icon and turns a VISIBLE
     * title INVISIBLE. 2 does the reverse. Any other value, or a missing button, changes nothing.
     * isFullScreen later decides whether the close button finishes the Activity.
     */
    private void updateFullscreenButton(int isFullscreen) {
        if (fullscreen != null) {
            if (isFullscreen == 1) {
                this.isFullScreen = false;
                fullscreen.setImageResource(R.drawable.ic_slike_fullscreen);
                if (mediaTitle != null && mediaTitle.getVisibility() == VISIBLE) {
                    mediaTitle.setVisibility(INVISIBLE);
                }
            } else if (isFullscreen == 2) {
                this.isFullScreen = true;
                fullscreen.setImageResource(R.drawable.ic_slike_fullscreen_exit);
                if (mediaTitle != null && mediaTitle.getVisibility() == INVISIBLE) {
                    mediaTitle.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Force-hides the controls, shows the slate, and reads the live status from a freshly fetched
     * stream. Event status -1 starts a countdown and 0 shows the ended message. Any other value,
     * or a null status object, leaves the slate with its previous contents.
     */
    private void showLiveSlate() {
        hideControl(true);
        liveSlateView.setVisibility(VISIBLE);

        Stream stream = ConfigLoader.get().getStream(config.getId());
        final LiveStatusMDO obj = stream.getLiveStatusMDO();
        if (obj == null)
            return; //invalid data

        loadLiveSlateBackground(stream);
        if (obj.getEvtstatus() == -1) {
            liveStatus.setVisibility(GONE);
            countdownTimerLayout.setVisibility(VISIBLE);

            if (stream.isSimulive()) {
                stream.getCurrentServerTime(new IGenericListener<Object>() {
                    @Override
                    public void onLoaded(Object o, SAException e) {
                        long seconds;
                        try {
                            // The remaining seconds come from the event time minus the server
                            // time. If the server value is missing or not numeric, the exception
                            // path falls back to the device clock in epoch seconds.
                            seconds = obj.getEvttime() - Long.parseLong(o.toString());
                            startTimer(stream, seconds);
                        } catch (Exception e1) {
                            seconds = obj.getEvttime() - (System.currentTimeMillis() / 1000);
                            startTimer(stream, seconds);
                        }
                    }
                });
            } else {
                // Streams that are not simulive always count down against the device clock.
                long seconds = obj.getEvttime() - (System.currentTimeMillis() / 1000);
                startTimer(stream, seconds);
            }
        } else if (obj.getEvtstatus() == 0) {
            liveStatus.setVisibility(VISIBLE);
            countdownTimerLayout.setVisibility(GONE);
            liveStatus.setText("Live event has been ended");
            liveStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }

    /**
     * Cancelling the previous timer ensures only one countdown updates the slate at a time. The
     * timer ticks every 1000 ms. A secondsLeft of zero or less makes CountDownTimer finish
     * immediately.
     */
    private void startTimer(Stream liveStatusUpdater, long secondsLeft) {
        if (countDownTimer != null) countDownTimer.cancel();

        countDownTimer = new CountDownTimer((secondsLeft * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The hours are total hours, not wrapped at 24, and the minutes and seconds are
                // remainders. For example, 3,725,000 ms displays as 01, 02, 05.
                hours.setText(String.format("%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                minutes.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))));
                seconds.setText(String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                // Only simulive streams leave the slate when the countdown ends, starting simulive
                // playback if a player and config are still bound. For live streams the slate
                // stays.
                if (liveStatusUpdater.isSimulive()) {
                    hideLiveSlate();
                    if (player != null && config != null) player.playSimulive(config);
                }
            }
        }.start();
    }

    /**
     * Without any poster URL, both slate images get the bundled background. Otherwise only
     * parentThumb receives the fetched bitmap. Both alphas are applied in either case.
     */
    private void loadLiveSlateBackground(Stream stream) {
        final String posterImgUrl = getPosterUrl(stream);
        if (TextUtils.isEmpty(posterImgUrl)) {
            Volley.get().loadImageResource(R.drawable.background, parentThumb);
            Volley.get().loadImageResource(R.drawable.background, childThumb);
        } else
            Volley.get().getImageLoader().get(posterImgUrl, new ImageLoader.ImageListener() {
                // Volley may call this immediately with a null bitmap when the image is not
                // cached, which clears parentThumb until the real response arrives.
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (parentThumb != null) parentThumb.setImageBitmap(response.getBitmap());
                }

                public void onErrorResponse(VolleyError error) {
                }
            });
        parentThumb.setAlpha(0.3f);
        childThumb.setAlpha(0.5f);
    }

    /**
     * Picks the poster, then the thumb, then the image, returning an empty string when all three
     * are empty.
     */
    private String getPosterUrl(Stream stream) {
        return TextUtils.isEmpty(stream.getPoster()) ? TextUtils.isEmpty(stream.getThumb()) ? (!TextUtils.isEmpty(stream.getImage()) ? stream.getImage() : "") : stream.getThumb() : stream.getPoster();
    }

    /**
     * Cancelling the countdown also prevents a later onFinish from starting simulive playback.
     */
    private void hideLiveSlate() {
        liveSlateView.setVisibility(GONE);
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Toggles the three item groups of the control layout together. The settings flow hides them
     * while its panel covers the control.
     */
    private void hideControlItem(int visibility) {
        if (topView != null) topView.setVisibility(visibility);
        if (bottomView != null) bottomView.setVisibility(visibility);
        if (midView != null) midView.setVisibility(visibility);
    }

    /**
     * Every ad type except 4 force-hides the controls before the state switch runs.
     */
    @Override
    public void onAdStatus(AdsStatus sa) {
        if (sa.adType != 4)
            hideControl(true);

        switch (sa.currentState) {
            case 22:
                showProgressForceful = true;
                break;

            case 23:
                showProgressForceful = false;
                break;

            case 45:
                // Shows the resume delay in whole seconds. For example, an adResumeTime of 5000
                // shows the "ad in" text followed by 5, together with the pause icon.
                textViewAdResume.setText(getContext().getString(R.string.ad_in) + " " + sa.adResumeTime / 1000 + " ");
                textViewAdResume.setVisibility(VISIBLE);
                updatePlayPauseButton(2);
                break;

            case 35:
                showPoster(View.GONE, false);
                if (textViewAdResume != null) textViewAdResume.setVisibility(GONE);
                break;

            case 46:
                if (textViewAdResume != null) textViewAdResume.setVisibility(GONE);
                break;

            // While the DAI flag is set, isAdInProgress is true, so setVisibility and
            // showControl(boolean) do nothing and the poster stays hidden.
            case 53:
                hideControl();
                isDaiAdInProgress = true;
                break;

            case 54:
                isDaiAdInProgress = false;
                break;

            case 27:
                // For ad type 3, when more than 1000 ms of content remain, the controls are hidden
                // and the player seeks to its own current position.
                if ((player.getDuration() - player.getPosition()) > 1000) {
                    if (sa.adType == 3) {
                        hideControl();
                        player.seekTo(player.getPosition());
                    }
                }
                break;
            default:
                // Every other ad state hides the poster, unless state 22 has set
                // showProgressForceful.
                if (!showProgressForceful) {
                    showProgressForceful = false;
                    showPoster(View.GONE, false);
                }
                break;
        }
    }

    @Override
    public void onError(SAException error) {
    }

    // Button stuff starts
    public void updatePlayPauseButton(int state) {
        if (play != null) {
            if (state == 1)
                play.setImageResource(R.drawable.ic_slike_player_play);
            else if (state == 2)
                play.setImageResource(R.drawable.ic_slike_player_pause);
            else if (state == 3) {
                play.setImageResource(R.drawable.ic_slike_player_replay);
                lastButtonStatus = state;
            } else if (state == 4) {
                play.setImageResource(R.drawable.ic_slike_player_stop);
            }
        }
    }

    public void updateMute(boolean mute) {
        if (this.mute == null) return;
        if (mute) {
            this.mute.setImageResource(R.drawable.ic_baseline_volume_off_24);
        } else {
            this.mute.setImageResource(R.drawable.ic_baseline_volume_up_24);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bigPlayICon) {
            setVisibility(bigPlayICon, false);
            if (player != null) player.play();
        } else if (id == R.id.mute) {
            // The mute state is toggled on the SlikePlayer2 singleton and then read back, so the
            // icon reflects the state the player actually ended up in.
            SlikePlayer2.get().mute(!SlikePlayer2.get().isMuted());
            updateMute(SlikePlayer2.get().isMuted());
        } else if (id == R.id.play) {
            // In states 14 and 15 the player is not called. The time label is tagged "replay" and
            // reset for non-simulive streams, so a duration of 125000 shows "00:00 / 02:05". The
            // poster and the controls are hidden.
            if (player != null && (player.getState() == 14 || player.getState() == 15)) {
                timeCurrent.setTag("replay");
                String currentTime = "00:00" + " / " + stringForTime(duration);
                if (!stream.isSimulive())
                    timeCurrent.setText(currentTime);

                showPoster(View.GONE, false);
                PlayerControl.this.hideControl(false);

            } else if (player != null && player.getState() == 12) {
                // State 12 restarts playback, force-hides the controls and restores the fast-seek
                // buttons for on-demand streams that have fast seek enabled.
                player.restart();
                showPoster(View.GONE, false);
                PlayerControl.this.hideControl(true);
                if (!isLive) {
                    if (stream != null && !stream.isSimulive()) {
                        if (isFastSeek) {
                            setVisibility(seekBack, true);
                            setVisibility(seekForward, true); // set the fastseek buttons
                        }
                    }
                }
            } else {
                // In every other state the controls are shown with auto-hide. Pausing from state 5
                // cancels that timer so the paused controls stay visible. Otherwise playback is
                // started.
                showControl(true);
                if (player != null && player.getState() == 5) {
                    player.pause();
                    PlayerControl.this.cancelControlTimer();
                } else {
                    if (player != null)
                        player.play();
                }
            }
        } else if (id == R.id.next) {
            // Same behaviour as the next and prev listeners set in initControlUI: the
            // SLControlListener can consume the click, otherwise both buttons and the control are
            // hidden.
            if (PlayerControl.this.handleClickEvents(id)) return;

            prev.setVisibility(GONE);
            next.setVisibility(GONE);
            PlayerControl.this.hideControl(false);
        } else if (id == R.id.prev) {
            if (PlayerControl.this.handleClickEvents(id)) return;

            next.setVisibility(GONE);
            prev.setVisibility(GONE);
            PlayerControl.this.hideControl(false);
        } else if (id == R.id.pip) {
            if (PlayerControl.this.handleClickEvents(id)) return;

            PlayerControl.this.hideControl(false);
        } else {
                if (id == R.id.fullscreen) {
                    if (player != null) player.showFullscreen();
                } else if (id == R.id.share) {
                    if (player != null) player.share();
                } else if (id == R.id.crossButton) {
                    // The player is closed in both cases. Outside fullscreen the host context is
                    // also cast to Activity and finished, so this control is expected to live in
                    // an Activity context.
                    if (this.isFullScreen) {
                        if (player != null) player.close();
                    } else {
                        if (player != null) player.close();
                        ((Activity) getContext()).finish();
                    }
                } else if (id == R.id.imgSetting) {
                    // Hides the item groups, pauses playback, opens the settings container and
                    // stops auto-hide. Without a network connection everything except the pause is
                    // undone straight away, so playback stays paused.
                    hideControlItem(GONE); // hide the layout items first
                    player.pause(); // pause the video
                    containerSetting.setVisibility(VISIBLE);
                    cancelControlTimer();
                    isSettingShowing = true;

                    if (!CoreUtilsBase.isNetworkAvailable(getContext())) {
                        containerSetting.setVisibility(GONE);
                        isSettingShowing = false;
                        hideControlItem(VISIBLE); // re-enable the control items
                        PlayerControl.this.hideAfterTimeout(); // hide after timeout if it is still visible
                        return;
                    }

                    // The panel is built into containerSetting from the player's available
                    // bitrates. Bitrate and speed choices go straight to the player. Dismissing
                    // restores the item groups, restarts auto-hide and resumes playback.
                    SettingsHelper settingsHelper = new SettingsHelper(getContext(), containerSetting, isLive);
                    settingsHelper.build(player.getAvailableBitrates(), new ISettingsCallback() {
                        @Override
                        public void setBitrateQuality(String bitrateId) {
                            if (player != null) player.setBitrate(bitrateId);
                        }

                        @Override
                        public void onSettingDismiss() {
                            isSettingShowing = false;
                            containerSetting.setVisibility(GONE);
                            hideControlItem(VISIBLE);
                            PlayerControl.this.hideAfterTimeout();
                            if (player != null) {
                                player.play();
                            }
                        }

                        @Override
                        public void onSpeedControlChanged(String speed) {
                            if (player != null) player.setSpeed(speed);
                        }
                    });
                } else if (id == R.id.dvrButton) {
                    // When the DVR stream is running, the button switches back to live, restores
                    // the live circle, writes the literal "LIVE" text and relabels the button. The
                    // else branch does the reverse and switches to the secondary stream.
                    if (isDVRRunning) {
                        // switch to live
                        isDVRRunning = false;
                        timeCurrent.setText("LIVE");
                        if (liveCircle != null) liveCircle.setVisibility(VISIBLE);
                        if (jumpToLiveDVR != null)
                            jumpToLiveDVR.setText(R.string.gotodvr); // "GoTo DVR");

                        player.switchToLive();
                    } else {
                        isDVRRunning = true;
                        // switch to dvr
                        timeCurrent.setText("");
                        if (liveCircle != null) liveCircle.setVisibility(GONE);
                        if (jumpToLiveDVR != null)
                            jumpToLiveDVR.setText(R.string.gotolive);//"GoTo Live");

                        player.switchToSecondary();
                    }
                } else if (id == R.id.seek_back) {
                    if (player != null) player.rewind(); // rewind
                } else if (id == R.id.seek_forward) {
                    if (player != null) player.fastForward(); // fast forward
                }
        }
    }

    /**
     * Returns the listener's verdict for pip, next and prev. It returns false when there is no
     * listener or for any other id, which lets the caller apply its default hiding.
     */
    private boolean handleClickEvents(int id) {
        if (slControlListener != null) {
            if (R.id.pip == id) {
                return slControlListener.onPipClick(id);
            } else if (R.id.next == id) {
                return slControlListener.onNextClick(id);
            } else if (R.id.prev == id) {
                return slControlListener.onPrevClick(id);
            }
        }
        return false;
    }

    /**
     * Sets the flag for future layouts and shows any existing buttons directly, without the ad
     * check that setVisibility applies.
     */
    @Override
    public void enableFastSeek() {
        isFastSeek = true;
        if (seekBack != null) seekBack.setVisibility(VISIBLE);
        if (seekForward != null) seekForward.setVisibility(VISIBLE);
    }

    /**
     * The hide methods update their flags as well, so a later setControl keeps the button hidden.
     * Buttons that already exist are hidden immediately.
     */
    public void hideCloseButton() {
        if (crossButton != null) crossButton.setVisibility(GONE);
        isCloseBtn = false;
    }

    public void hideShareButton() {
        if (share != null) share.setVisibility(GONE);
        isShareBtn = false;
    }

    public void hideFullScreenButton() {
        if (fullscreen != null) fullscreen.setVisibility(GONE);
        isFSBtn = false;
    }

    public void hideMuteButton() {
        if (mute != null) mute.setVisibility(GONE);
        isMuteBtn = false;
    }

    public void hideSettingButton() {
        if (imgSetting != null) imgSetting.setVisibility(GONE);
        isSettingsBtn = false;
    }

    /**
     * The show methods record their flags the same way, so the button appears in layouts inflated
     * later and immediately in the current one when it exists.
     */
    @Override
    public void showPipButton() {
        this.showPip = true;
        if(pip != null) pip.setVisibility(VISIBLE);
    }

    @Override
    public void showNextButton() {
        this.showNext = true;
        if(next != null) next.setVisibility(VISIBLE);
    }

    @Override
    public void showPrevButton() {
        this.showPrev = true;
        if(prev != null) prev.setVisibility(VISIBLE);
    }

    @Override
    public void showTitle() {
        this.showTitle = true;
        if(mediaTitle != null) mediaTitle.setVisibility(VISIBLE);
    }

    /**
     * Reuses one StringBuilder and one Formatter, clearing the builder on each call. Negative
     * times become 0, and times are rounded to the nearest second, so 59,499 ms gives "00:59" and
     * 3,599,600 ms gives "1:00:00".
     */
    private String stringForTime(long timeMs) {
        if (formatBuilder == null) {
            formatBuilder = new StringBuilder();
        } else {
            formatBuilder.setLength(0); // Empties the formatBuilder.
        }
        if (formatter == null) {
            formatter = new Formatter(formatBuilder, Locale.getDefault());
        }

        if (timeMs < 0) timeMs = 0; //handle anything below 0 as 0.
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if(player == null) return;
        // When the host pauses in state 12 with no AdWrapper ad, both the poster and the controls
        // are shown, because allow is true.
        if (!AdWrapper.get().isAdInProgress() && player.getState() == 12) showPoster(View.VISIBLE, true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if(player == null) return;
        // When the host resumes in state 7 with no ad in progress, the controls are shown without
        // an auto-hide timer.
        if (!isAdInProgress() && player.getState() == 7) showControl(false);
    }

    /**
     * Removes the control view and drops every pending auto-hide before nulling the handler. It
     * also stops the countdown, resets the thumbnail preview, and cancels and clears the poster
     * image. A later setControl recreates the handler.
     */
    public void destroyControl() {
        controlContainer.removeView(controlView);
        controlView = null;

        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        if (countDownTimer != null) countDownTimer.cancel();

        if (thumbnailView != null) {
            thumbnailView.resetPreviewParams();
        }

        if (posterImage != null) {
            if (imageContainer != null) imageContainer.cancelRequest();
            posterImage.setImageDrawable(null);
        }
    }

}
