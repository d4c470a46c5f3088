/*
 * Runs a web-view-based video player (SlikeDMWebView) inside a Fragment and exposes it through the
 * SLPlayer interface. The player turns the web view's string events into numeric status codes and
 * sends them through an EventManager. Either playMedia or onViewCreated may run first. loadMedia
 * does nothing until both the config and the web view exist, so whichever call comes second
 * performs the load and attaches the event listener. A "video_start" event plays a preroll through
 * AdWrapper, and "video_end" plays a postroll whose result sends the completion statuses. Flags
 * such as autoplay, isAdWaiting and isPrerollWaiting are shared between the public controls, the
 * ad callbacks and the event listener.
 */
package in.slike.player.v3.tp;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import in.slike.player.v3.AdWrapper;
import in.slike.player.v3.R;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.SLPlayerBaseHelper;
import in.slike.player.v3.SLPlayerHelper;
import in.slike.player.v3.analytics.EventManager;
import in.slike.player.v3.player.SettingsContentObserver;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.StreamUnit;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.HashMap;

public class SlikeDMView extends Fragment implements SLPlayer {
    private final String TAG = "dmplayer";
    /**
     * Set only by playMedia; loadMedia returns without loading while this is null.
     */
    private MediaConfig config = null;
    private RenderingObjects renderingObjects;
    private IMediaStatus mediaStatus;
    /**
     * Stops overlapping loads. A task posted by loadMedia clears it after 2000 ms, and loadMedia
     * also clears it when an ad wait blocks the URL load.
     */
    private boolean isMediaLoading = false;
    private SlikeDMWebView playerView;
    /**
     * duration is the web view's duration times 1000 (12.5 becomes 12500), while position is
     * copied unchanged on each "timeupdate" event.
     */
    private long duration = 0, position = 0;
    /**
     * videoLoadTime is the start timestamp for the load-time measurement, and timeToLaodVideo
     * holds the result; 0 means it has not been measured yet.
     */
    private long videoLoadTime = 0;
    private long timeToLaodVideo = 0;
    /**
     * Raised on each "video_start" and each restart. Once it is positive, "video_start" reports a
     * replay and the preroll callback skips its first-play status.
     */
    private int videoPlayedCounter = 0;

    private Handler handler;
    private EventManager eventManager = null;
    private boolean isFullscreen = false;
    /**
     * Set by stop and cleared by playMedia; while set, no new ads start and results of pending ads
     * are ignored.
     */
    private boolean isPlayerStopping = false;

    /**
     * The play state the user or config last asked for. loadMedia seeds it from ConfigResolver,
     * playPauseInt overwrites it, and pauseInt restores it after a lifecycle pause.
     */
    private boolean autoplay = true;
    /**
     * True from the start of an ad request until its result arrives. During that time play and
     * pause are ignored and loadMedia skips loading the stream URL.
     */
    private boolean isAdWaiting = false;
    /**
     * Armed 500 ms after a non-autoplay "video_start", so that the next "play" event runs the
     * preroll instead of the content.
     */
    private boolean isPrerollWaiting = false;
    private boolean isMetaLoaded = false;
    private View view;
    /**
     * The code most recently reported or recorded for the player; getState returns it.
     */
    private int lastPlayerStatus;
    private AudioManager audioManager;
    /**
     * Registered in initListeners and unregistered by onDestroyView or stop, whichever runs first;
     * setting it to null keeps the other from unregistering it a second time.
     */
    private SettingsContentObserver settingsContentObserver = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.slk_dm_fragment, container, false);

        return view;
    }

    /**
     * Pauses before releasing the web view. It then drops the EventManager, so addListener returns
     * false and the status sends do nothing until a new one is created.
     */
    private void clearPlayer() {
        if (playerView != null) {
            pause();
            playerView.release();
        }
        playerView = null;

        if (eventManager != null) {
            eventManager.clearListeners();
        }

        eventManager = null;
    }

    @Override
    public void onDestroyView() {
        // Removes the pending 2000 ms load reset and the 500 ms preroll flag task so they cannot
        // run after the view is gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        // These two codes must be sent before clearPlayer sets eventManager to null, or they would
        // be lost; lastPlayerStatus ends at the second one.
        invokeEventFromOutside(16);
        lastPlayerStatus = 16;
        invokeEventFromOutside(17);
        lastPlayerStatus = 17;
        // Registration used the activity's application context, so unregistering through the
        // view's application context reaches the same ContentResolver.
        if (settingsContentObserver != null && view != null) {
            view.getContext().getApplicationContext().getContentResolver().unregisterContentObserver(settingsContentObserver);
            settingsContentObserver.clear();
            settingsContentObserver = null;
        }
        clearPlayer();
        super.onDestroyView();
    }

    /**
     * Created lazily with the no-argument constructor, so it binds to the Looper of the thread
     * that first needs it, here the fragment's callback thread.
     */
    private Handler getHandler() {
        if (handler == null)
            handler = new Handler();

        return handler;
    }

    @Override
    public void close() {
    }

    @Override
    public boolean addListener(IMediaStatus mediaStatus) {
        // An EventManager exists only after initDM or playMedia; before that the listener is
        // refused and false is returned.
        if (eventManager != null) {
            return eventManager.addListener(mediaStatus, "");
        }

        return false;
    }

    @Override
    public void fastForward() {
        if (playerView != null) {
            // Passes the configured forward amount to the same seek call that seekTo uses; rewind
            // passes the negated rewind amount.
            playerView.seek(ConfigLoader.get().getPlayerConfig().getForward());
        }
    }

    @Override
    public MediaConfig getCurrent() {
        return config;
    }

    @Override
    public long getBufferedPosition() {
        // Buffering is not tracked for this player, so this is always 0.
        return 0;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public Status getLastStatus() {
        if (eventManager == null)
            return null;

        return eventManager.getLastStatus();
    }

    @Override
    public int getPlayerType() {
        return 13;
    }

    @Override
    public Object getPlayer() {
        return playerView;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public int getState() {
        return lastPlayerStatus;
    }

    @Override
    public int getVolume() {
        return CoreUtilsBase.getVolume(audioManager);
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    /**
     * Reuses an EventManager that playMedia may already have created. The timestamp taken here is
     * the start of the load time measured at "apiready". loadMedia is a no-op if playMedia has not
     * yet supplied a config.
     */
    private void initDM() {
        if (eventManager == null) {
            eventManager = new EventManager(this);
            eventManager.enableTimer(false);
        }
        videoLoadTime = System.currentTimeMillis();
        playerView = (SlikeDMWebView) view.findViewById(R.id.dm_player_web_view);
        playerView.setBackgroundColor(Color.TRANSPARENT);
        loadMedia();
        initListeners();
    }

    @Override
    public boolean isMuted() {
        if (playerView != null) {
            return playerView.isMuted();
        }

        return false;
    }

    @Override
    public void mute(boolean mute) {
        if (playerView != null) {
            if (mute) {
                playerView.mute();
            } else {
                playerView.unmute();
            }

            ConfigLoader.get().getPlayerConfig().isMute = mute;

            if (eventManager != null) {
                eventManager.sendMute(mute);
            }
        }
    }

    @Override
    public void next() {

    }

    @Override
    public void onStart() {
        super.onStart();

        if (AdWrapper.get().isAdInProgress())
            return;

        playPauseInt(autoplay);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (CoreUtilsBase.hasPIP(getActivity()))
            return;

        pauseInt();
    }

    @Override
    public void onViewCreated(View view, Bundle savedIns) {
        super.onViewCreated(view, savedIns);

        if (playerView == null)
            initDM();
    }

    @Override
    public void pause() {
        if (isAdWaiting)
            return;

        playPauseInt(false);
    }

    @Override
    public void play() {
        if (isAdWaiting)
            return;

        playPauseInt(true);
    }

    @Override
    public void playMedia(MediaConfig config, RenderingObjects renderingObjects, Pair<Integer, Long> playback, IMediaStatus mediaStatus) {
        this.config = config;
        isPlayerStopping = false;
        this.mediaStatus = mediaStatus;
        this.renderingObjects = renderingObjects;

        if (eventManager == null) {
            eventManager = new EventManager(this);
            eventManager.enableTimer(false);
        }

        eventManager.addListener(mediaStatus);
        loadMedia();
    }

    @Override
    public void previous() {

    }

    @Override
    public void removeListener(IMediaStatus mediaStatus) {
        if (eventManager != null) {
            eventManager.removeListener(mediaStatus);
        }
    }

    @Override
    public void restart() {
        position = 0;
        videoPlayedCounter++;
        if (eventManager != null) {
            eventManager.sendReplayEvent();
        }
        if (playerView != null) {
            playerView.reload();
        }
    }

    @Override
    public void retry() {
        if (playerView != null) {
            playerView.reload();
        }
    }

    @Override
    public void rewind() {
        if (playerView != null) {
            playerView.seek(-ConfigLoader.get().getPlayerConfig().getRewind());
        }
    }

    @Override
    public void seekTo(long pos) {
        if (playerView != null)
            playerView.seek(pos);
    }

    /**
     * Sends three codes in this order after a postroll finishes, then records the first of them as
     * the last status.
     */
    void sendCompleteStatus() {
        invokeEventFromOutside(14);
        invokeEventFromOutside(12);
        invokeEventFromOutside(15);
        lastPlayerStatus = 14;
    }

    @Override
    public void setVolume(int newVolume) {
        if (getActivity() == null)
            return;

        float _newVolume = (float) newVolume / 100F;
        if (playerView != null) {
            playerView.setVolume(_newVolume);
        }

        CoreUtilsBase.updateVolume(audioManager, newVolume);
    }

    @Override
    public void share() {
        invokeEventFromOutside(21);
    }

    @Override
    public void showFullscreen() {
        isFullscreen = !isFullscreen;
        playerView.setFullscreenButton(isFullscreen);
        if (isFullscreen) {
            invokeEventFromOutside(18);
        } else {
            invokeEventFromOutside(19);
        }
    }

    @Override
    public void stop() {
        isPlayerStopping = true;
        AdWrapper.get().destroyAdIfRunning();
        isAdWaiting = false;
        if (settingsContentObserver != null) {
            CoreUtilsBase.getLastContextUsingReflection().getContentResolver().unregisterContentObserver(settingsContentObserver);
            settingsContentObserver.clear();
            settingsContentObserver = null;
        }
    }

    /**
     * Bitrate, speed, live, chapter and playlist operations fall back to the SLPlayer default
     * methods.
     */
    @Override
    public String[] getAvailableBitrates() {
        return SLPlayer.super.getAvailableBitrates();
    }

    @Override
    public String getCurrentBitrate() {
        return SLPlayer.super.getCurrentBitrate();
    }

    @Override
    public String getSpeed() {
        return SLPlayer.super.getSpeed();
    }

    @Override
    public void onMediaCompleted(IGenericListener listener) {
        SLPlayer.super.onMediaCompleted(listener);
    }

    @Override
    public void playMedia(MediaConfig[] configs, RenderingObjects objects, Pair pair, IMediaStatus status) {
        SLPlayer.super.playMedia(configs, objects, pair, status);
    }

    @Override
    public void playSimulive(MediaConfig config) {
        SLPlayer.super.playSimulive(config);
    }

    @Override
    public void seekToEdge() {
    }

    @Override
    public boolean setBitrate(String bitrate) {
        return SLPlayer.super.setBitrate(bitrate);
    }

    @Override
    public void setRenderingObject(RenderingObjects objects) {
        SLPlayer.super.setRenderingObject(objects);
    }

    @Override
    public boolean setSpeed(String speed) {
        return SLPlayer.super.setSpeed(speed);
    }

    @Override
    public boolean switchToLive() {
        return SLPlayer.super.switchToLive();
    }

    @Override
    public boolean switchToSecondary() {
        return SLPlayer.super.switchToSecondary();
    }

    @Override
    public void updateChapterPlayback(String chapter) {
        SLPlayer.super.updateChapterPlayback(chapter);
    }

    private void initListeners() {
        // Runs once, because audioManager is set on the first successful pass. On Android M and
        // later, a muted music stream forces mute. Otherwise the stored isMute setting decides,
        // and when unmuted the ConfigResolver volume is applied to both the system stream and the
        // web view. If there is no activity, the NullPointerException is swallowed and
        // audioManager stays null.
        if (audioManager != null)
            return;

        try {
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                    if (!ConfigLoader.get().getPlayerConfig().isMute) {
                        CoreUtilsBase.updateVolume(audioManager, ConfigResolver.get().getVolume());
                        setVolume(ConfigResolver.get().getVolume());
                    } else {
                        mute(true);
                    }
                }else {
                    mute(true);
                }
            }else {
                if (!ConfigLoader.get().getPlayerConfig().isMute) {
                    CoreUtilsBase.updateVolume(audioManager, ConfigResolver.get().getVolume());
                    setVolume(ConfigResolver.get().getVolume());
                } else {
                    mute(true);
                }
            }

            // Watches all Settings.System changes, including descendants, through the application
            // context.
            settingsContentObserver = new SettingsContentObserver(getActivity(), new Handler());
            getActivity().getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, settingsContentObserver);
        } catch (NullPointerException e) {

        }
    }

    private void invokeErrorFromOutside(SAException e) {
        if (eventManager != null) {
            eventManager.invokeErrorFromOutside(config, e);
        }
    }

    private void invokeEventFromOutside(int state) {
        if (eventManager != null) {
            eventManager.invokeEventFromOutside(state);
        }
    }

    private boolean isPlaying() {
        // Uses the web view's activated flag as the playing state. Without a web view it also
        // restarts the load-time measurement from now.
        try {
            if (playerView == null) {
                timeToLaodVideo = 0;
                videoLoadTime = System.currentTimeMillis();

                return false;
            }

            return playerView.isActivated();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private void playAd(MediaConfig data, RenderingObjects renderingObjects, int adType, IMediaStatus mediaStatus, IGenericListener genericListener) {
        // No ad starts after stop. The callback clears isAdWaiting and calls genericListener
        // whether or not the ad succeeded.
        if (isPlayerStopping)
            return;

        isAdWaiting = true;
        // position 0 is a preroll (1), anything else a postroll (3)
        final int adType_ = adType == 0 ? 1 : 3;
        AdWrapper.get().tryToPlayAd(data, renderingObjects, adType_, adType, mediaStatus, new IAdStatus() {
            @Override
            public void onResult(boolean success, int forType, Object info, SAException e) {
                // If stop() ran while the ad was pending, the result is ignored; stop() has
                // already cleared isAdWaiting.
                if (isPlayerStopping)
                    return;

                isAdWaiting = false;

                if (genericListener != null)
                    genericListener.onLoaded(null, null);

                if (adType_ == 3)
                    sendCompleteStatus();

            }

            @Override
            public void onEvent(AdsStatus adStatus) {
                if (eventManager != null)
                    eventManager.invokeAdEventFromOutside(data, adStatus);
            }
        });
    }

    private void playPauseInt(boolean autoplay) {

        if (playerView == null)
            return;

        if (autoplay) {
            if (!isPlaying())
                playerView.play();
        } else {
            if (isPlaying())
                playerView.pause();
        }

        this.autoplay = autoplay;
    }

    private void pauseInt() {
        // Pauses without changing the remembered intent. For example, if autoplay was true, onStop
        // pauses here and onStart later plays again.
        boolean save = autoplay;
        playPauseInt(false);
        autoplay = save;
    }

    private void playPreroll() {
        // Holds the web player while the ad runs. When the result arrives, the wait flag is
        // cleared, a status is sent only if videoPlayedCounter is not positive at that moment, and
        // playback resumes.
        playerView.setPlayWhenReady(false);
        playAd(config, renderingObjects, 0, mediaStatus, (bundle, e) -> {
            isPrerollWaiting = false;

            if (videoPlayedCounter <= 0) {
                invokeEventFromOutside(4);
                lastPlayerStatus = 4;
            }
            playPauseInt(true);
        });
    }

    private void playbackEventListener() {
        if (playerView == null)
            return;

        playerView.setEventListener((event, data) -> {

            if (playerView == null)
                return;

            switch (event) {
                // With autoplay the preroll runs at once. Without it, playback is held and
                // isPrerollWaiting is armed after 500 ms so the user's later play triggers the
                // preroll.
                case "video_start":
                    if (videoPlayedCounter > 0 && eventManager != null)
                        eventManager.sendReplayEvent();

                    if (autoplay) {
                        playPreroll();
                    } else {
                        playerView.setPlayWhenReady(false);
                        getHandler().postDelayed(() -> {
                            isPrerollWaiting = true;
                        }, 500);
                    }
                    videoPlayedCounter += 1;
                    break;
                case "video_end":
                    // Passing -1 maps to ad type 3, so the postroll's result calls
                    // sendCompleteStatus.
                    playAd(config, renderingObjects, -1, mediaStatus, (bundle, e) -> {
                    });
                    break;
                case "play":
                    // A pending preroll takes priority over reporting play. A play event that
                    // arrives while the fragment is not resumed is paused at once, keeping
                    // autoplay, but is still reported.
                    if (isPrerollWaiting) {
                        playPreroll();
                        return;
                    }

                    if (AdWrapper.get().isAdInProgress())
                        return;

                    if (!isResumed())
                        pauseInt();

                    invokeEventFromOutside(6);
                    lastPlayerStatus = 6;
                    break;
                case "pause":
                    invokeEventFromOutside(7);
                    lastPlayerStatus = 7;
                    break;
                case "seeked":
                    invokeEventFromOutside(11);
                    lastPlayerStatus = 11;
                    break;
                case "fullscreen_toggle_requested":
                    // Requests from the web view's own button toggle the same flag as
                    // showFullscreen, so both paths stay in step.
                    if (isFullscreen) {
                        isFullscreen = false;
                        invokeEventFromOutside(19);
                    } else {
                        isFullscreen = true;
                        playerView.setFullscreenButton(true);
                        invokeEventFromOutside(18);
                    }
                    playerView.setFullscreenButton(isFullscreen);
                    break;
                case "error":
                    invokeErrorFromOutside(new SAException(CoreUtilsBase.getStrResByID(R.string.slk_something_went_wrong), 400));
                    break;
                case "seeking":
                    lastPlayerStatus = 10;
                    break;
                case "apiready":
                    // The load time is measured only while timeToLaodVideo is still 0. For
                    // example, a start of 1000 and an "apiready" at 3500 give 2500 ms sent to the
                    // EventManager.
                    invokeEventFromOutside(2);
                    lastPlayerStatus = 2;
                    if (timeToLaodVideo == 0) {
                        timeToLaodVideo = (int) (System.currentTimeMillis() - videoLoadTime);
                        videoLoadTime = 0;

                        if (eventManager != null)
                            eventManager.updateMediaLoadTime((int) timeToLaodVideo);
                    }
                    break;
                case "loadedmetadata":
                    isMetaLoaded = true;
                    break;
                case "durationchange":
                    // Scales the web view's duration by 1000 before storing it.
                    duration = (long) (playerView.getDuration() * 1000.0);
                    break;
                case "timeupdate":
                    if (playerView != null)
                        position = playerView.getPosition();
                    break;
                case "progress":
                    if (playerView == null)
                        return;
                    invokeEventFromOutside(5);
                    lastPlayerStatus = 5;
                    break;
            }
        });
    }

    private void loadMedia() {
        // Needs a config and a web view, and no load started in the last 2000 ms. A non-empty TPID
        // is loaded directly. Otherwise the stream is looked up by config id and its video unit's
        // URL is loaded, unless an ad is pending.
        if (isMediaLoading || config == null || playerView == null)
            return;

        autoplay = ConfigResolver.get().autoPlay();
        isMediaLoading = true;
        HashMap<String, Object> dummy = new HashMap<String, Object>();

        // Clears the loading guard after 2000 ms, so a repeated call inside that window is
        // dropped.
        getHandler().postDelayed(() -> {
            isMediaLoading = false;
        }, 2000);

        StreamUnit videoResource;

        if (config != null) {
            invokeEventFromOutside(1);
            if (!TextUtils.isEmpty(config.getTPID())) {
                if (playerView != null) {
                    playerView.load(config.getTPID(), dummy, null); //url is tp id
                }
            } else {
                try {
                    // Any exception from the stream lookup or load is reported as a 406 error. A
                    // missing stream or video unit returns without attaching the event listener.
                    Stream stream = ConfigLoader.get().getStream(config.getId());
                    if (stream == null)
                        return;

                    videoResource = stream.getVideo(config);

                    if (videoResource == null)
                        return;

                    if (!TextUtils.isEmpty(videoResource.getURL())) {

                        if (playerView != null && !isAdWaiting) {
                            playerView.load(videoResource.getURL(), dummy, null); //url is 3P url
                        } else {
                            // Clears the guard at once so a later call can load the URL once the
                            // ad wait ends.
                            isMediaLoading = false;
                        }
                    }
                } catch (Exception e) {
                    invokeErrorFromOutside(new SAException("Error while playing DM video. Media not found", 406));
                }
            }
        } else {
            invokeErrorFromOutside(new SAException("Media not found", 406));
        }

        // Reached only when no early return happened; it attaches the event listener that drives
        // all status reporting.
        playbackEventListener();
    }

}
