/*
 * Wraps a SimpleExoPlayer behind the SLPlayer and IMediaStatus interfaces. Callers pass
 * MediaConfig lists; each item becomes a media source that is added at the same index to both the
 * streams list and a ConcatenatingMediaSource. preparePlayer then attaches that source, restores
 * any saved position, and applies surface, audio, chapter and speed settings. The player is built
 * on the main looper, and many player calls are posted to a main-looper Handler, so initPlayer has
 * to run before playback methods take effect. Pre-roll, mid-roll and post-roll ads go through
 * AdWrapper or DaiWrapper, with isAdWaiting, configForAd and autoPlay deciding when playWhenReady
 * is set. Player errors reach an AnalyticsListener, which re-prepares, switches source or reports
 * through EventManager.
 */
package in.slike.player.v3.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.SampleQueueMappingException;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import in.slike.player.commoncore.J;
import in.slike.player.commoncore.UAR;
import in.slike.player.v3.AdWrapper;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.ads.DaiWrapper;
import in.slike.player.v3.analytics.EventManager;
import in.slike.player.v3.network.ExoPlayerFactory;
import in.slike.player.v3.renderers.EGLUtils;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.Chapters;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.KMMCommunication;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.StreamUnit;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.livehandling.LiveStatusMDO;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CorePlayer implements SLPlayer, IMediaStatus {

    /**
     * One cookie manager shared by every instance and installed as the process-wide default in
     * initExoSystem. The ACCEPT_ORIGINAL_SERVER policy keeps only cookies whose domain matches the
     * server that sent them.
     */
    private static CookieManager defaultCookieManager;

    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Only setStreamUrl uses this agent, when it builds a DefaultDataSourceFactory for a directly
     * supplied URL.
     */
    private static final String USER_AGENT = "ImaSamplePlayer (Linux;Android " + Build.VERSION.RELEASE + ") ImaSample/1.0";
    private final String TAG = "core-player";
    /**
     * Set in initPlayMedia to the Stream of the first requested item; the ad status callback uses
     * it to mark a DAI fallback.
     */
    Stream stream;
    DaiWrapper daiWrapper;
    /**
     * mediaStatus, mediaConfig and position hold the last playMedia request, so that playSimulive
     * and setStreamUrl can repeat it later.
     */
    private IMediaStatus mediaStatus;
    private MediaConfig mediaConfig;
    private RenderingObjects renderingObjects;
    /**
     * The last list handed to initPlayMedia; setStreamUrl passes it back to init.
     */
    private MediaConfig[] mediaConfigs;
    private Pair<Integer, Long> position;
    private ConfigResolver configResolver;
    private BitrateHelper bitrateHelper;
    /**
     * Window index used by the start-offset seek in preparePlayer; this class leaves it at its
     * default of 0.
     */
    private int playerWindow;
    /**
     * Start offsets keyed by stream id; preparePlayer reads them only when the queue holds a
     * single item, and a missing or zero entry means no seek.
     */
    private HashMap<String, Integer> dictTimeCodes = new HashMap<>();
    /**
     * When isClippedVideo is true, preparePlayer wraps the whole concatenation in a
     * ClippingMediaSource. clipStart and clipEnd are multiplied by 1000 because that source takes
     * microseconds, so 5000 becomes 5,000,000 µs, which is 5 s.
     */
    private boolean isClippedVideo = false;
    private long clipStart = 0;
    private long clipEnd = 0;
    /**
     * Decides playWhenReady after prepare and after ads. It is set from configResolver on each
     * playMedia, forced true by playPlayer and false by pausePlayer, and cleared by seekSimulive
     * when the live status is not 1.
     */
    private boolean autoPlay = true;
    /**
     * Handler on the main looper; initPlayer builds the ExoPlayer on this looper, which is why
     * most player calls are posted here.
     */
    private Handler mainHandler;

    private SimpleExoPlayer player = null;
    /**
     * MediaConfig entries kept index-aligned with mediaSource: every add or remove touches both at
     * the same position, so an index in one is valid in the other.
     */
    private CopyOnWriteArrayList<MediaConfig> streams = new CopyOnWriteArrayList<>();

    /**
     * Concatenation of the per-item sources handed to the player. getCurrentPlaying maps the
     * player's item index back to a MediaConfig through the mediaId of the child source at that
     * index.
     */
    private ConcatenatingMediaSource mediaSource = new ConcatenatingMediaSource();
    private MediaSource baseMediaSource = null;
    /**
     * Media whose ad is pending. playAd with no arguments retries from it, and it is cleared once
     * an ad result arrives.
     */
    private MediaConfig configForAd;

    /**
     * Background looper thread, started by startStopThread(true) and quit by
     * startStopThread(false), which also drops backHandler.
     */
    private HandlerThread handlerThread = null;
    private Handler backHandler;
    private AudioManager audioManager = null;
    private SettingsContentObserver settingsContentObserver = null;

    private EventManager eventManager = null;

    private AnalyticsListener eventCollector = null;

    /**
     * Passed to every SourceBuilder. handleErrors switches it off once after a
     * SampleQueueMappingException, and sources built later keep it off.
     */
    private boolean allowChunklessPreparation = true;
    private MediaSessionHandler sessionHandler = null;
    /**
     * True when the last addAll had more than one item. It lets getMediaSource substitute a
     * placeholder for an unplayable item and enables the marker-based skip in
     * handleErrorMediaSource.
     */
    private boolean willMultipleSources = false;
    /**
     * Set by restart and consumed by the next getState, which returns -10 once and clears it.
     */
    private boolean isReplay = false;
    /**
     * Set when status code 42 arrives with autoPlay off; playPlayer clears it and reports that the
     * click arrived.
     */
    private boolean clickRequired = false;

    /**
     * Reused scratch window for the timeline lookups in previous and next, so no Window is
     * allocated per call.
     */
    private Timeline.Window window = new Timeline.Window();
    /**
     * True from playAd until an ad result arrives. While it is set, preparePlayer keeps
     * playWhenReady false, pausePlayer is ignored, and playPlayer starts the pending ad instead of
     * resuming content.
     */
    private boolean isAdWaiting = false;
    /**
     * Set by stop; while it is set, new ads, ad results and post-roll handling are ignored. The
     * single-item playMedia clears it.
     */
    private boolean isPlayerStopping = false;
    /**
     * Pending (item index, position in ms) to seek to after the next prepare. It is filled by
     * error handling, by addAll when retaining media, or from the caller's position in init.
     * preparePlayer clears it after seeking when the current item is not dynamic.
     */
    private Pair<Integer, Long> restoreMedia = null;
    /**
     * Reset to false at each init and set true once initPlayer's callback has run.
     */
    private AtomicBoolean isStarted = new AtomicBoolean();
    private WebViewCorePlayer webViewCorePlayer = new WebViewCorePlayer();
    /**
     * One flag per mid-roll point, set when that point's ad is triggered. An ad result or event
     * with code 39 clears it again, so the same point can fire later.
     */
    private boolean[] midRoll = null;
    /**
     * Set when a pre-roll fails outside the skip policy; the next status code 42 clears it and
     * sends AD_WAIT_END.
     */
    private boolean adError = false;
    /**
     * Content type inferred from the URL in setStreamUrl; it starts at 3 until a URL is set.
     */
    private int currentlyPlayingStreamType = 3;
    /**
     * After setStreamUrl has built its source once, later calls only resume playback.
     */
    private boolean streamRequested = false;

    private Handler getHandler() {
        return mainHandler;
    }

    private DAIVideoPlayerCallback daiVideoPlayerCallback;
    private SampleVideoPlayerCallback playerCallback;

    /**
     * When set, seekTo(int, long) hands the seek to this callback instead of moving the player,
     * and text from ID3 TXXX frames and emsg messages is delivered to it.
     */
    public void setSampleVideoPlayerCallback(SampleVideoPlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void setDAIVideoPlayerCallback(DAIVideoPlayerCallback playerCallback) {
        this.daiVideoPlayerCallback = playerCallback;
    }

    /**
     * This handles the video player workflow and handled through api
     */
    public CorePlayer(Context context) {
        // A null context falls back to the one returned by
        // CoreUtilsBase.getLastContextUsingReflection, so everything below runs on a non-null
        // context.
        initExoSystem(context == null ? CoreUtilsBase.getLastContextUsingReflection() : context);
    }

    private void initExoSystem(Context context) {
        // For encrypted playback, FLAG_SECURE on the hosting activity's window keeps its content
        // out of screenshots and non-secure displays.
        if (ConfigLoader.get().getPlayerConfig().encrypted) {
            Activity act = CoreUtilsBase.scanForActivity(context);
            if (act != null)
                act.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
        }

        configResolver = ConfigResolver.get();
        sessionHandler = new MediaSessionHandler();

        // Audio wiring happens once per instance. The observer is registered on the application
        // context for all Settings.System URIs, including descendants, and destroyCorePlayer
        // unregisters it.
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // No player exists yet, so the mute branches of updateVolume do nothing here; only the
            // system volume path can take effect.
            updateVolume();
            settingsContentObserver = new SettingsContentObserver(context, new Handler());
            context
                    .getApplicationContext()
                    .getContentResolver()
                    .registerContentObserver(
                            Settings.System.CONTENT_URI, true, settingsContentObserver);
        }

        // Creates the main handler before any method posts to getHandler().
        startStopThread(true);

        // install the cookie handler when required
        CookieHandler currentHandler = CookieHandler.getDefault();
        // Replaces any other process-wide cookie handler with the shared manager, so every HTTP
        // stack that consults CookieHandler.getDefault shares these cookies.
        if (currentHandler != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        // The analytics callback has to exist before initPlayer runs, because addRemoveListeners
        // attaches it to the new player.
        createEventCollector();

        if (eventManager == null)
            eventManager = new EventManager(this);

        // Registers this object with its own EventManager so that callbacks such as onStatus are
        // delivered here.
        eventManager.addListener(this);
    }

    /**
     * Builds, once, the AnalyticsListener that handles errors, video size, timeline and
     * discontinuity events. addRemoveListeners attaches it to the player and detaches it again.
     */
    private void createEventCollector() {
        //create the callback which we need while creating the player object
        if (eventCollector == null) {
            eventCollector = new AnalyticsListener() {

                @Override
                public void onPlayerError(AnalyticsListener.EventTime eventTime, com.google.android.exoplayer2.PlaybackException playbackError) {
                    // The PlaybackException is cast to ExoPlaybackException so that handleErrors
                    // can inspect its type and cause.
                    ExoPlaybackException error = (ExoPlaybackException) playbackError;
                    // With several sources, the unplayable-item marker is handled first; in that
                    // case the rest of the error path is skipped.
                    if (willMultipleSources && error != null && error.getMessage() != null)
                        if (handleErrorMediaSource(error.getMessage()))
                            return;

                    // Saves the current item and position so that any re-prepare triggered below
                    // resumes at the same place.
                    restoreMedia = Pair.create(player.getCurrentMediaItemIndex(), player.getCurrentPosition());
                    // A true result from handleErrors means the error was not recovered and is
                    // reported. Otherwise, for a live stream, the event status is fetched and
                    // playback pauses when it is -1, 0 or 2.
                    if (handleErrors(error) && eventManager != null)
                        eventManager.sendNonHandledError(getCurrent(), error);
                    else if (ConfigLoader.get().getStream(getCurrentPlaying().getId()).getIsLive() == 1 && eventManager != null) {
                        eventManager.getStreamStatus(getCurrentPlaying().getId(), new IGenericListener() {
                            @Override
                            public void onLoaded(Object data, SAException error) {
                                if (data != null && data instanceof LiveStatusMDO) {
                                    LiveStatusMDO liveStatusMDO = (LiveStatusMDO) data;
                                    if (liveStatusMDO.getEvtstatus() == -1 || liveStatusMDO.getEvtstatus() == 0 || liveStatusMDO.getEvtstatus() == 2)
                                        pause();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    updateSurfaceDimen(); //regular update
                }

                @Override
                public void onTimelineChanged(AnalyticsListener.EventTime eventTime, int reason) {
                    // For a playing live item, jumps to the live edge when it lags more than 12000
                    // ms behind the duration. For example, duration 60000 and position 45000
                    // leaves 15000 > 12000, so seekToEdge runs.
                    if (configResolver.seekToEdge()) {
                        if (isPlaying()) {
                            if (player.isCurrentMediaItemLive()) {
                                if (player.getDuration() > 0) {
                                    if (player.getDuration() - player.getCurrentPosition() > 12000) {
                                        seekToEdge();
                                    }
                                }
                            }
                        }
                    }
                    // Encrypted content is checked again on every timeline change, pausing while a
                    // presentation display is attached.
                    if (ConfigLoader.get().getPlayerConfig().encrypted) {
                        secureContent();
                    }
                }

                @Override
                public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, int reason) {
                    // Clears the rendering surface on a position discontinuity so the previous
                    // frame is not left visible. Surface, SurfaceView and TextureView targets are
                    // unwrapped to a Surface first.
                    if (renderingObjects == null)
                        return;

                    if (renderingObjects.surfaceObject == null)
                        return;

                    if (renderingObjects.surfaceObject instanceof Surface) {
                        EGLUtils.clearSurface((Surface) renderingObjects.surfaceObject);
                        return;
                    }
                    if (renderingObjects.surfaceObject instanceof SurfaceView) {
                        SurfaceView view = ((SurfaceView) renderingObjects.surfaceObject);
                        EGLUtils.clearSurface(view.getHolder().getSurface());
                        return;
                    }
                    if (renderingObjects.surfaceObject instanceof TextureView) {
                        TextureView textureView = ((TextureView) renderingObjects.surfaceObject);
                        // A TextureView has no Surface of its own, so a new Surface is built from
                        // its SurfaceTexture for clearing.
                        EGLUtils.clearSurface(new Surface(textureView.getSurfaceTexture()));
                        return;
                    }
                }
            };
        }
    }

    /**
     * Linear, case-insensitive id match that returns the first hit; a null id or no match gives
     * null.
     */
    private MediaConfig findStream(String id) {
        if (id == null) return null;

        int s = streams.size();
        MediaConfig mc;
        for (int i = 0; i < s; i++) {
            mc = streams.get(i);
            if (mc.getId().equalsIgnoreCase(id))
                return mc;
        }

        return null;
    }

    /**
     * Same case-insensitive scan as findStream but returns the index, or -1 when the id is null or
     * absent.
     */
    private int findStreamIndex(String id) {
        if (id == null) return -1;

        int s = streams.size();
        for (int i = 0; i < s; i++) {
            if (streams.get(i).getId().equalsIgnoreCase(id))
                return i;
        }

        return -1;
    }

    /**
     * Returns the source cached by ExoPlayerFactory for this id or builds one. A null result tells
     * addToQueue and addAtIndex to skip the item, so streams and mediaSource stay aligned. For
     * example, a failed build in a three-item list yields a placeholder, while a failed single
     * item reports the builder's error and returns null.
     */
    private MediaSource getMediaSource(MediaConfig media) {
        MediaSource source = ExoPlayerFactory.getMediaSource(media.getId());
        if (source == null) {
            Pair built = new ExoPlayerFactory.SourceBuilder(media, allowChunklessPreparation)
                    .setEventManager(eventManager)
                    .build();
            if (built.first == null) {
                if (built.second != null) {
                    //with several sources an unplayable item is replaced by a placeholder
                    if (willMultipleSources)
                        return ExoPlayerFactory.buildDummyMediaSource(media).first;
                    eventManager.invokeErrorFromOutside(media, (SAException) built.second);
                }
                return null;
            }
            source = (MediaSource) built.first;
        }
        return source;
    }

    /**
     * Adds a listener that forwards the value of ID3 TXXX text frames, and emsg message data
     * decoded with the platform default charset, to playerCallback.
     */
    private void registerID3Events() {
        player.addListener(new Player.Listener() {
            @Override
            public void onMetadata(Metadata metadata) {
                for (int i = 0; i < metadata.length(); i++) {
                    Metadata.Entry entry = metadata.get(i);
                    if (entry instanceof com.google.android.exoplayer2.metadata.id3.TextInformationFrame) {
                        com.google.android.exoplayer2.metadata.id3.TextInformationFrame txxxMetadata = (com.google.android.exoplayer2.metadata.id3.TextInformationFrame) entry;
                        if ("TXXX".equals(txxxMetadata.id)) {
                            if (playerCallback != null)
                                playerCallback.onUserTextReceived(txxxMetadata.value);
                        }
                    } else if (entry instanceof com.google.android.exoplayer2.metadata.emsg.EventMessage) {
                        com.google.android.exoplayer2.metadata.emsg.EventMessage privateFrame = (com.google.android.exoplayer2.metadata.emsg.EventMessage) entry;
                        String ownerId =
                                new String(privateFrame.messageData);
                        if (playerCallback != null)
                            playerCallback.onUserTextReceived(ownerId);
                    }
                }
            }
        });
    }

    /**
     * Starting is idempotent, since each handler or thread is created only if missing. Stopping
     * drops pending callbacks and, on API 18 and later, quits safely so messages already due still
     * run; mainHandler is kept.
     */
    private void startStopThread(boolean start) {
        if (start) {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            if (handlerThread == null) {
                handlerThread = new HandlerThread(CorePlayer.class.getSimpleName());
                handlerThread.start();
                backHandler = new Handler(handlerThread.getLooper());
            }
        } else {
            if (backHandler != null) {
                backHandler.removeCallbacksAndMessages(null);
                backHandler = null;
            }

            if (handlerThread != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    handlerThread.quitSafely();
                else {
                    try {
                        handlerThread.quit();
                    } catch (Exception e) {
                    }
                }

                handlerThread = null;
            }
        }
    }

    /**
     * Needs a non-null player. It attaches or detaches both the EventManager's listeners and the
     * local analytics callback, so the two sets stay in step.
     */
    private void addRemoveListeners(boolean addToParent) {
        eventManager.addRemoveListeners(player, addToParent);

        if (addToParent)
            player.addAnalyticsListener(eventCollector);
        else
            player.removeAnalyticsListener(eventCollector);
    }

    /**
     * On API 23 and later, a system-muted music stream forces mute regardless of configuration;
     * otherwise the config isMute flag chooses between muting and applying the configured volume
     * percent.
     */
    private void updateVolume() {
        if (audioManager == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                if (!ConfigLoader.get().getPlayerConfig().isMute)
                    CoreUtilsBase.updateVolume(audioManager, ConfigResolver.get().getVolume());
                else
                    mute(true);
            } else {
                mute(true);
            }
        } else if (!ConfigLoader.get().getPlayerConfig().isMute) {
            CoreUtilsBase.updateVolume(audioManager, ConfigResolver.get().getVolume());
        } else {
            mute(true);
        }
    }

    /**
     * The second argument goes to ExoPlayer seekTo as a position in milliseconds. When a
     * SampleVideoPlayerCallback is set, only the callback is told and the player does not move.
     */
    public void seekTo(int window, long byMinutes) {
        if (player == null)
            return;

        if (playerCallback != null)
            playerCallback.onSeek(window, byMinutes);
        else
            player.seekTo(window, byMinutes);
    }

    @Override
    public void onStatus(int code, Status status) {
        // Status code 42: without autoPlay a user click is requested. With autoPlay and an ad
        // container, AD_WAIT is announced when external ads are used, ads are not skipped, and
        // this is not a replay.
        if (code == 42) {
            if (!autoPlay) { //user action is required to start playback
                clickRequired = true;
                KMMCommunication.sendMediaStatus(J.USER_WAIT, "uar", UAR.REQUIRED.getType());
            }

            if (autoPlay) { //playback starts without user action
                if (renderingObjects != null && renderingObjects.adContainer != null) {
                    if (!ConfigLoader.get().getPlayerConfig().useInternalAds && !ConfigLoader.get().getPlayerConfig().isSkipAd() && status.replayCount < 1) {
                        KMMCommunication.sendMediaStatus(J.AD_WAIT, "uar", UAR.NOT_REQUIRED.getType());
                    }
                }
            }

            // A pending pre-roll failure is closed here by sending AD_WAIT_END, so the wait
            // started for it does not stay open.
            if (adError) {
                adError = false;
                KMMCommunication.sendMediaStatus(J.AD_WAIT_END);
            }
        } else if (code == 5) {
            if (getCurrentPlaying() == null)
                return;

            Stream stream = ConfigLoader.get().getStream(status.id);
            if (stream == null)
                return;

            if (stream.getArrMidRoll() == null) return;

            // The played-flag array is sized from the stream's mid-roll list and is recreated
            // when the number of mid-roll points changes.
            if (midRoll == null || midRoll.length != stream.getArrMidRoll().length)
                midRoll = new boolean[stream.getArrMidRoll().length];

            // getNearestPoint picks a mid-roll index for the current position, taking the played
            // flags into account. -1, an out-of-range index or an already played point means no
            // ad.
            int indexMidRoll = AdWrapper.get().getNearestPoint(status.position, stream.getArrMidRoll(), midRoll);
            if (indexMidRoll == -1 || indexMidRoll >= midRoll.length || midRoll[indexMidRoll])
                return;

            // Marked before the ad starts so that later position updates do not trigger the same
            // point again. For example, with three points and index 1 returned, the flags become
            // [false, true, false].
            midRoll[indexMidRoll] = true;
            playAd(getCurrent(), renderingObjects, 1, mediaStatus, new IGenericListener() {
                @Override
                public void onLoaded(Object data, SAException error) {
                    // Once the mid-roll finishes, the pending config is cleared and content
                    // resumes according to autoPlay.
                    configForAd = null;
                    if (player == null)
                        return;

                    if (!player.isPlaying()) {
                        getHandler().post(() -> {
                                    player.setPlayWhenReady(autoPlay);
                                }
                        );
                    }
                }
            }, indexMidRoll);
        }
    }

    /**
     * Pauses while a presentation display is attached, which is how encrypted content is kept off
     * external screens.
     */
    private void secureContent() {
        if (CoreUtilsBase.checkForPresentationDisplays()) {
            pause();
        }
    }

    /**
     * When the current Stream reports hasHS, removeHs is called and the player is force
     * re-prepared from the updated stream. It returns true only in that case.
     */
    @SuppressLint("RestrictedApi")
    private boolean switchMediaFromMFL() {
        MediaConfig mc = getCurrentPlaying();
        if (mc != null) {
            Stream s = ConfigLoader.get().getStream(mc.getId());
            if (s != null) {
                if (s.hasHS()) {
                    s.removeHs();
                    preparePlayer(true, false);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Asks the current StreamUnit to switch with the given flag, force re-prepares and emits event
     * 8. It returns false when the current media, its Stream or its unit is missing.
     */
    private boolean switchMedia(boolean toHs) {
        MediaConfig mc = getCurrentPlaying();
        if (mc != null) {
            Stream s = ConfigLoader.get().getStream(mc.getId());
            if (s != null) {
                StreamUnit unit = s.getVideo(mc);
                if (unit != null) {
                    unit.switchToSecondary(toHs);
                    preparePlayer(true, false);
                    invokeEventFromOutside(8);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Recognises the marker in the error message, reports a 404 for the current item, then either
     * pauses at the end of the queue or, after 100 ms, re-attaches the concatenation and moves to
     * the next item at position 0.
     */
    private boolean handleErrorMediaSource(String message) {
        //this marker in the message means the item could not be played; skip to the next one
        if (message != null && message.contains("abcxyzlmn001")) {
            if (eventManager != null)
                eventManager.invokeErrorFromOutside(getCurrentPlaying(), new SAException("Unable to play", 404));

            if (hasNext()) {
                getHandler().postDelayed(() -> {
                    int idx = player.getCurrentMediaItemIndex();
                    player.setMediaSource(mediaSource);
                    player.prepare();
                    // This seek goes through seekTo(int, long), so a registered
                    // SampleVideoPlayerCallback receives it instead of the player.
                    seekTo(idx + 1, 0L);
                }, 100L);
            } else {
                pause();
            }
            return true;
        }
        return false;
    }

    /**
     * Tries to recover from a player error
     *
     * @return true when the error should be reported to the listeners
     */
    private boolean handleErrors(ExoPlaybackException error) {
        // sendError means the caller should report the error. trySwitch allows a fallback source
        // to be tried first, and only SampleQueueMappingException handling turns it off.
        boolean sendError = false;
        boolean trySwitch = true;

        // A null error is treated as recoverable: a full re-prepare with a rebuilt current source,
        // and nothing is reported.
        if (error == null) {
            preparePlayer(true, true);
            return false;
        }

        // Errors on live streams are never reported from here; the player is force re-prepared
        // instead.
        if (ConfigLoader.get().getStream(getCurrentPlaying().getId()).getIsLive() == 1) {
            preparePlayer(true, false);
            return false;
        }

        boolean network = CoreUtilsBase.isNetworkAvailable();

        //for error handling modes 1 and 2 without network, re-prepare and consume the error
        final int errorModes = ConfigLoader.get().getPlayerConfig().getErrorHandlingModes();
        // With no network in error-handling mode 1 or 2, the player re-prepares and the error is
        // consumed, so listeners never see it.
        if (!network && (errorModes == 1 || errorModes == 2)) {
            preparePlayer(true, false);
            return false; //consume error
        }

        int type = error.type;
        // A non-zero type is reported only when it is 1 or 2 and is otherwise dropped. Type 0 is
        // decided by its cause below, and type 0 with no cause is silently dropped.
        if (type != 0) {
            if (type == 1 || type == 2)
                sendError = true;
        } else if (error.getCause() != null) {
            if (error.getCause() instanceof BehindLiveWindowException) {
                // Falling behind the live window rebuilds the current source, since the old one
                // cannot continue.
                preparePlayer(true, true);
            } else if (error.getCause() instanceof HlsPlaylistTracker.PlaylistStuckException) {
                preparePlayer(true, false);
            } else if (error.getCause() instanceof HlsPlaylistTracker.PlaylistResetException) {
                preparePlayer(true, false);
            } else if (error.getCause() instanceof HttpDataSource.HttpDataSourceException && !network) {
                sendError = true;
            } else if (error.getCause() instanceof HttpDataSource.HttpDataSourceException && error.getMessage() != null) {
                preparePlayer(true, true);
            } else if (error.getCause() instanceof IllegalStateException) {
                preparePlayer(true, false);
            } else if (error.getCause() instanceof SampleQueueMappingException) {
                // The first SampleQueueMappingException disables chunkless preparation and
                // rebuilds the source. A second one is reported without a fallback switch.
                if (allowChunklessPreparation) {
                    allowChunklessPreparation = false;
                    preparePlayer(true, true);
                } else {
                    //chunkless preparation was already turned off
                    sendError = true;
                    trySwitch = false;
                }
            } else {
                sendError = true;
            }
        }

        //an unhandled error first tries the fallback stream
        return sendError && trySwitch ? !switchMediaFromMFL() : sendError;
    }

    @Override
    public boolean addListener(IMediaStatus status) {
        if (eventManager != null)
            return eventManager.addListener(status, "");

        return false;
    }

    /**
     * The parameter named player is the callback, and this.player is the ExoPlayer. If a player
     * already exists, the callback gets 200 at once. Otherwise, on the main handler, the player is
     * built on the main looper with its BitrateHelper, media session and listeners, and the
     * callback gets 200 or 404.
     */
    public void initPlayer(Context context, IPreparePlayer player) {
        if (hasPlayer() && player != null) {
            player.result(200);
            return;
        }

        getHandler().post(() -> {
            // Runs before the player is created, so on a first call it does nothing, because
            // setVolume needs a player.
            setVolume(configResolver.getVolume());

            if (this.player == null) {
                Pair players = ExoPlayerFactory.newSimpleInstance(context, mainHandler.getLooper());
                this.player = (SimpleExoPlayer) players.first;
                this.bitrateHelper = (BitrateHelper) players.second;
                sessionHandler.createMediaSession(this);
                //add all relevant listeners
                addRemoveListeners(true);
                updateVolume();
            }

            if (player != null)
                player.result(this.player != null ? 200 : 404);
        });
    }

    @Override
    public Status getLastStatus() {
        if (eventManager == null)
            return null;

        return eventManager.getLastStatus();
    }

    @Override
    public int getPlayerType() {
        return 6;
    }

    /**
     * Replaces the queue with the given media
     *
     * @param urlList
     * @return false if the same single media is already queued
     */
    public boolean addAll(MediaConfig[] urlList) {
        boolean isEmpty = true;

        //the same single media is already queued
        if (streams.size() == 1 && urlList.length == 1 && isEqualStream(streams.get(0), urlList[0]))
            return false;

        willMultipleSources = urlList.length > 1;

        MediaConfig current;
        // With retainCurrentMedia, the current position is kept, minus 100 ms, at the current
        // item's index in the new list. For example, item "a" at 30000 ms with new list [b, a]
        // gives restoreMedia (1, 29900); if the id appears twice, the last match wins.
        if (ConfigLoader.get().getPlayerConfig().retainCurrentMedia && (current = getCurrentPlaying()) != null) {
            long time = player.getCurrentPosition();
            time = time - 100;
            findStreamIndex(current.getId());
            clearQueue();
            addToQueue(urlList);

            //keep the position of the current media if it is in the new list
            for (int i = 0, s = urlList.length; i < s; i++) {
                if (urlList[i].getId().equalsIgnoreCase(current.getId()))
                    restoreMedia = Pair.create(i, time);
            }
            isEmpty = false;
        }

        if (isEmpty) {
            clearQueue();
            addToQueue(urlList);
        }

        return true;
    }

    /**
     * Add the list of media at a index
     *
     * @param list
     * @param index
     */
    public void addAtIndex(MediaConfig[] list, int index) {
        // Item i goes to index + i, so order is kept. Null entries are skipped but still count in
        // the offset: [x, null, y] at 2 places x at 2 and y at 4.
        for (int i = 0, len = list.length; i < len; i++) {
            if (list[i] != null)
                addAtIndex(list[i], index + i);
        }
    }

    /**
     * Inserts into both lists at the same index, or does nothing when no source could be built.
     */
    public void addAtIndex(MediaConfig media, int index) {
        MediaSource newMediaSource = getMediaSource(media);
        if (newMediaSource != null) {
            streams.add(index, media);
            mediaSource.addMediaSource(index, newMediaSource);
        }
    }

    public void addToQueue(MediaConfig[] list) {
        for (int i = 0, len = list.length; i < len; i++) {
            if (list[i] != null)
                addToQueue(list[i]);
        }
    }

    /**
     * Appends to both lists together; an item without a source is dropped so the lists stay
     * aligned.
     */
    public void addToQueue(MediaConfig media) {
        MediaSource newMediaSource = getMediaSource(media);
        if (newMediaSource != null) {
            streams.add(media);
            mediaSource.addMediaSource(newMediaSource);
        }
    }

    /**
     * Replaces the queue, stores the rendering target, then, on the main handler, makes sure the
     * player exists and does a non-forced prepare if the queue changed. Any pre-roll is requested
     * synchronously before those posted steps run.
     */
    private void init(MediaConfig[] urlList, RenderingObjects renderingObj, Pair<Integer, Long> position) {
        boolean started = addAll(urlList);

        // The caller's position is used only when addAll did not already set a position to keep.
        if (position != null && restoreMedia == null) {
            restoreMedia = position;
        }

        this.renderingObjects = renderingObj;

        isStarted.compareAndSet(true, false);
        getHandler().post(() -> {
            initPlayer(CoreUtilsBase.getLastContextUsingReflection(), status -> {
                if (status == 200 && started)
                    preparePlayer(false, false);
                isStarted.set(true);
            });
        });

        // A pre-roll is requested only with an ad container and external ads. Because playAd sets
        // isAdWaiting before the posted prepare runs, content stays paused until the ad result
        // arrives.
        if (renderingObj != null && renderingObj.adContainer != null)
            if (!ConfigLoader.get().getPlayerConfig().useInternalAds)
                playAd(urlList[0], renderingObj, 0, mediaStatus, new IGenericListener() {
                    @Override
                    public void onLoaded(Object data, SAException error) {
                        // A successful pre-roll closes the ad wait, and a failure sets adError so
                        // that the next status code 42 closes it instead; both are skipped under
                        // the skip-ad policy.
                        if (error == null && !ConfigLoader.get().getPolicyEnforceConfig().isSkipAd())
                            KMMCommunication.sendMediaStatus(J.AD_WAIT_END);
                        else if (!ConfigLoader.get().getPolicyEnforceConfig().isSkipAd())
                            adError = true;

                        if (player == null)
                            return;

                        getHandler().post(() -> {
                            if (player != null && !player.isPlaying())
                                player.setPlayWhenReady(autoPlay);
                        });
                    }
                }, -1);
    }

    /**
     * Returns the given source unchanged; the context and config arguments do not affect the
     * result.
     */
    private MediaSource getAdSource(Context context, MediaConfig mediaConfig, MediaSource mediaSource) {
        return mediaSource;
    }

    /**
     * Removes a callback listener of Media status/events
     *
     * @param status
     */
    @Override
    public void removeListener(IMediaStatus status) {
        if (eventManager != null)
            eventManager.removeListener(status);
    }

    /**
     * Callback from Media
     */
    @Override
    public void onMediaCompleted(IGenericListener listener) {
        if (isPlayerStopping)
            return;

        if (!ConfigLoader.get().getPlayerConfig().useInternalAds && renderingObjects != null && renderingObjects.adContainer != null) {
            KMMCommunication.sendMediaStatus(J.POST_ROLL_AD_WAIT);
            playAd(getCurrent(), renderingObjects, -1, mediaStatus, new IGenericListener() {
                @Override
                public void onLoaded(Object data, SAException error) {
                    if (listener != null)
                        listener.onLoaded(null, null);
                }
            }, -1);
        } else if (listener != null) {
            listener.onLoaded(null, null);
        }
    }

    @Override
    public void close() {
        if (ConfigLoader.showLogs)
            Log.d(TAG, "Close clicked ");
    }

    @Override
    public void share() {
        if (ConfigLoader.showLogs)
            Log.d(TAG, "Share clicked ");
    }

    @Override
    public void showFullscreen() {
        if (ConfigLoader.showLogs)
            Log.d(TAG, "Fullscreen clicked ");
    }

    /**
     * Exposes the ExoPlayer instance, which is null before initPlayer finishes and after
     * destroyCorePlayer.
     */
    @Override
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Play the video with a simple view instance
     */
    @Override
    public void playMedia(MediaConfig mediaConfig, RenderingObjects renderingObj, Pair<Integer, Long> position, IMediaStatus status) {
        isPlayerStopping = false;
        this.mediaStatus = status;
        this.renderingObjects = renderingObj;
        this.position = position;
        this.mediaConfig = mediaConfig;
        playMedia(new MediaConfig[]{mediaConfig}, renderingObj, position, status);
    }

    /**
     * Prepares the player
     */
    private int preparePlayer(boolean force, boolean resetVOD) {
        try {
            if (streams == null || player == null)
                return 400;

            int size = streams.size();
            if (size == 0)
                return 404;

            if (mediaSource.getSize() == 0)
                return 404; //client error

            // Both values describe the item playing before re-prepare. Playback is held off
            // meanwhile and turned back on at the end according to autoPlay and isAdWaiting.
            boolean mayNeedRestore = player.isCurrentMediaItemLive();
            boolean mayPlayAfterPrepare = player.isPlaying() || player.isLoading();
            if (mayPlayAfterPrepare) {
                player.setPlayWhenReady(false);
            }

            if (isClippedVideo) { //set clipped media
                player.setMediaSource(new ClippingMediaSource(this.mediaSource, clipStart * 1000, clipEnd * 1000));
                player.prepare();
            } else if (mayNeedRestore && size == 1 && force) {
                player.setPlayWhenReady(true);
                MediaSource source = mediaSource.getMediaSource(0);
                ExoPlayerFactory.releaseAdLoader(); //release ad loader
                mediaSource.clear();
                mediaSource.addMediaSource(source);
                player.setMediaSource(getAdSource(CoreUtilsBase.getLastContextUsingReflection(), getMediaConfigAt(player.getCurrentMediaItemIndex()), mediaSource), player.isCurrentMediaItemDynamic());
                player.prepare();
            } else {
                if (resetVOD)
                    forceResetVod(size);

                // The default path resets position to the default, then seeks to restoreMedia when
                // its position is positive. For example, (1, 29900) moves to 29.9 s in item 1.
                player.setMediaSource(getAdSource(CoreUtilsBase.getLastContextUsingReflection(), getMediaConfigAt(player.getCurrentMediaItemIndex()), mediaSource), true);
                player.prepare();

                if (restoreMedia != null && restoreMedia.second > 0) {
                    player.seekTo(restoreMedia.first, restoreMedia.second);
                }
            }

            // For non-dynamic items, the pending restore is applied again and then cleared, and a
            // single-item queue may jump to its start offset from dictTimeCodes. Live items pass
            // -1 for both seek values.
            if (!player.isCurrentMediaItemDynamic()) {
                if (restoreMedia != null) { //now we know the mediaSource size and data
                    player.seekTo(mayNeedRestore ? -1 : restoreMedia.first, mayNeedRestore ? -1 : restoreMedia.second);
                    restoreMedia = null;
                }

                if (size == 1) {
                    Integer init = dictTimeCodes.get(streams.get(0).getId());
                    if (init != null && init != 0) //seek only if 0 is not spec
                        player.seekTo(playerWindow, mayNeedRestore ? -1 : init);
                }
            }

            if (renderingObjects != null)
                setRenderingObject(renderingObjects);
            else
                setSurface(null); //may have to reset the surface here.

            // Audio attributes are reapplied on every prepare because the current item, and so its
            // audio-only flag, may have changed.
            updateAudioAttrib();

            //chapter playback
            Stream s = ConfigLoader.get().getStream(getCurrent().getId());
            if (s.hasChapters(ConfigLoader.get().getPolicyEnforceConfig().chapterId)) {
                updateChapterPlayback(ConfigLoader.get().getPolicyEnforceConfig().chapterId);
                ConfigLoader.get().getPolicyEnforceConfig().resetChapterId();
            }

            //live streams play at normal speed
            if (s.getIsLive() == 1) {
                PlaybackParameters param = new PlaybackParameters(ExoPlayerFactory.getPlaybackSpeed("1.0"), 1f);
                player.setPlaybackParameters(param);
            }

            player.setPlayWhenReady(autoPlay && !isAdWaiting);
        } catch (Exception e) {
            if (eventManager != null)
                eventManager.invokeErrorFromOutside(getCurrentPlaying(), new SAException("Unable to play", 500));
            return 500;
        }
        return 200;
    }

    /**
     * Builds a fresh source for the current item, bypassing the factory cache. If the build fails,
     * the old source stays. A one-item queue is cleared and refilled, while a longer queue has
     * only that index swapped; streams is not touched because the config is the same.
     */
    private void forceResetVod(int size) {
        //reset vod case
        int idx = player.getCurrentMediaItemIndex();
        Pair vodProxies = new ExoPlayerFactory.SourceBuilder(getMediaConfigAt(idx), allowChunklessPreparation)
                .setEventManager(eventManager)
                .build();
        if (vodProxies.first == null)
            return;

        if (size == 1) { //force reset
            ExoPlayerFactory.releaseAdLoader(); //release ad loader
            mediaSource.clear();
            mediaSource.addMediaSource((MediaSource) vodProxies.first);
        } else { //just remove old media set new
            mediaSource.removeMediaSource(idx);
            mediaSource.addMediaSource(idx, (MediaSource) vodProxies.first);
        }
    }

    /**
     * Uses speech content type for streams flagged audio-only (value 1) and movie otherwise. The
     * second argument of setAudioAttributes lets ExoPlayer handle audio focus.
     */
    private void updateAudioAttrib() {
        int type = C.AUDIO_CONTENT_TYPE_MOVIE; //default

        if (streams != null) {
            MediaConfig currentStream = null;
            if (player.getCurrentMediaItemIndex() < mediaSource.getSize())
                currentStream = findStream(mediaSource.getMediaSource(player.getCurrentMediaItemIndex()).getMediaItem().mediaId);

            if (currentStream != null) {
                Stream stream = ConfigLoader.get().getStream(currentStream.getId());
                if (stream != null && stream.getAudioOnly() == 1)
                    type = C.AUDIO_CONTENT_TYPE_SPEECH;
            }
        }

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(type)
                .build();
        player.setAudioAttributes(attributes, true);
    }

    /**
     * Sets the frame layout's ratio from the video format. For example, 1920 by 1080 gives about
     * 1.778. Any exception is swallowed, so a bad format leaves the old ratio.
     */
    private void updateSurfaceDimen() {
        if (renderingObjects == null || renderingObjects.aspectRatioFrameLayout == null)
            return;

        if (player == null || player.getVideoFormat() == null)
            return;

        try {
            //update here
            renderingObjects.aspectRatioFrameLayout.setAspectRatio(((float) player.getVideoFormat().width) / player.getVideoFormat().height);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the surface/textureView to player
     *
     * @param object
     */
    public void setSurface(Object object) {
        if (renderingObjects == null)
            renderingObjects = new RenderingObjects(object, null);
        //just update the surface obj
        if (hasPlayer() && renderingObjects.surfaceObject != null) {

            if (renderingObjects.surfaceObject instanceof TextureView) {
                player.setVideoTextureView((TextureView) renderingObjects.surfaceObject);
            } else if (renderingObjects.surfaceObject instanceof SurfaceView) {
                player.setVideoSurfaceView((SurfaceView) renderingObjects.surfaceObject);
            } else if (renderingObjects.surfaceObject instanceof Surface) {
                player.setVideoSurface((Surface) renderingObjects.surfaceObject);
            }

            // Scale-to-fit is applied whenever a surface is attached.
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        } else if (hasPlayer() && renderingObjects.surfaceObject == null) {
            player.clearVideoSurface();
        }
    }

    /**
     * The first call, posted to the main handler, writes the URL into the stored media's
     * StreamUnit, reruns init with the stored lists, then builds a DASH or HLS source straight
     * from the URL and starts it. Later calls only resume playback. It needs an earlier playMedia
     * so that mediaConfig is set.
     */
    public void setStreamUrl(String streamUrl) {
        getHandler().post(() -> {

            if (streamRequested) { //update stream
                player.setPlayWhenReady(true);
                return;
            } else {
                Stream stream = ConfigLoader.get().getStream(mediaConfig.getId());
                stream.getVideo(mediaConfig).setUrl(streamUrl); //set url

                init(mediaConfigs, renderingObjects, position);
                initPlayer(CoreUtilsBase.getLastContextUsingReflection(), status -> {

                DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(
                        CoreUtilsBase.getLastContextUsingReflection(), USER_AGENT);
                Uri uri = Uri.parse(streamUrl);
                MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();

                // The type is inferred from the URL alone. Any type other than DASH or HLS throws
                // UnsupportedOperationException inside the prepare callback, so no source is set
                // and streamRequested stays false.
                int type = Util.inferContentType(Uri.parse(streamUrl));
                currentlyPlayingStreamType = type;
                MediaSource mediaSource;
                switch (type) {
                    case C.TYPE_DASH:
                        mediaSource = new DashMediaSource.Factory(
                                new com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory(mediaDataSourceFactory), mediaDataSourceFactory)
                                .createMediaSource(mediaItem);
                        break;
                    case C.TYPE_HLS:
                        mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
                        break;
                    default: {
                        throw new UnsupportedOperationException("Unknown stream type.");
                    }
                }
                player.setMediaSource(mediaSource);
                player.prepare();
                registerID3Events();
                player.setPlayWhenReady(true);
                streamRequested = true;
                });
            }
        });
    }

    @Override
    public void setRenderingObject(RenderingObjects object) {
        this.renderingObjects = object;
        if (object != null)
            setSurface(object.surfaceObject);
    }

    /**
     * Plays the last requested media again
     */
    @Override
    public void playSimulive(MediaConfig config) {
        if (mainHandler == null)
            return;

        if (renderingObjects == null)
            return;

        if (position == null)
            return;

        if (mediaStatus == null)
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                playMedia(mediaConfig, renderingObjects, position, mediaStatus);
            }
        });
    }

    public boolean hasPlayer() {
        return player != null;
    }

    @Override
    public String getCurrentBitrate() {
        // Reports the mode stored in configuration, not a value read from the player.
        return ConfigLoader.get().getPlayerConfig().getBitrateModes();
    }

    /**
     * Points the bitrate helper at the video renderer before applying the bucket, then persists
     * the mode. It returns false when the mode, helper or player is missing.
     */
    @Override
    public boolean setBitrate(String mode) {
        if (mode == null)
            return false;

        if (bitrateHelper == null)
            return false;

        if (player == null)
            return false;

        bitrateHelper.setRendererIndex(getRendererIndex(C.TRACK_TYPE_VIDEO));
        bitrateHelper.setBucket(mode);
        ConfigLoader.get().getPlayerConfig().setBitrateModes(mode);
        return true;
    }

    /**
     * Returns the first renderer that has track groups and matches the type. It falls back to 0
     * when no track info is mapped yet or no renderer matches.
     */
    private int getRendererIndex(int type) {
        if (bitrateHelper.getSelector().getCurrentMappedTrackInfo() == null)
            return 0;

        int rendererCount = bitrateHelper.getSelector().getCurrentMappedTrackInfo().getRendererCount();

        MappingTrackSelector.MappedTrackInfo trackInfo = bitrateHelper.getSelector().getCurrentMappedTrackInfo();
        for (int i = 0; i < rendererCount; i++) {
            if (trackInfo.getTrackGroups(i).length == 0)
                continue;

            if (trackInfo.getRendererType(i) == type)
                return i;
        }
        return 0; //index 0 would be best bet
    }

    @Override
    public void rewind() {
        // Skips back by the configured amount, clamped at 0. For example, position 4000 with a
        // 10000 skip seeks to 0. A skip of 0 or less, or an unseekable item, does nothing.
        long backSkip = ConfigLoader.get().getPlayerConfig().getRewind();
        if (this.player.isCurrentMediaItemSeekable() && backSkip > 0)
            this.player.seekTo(Math.max(this.player.getCurrentPosition() - backSkip, 0));
    }

    @Override
    public void fastForward() {
        long forwardSkip = ConfigLoader.get().getPlayerConfig().getForward();
        // Skips ahead by the configured amount, clamped to the duration. For example, 50000 +
        // 15000 with duration 60000 seeks to 60000.
        if (this.player.isCurrentMediaItemSeekable() && forwardSkip > 0) {
            long newPosition = this.player.getCurrentPosition() + forwardSkip;
            newPosition = newPosition > this.player.getDuration() ? this.player.getDuration() : newPosition;
            this.player.seekTo(newPosition);
        }
    }

    @Override
    public void seekToEdge() {
        if (player != null)
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The default position of a live window is its live edge, so this jumps back
                    // to live.
                    player.seekToDefaultPosition();
                }
            });
    }

    /**
     * Needs a non-null bitrateHelper, which exists only after initPlayer. The helper is retargeted
     * at the current video renderer first.
     */
    @Override
    public String[] getAvailableBitrates() {
        bitrateHelper.setRendererIndex(getRendererIndex(C.TRACK_TYPE_VIDEO));
        return bitrateHelper.getAvailableBitrates(mediaStatus);
    }

    @Override
    public String getSpeed() {
        return ConfigLoader.get().getPlayerConfig().getSpeedModes();
    }

    /**
     * The mode string is turned into a speed by ExoPlayerFactory, with pitch kept at 1. On any
     * failure the stored mode is not changed and false is returned.
     */
    @Override
    public boolean setSpeed(String mode) {
        if (mode == null)
            return false;

        if (player == null)
            return false;

        try {
            PlaybackParameters param = new PlaybackParameters(ExoPlayerFactory.getPlaybackSpeed(mode), 1f);
            player.setPlaybackParameters(param);
            ConfigLoader.get().getPlayerConfig().setSpeedModes(mode);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Seeks within the current item to the chapter's start time; unknown chapter ids are ignored.
     */
    @Override
    public void updateChapterPlayback(String id) {
        Stream st = ConfigLoader.get().getStream(getCurrent().getId());
        if (!st.hasChapters(id))
            return;

        Chapters chapter = st.getChapterById(id);
        if (player != null)
            player.seekTo(chapter.getStInMIllis());
    }

    private boolean isEqualStream(MediaConfig a, MediaConfig b) {
        return a.getId().equalsIgnoreCase(b.getId());
    }

    /**
     * Chooses a start path from the first item's Stream. With an hurl value, playback starts at
     * once and the event status then only emits event 48 or 51. A simulive stream starts only when
     * its live status is 1, then syncs and plays. Any other stream starts directly. urlList must
     * have at least one entry.
     */
    @Override
    public void playMedia(MediaConfig[] urlList, RenderingObjects renderingObj, Pair<Integer, Long> position, IMediaStatus status) {
        ExoPlayerFactory.releaseAdLoader(); //release ad loader
        baseMediaSource = null;

        Stream s = ConfigLoader.get().getStream(urlList[0].getId());
        if (s != null && !TextUtils.isEmpty(s.getHurl())) {
            autoPlay = configResolver.autoPlay();
            initPlayMedia(urlList, renderingObj, position, status);
            eventManager.getStreamStatus(urlList[0].getId(), new IGenericListener() {
                @Override
                public void onLoaded(Object data, SAException error) {
                    if (data != null && data instanceof LiveStatusMDO) {
                        LiveStatusMDO liveStatusMDO = (LiveStatusMDO) data;
                        if (liveStatusMDO.getEvtstatus() == -1)
                            invokeEventFromOutside(48);
                        if (liveStatusMDO.getEvtstatus() == 0)
                            invokeEventFromOutside(51);
                    }
                }
            });
        } else if (s.isSimulive()) {
            addListener(status);
            s.updateLiveStatusForSimulive(new IGenericListener() {
                @Override
                public void onLoaded(Object data, SAException error) {
                    if (data != null && data instanceof LiveStatusMDO) {
                        LiveStatusMDO liveStatusMDO = (LiveStatusMDO) data;
                        if (liveStatusMDO.getEvtstatus() == -1) {
                            invokeEventFromOutside(48);
                            pause();
                        } else if (liveStatusMDO.getEvtstatus() == 0) {
                            invokeEventFromOutside(51);
                            pause();
                        } else if (liveStatusMDO.getEvtstatus() == 1) { //start playback
                            autoPlay = configResolver.autoPlay();
                            initPlayMedia(urlList, renderingObj, position, status);
                            seekSimulive(s);
                            play();
                        }
                    }
                }
            });
        } else {
            autoPlay = configResolver.autoPlay();
            initPlayMedia(urlList, renderingObj, position, status);
        }

    }

    /**
     * Records the request, may send a user-exit for the previous media, resets the EventManager,
     * then starts playback through DAI or init.
     */
    private void initPlayMedia(MediaConfig[] urlList, RenderingObjects renderingObj, Pair<Integer, Long> position, IMediaStatus status) {
        addListener(status);
        mediaConfigs = urlList;
        renderingObjects = renderingObj;
        this.position = position;
        mediaStatus = status;

        //check if media changed , then send player exit event to API
        Status last = null;

        if (eventManager != null) {
            last = eventManager.getLastStatus();
        }

        // A user exit is sent only when the old media had progressed, its last state is not one of
        // -10, 14, 12 or 16, and the current media is not being retained.
        if (player != null && player.getCurrentPosition() > 0 && last != null &&
                last.currentState != -10 &&
                last.currentState != 14 &&
                last.currentState != 12 &&
                last.currentState != 16 &&
                !ConfigLoader.get().getPlayerConfig().retainCurrentMedia) {
            if (eventManager != null)
                eventManager.sendUserExit();
        }

        eventManager.resetEventManager(); //reset event manager for new media

        stream = ConfigLoader.get().getStream(urlList[0].getId());
        // With an ad container and a DAI id, DaiWrapper requests and plays the ads and init is not
        // called on this path; setStreamUrl is the method here that later calls init with the
        // stored lists.
        boolean isNativeAdsAvailable = renderingObj != null && renderingObj.adContainer != null && !TextUtils.isEmpty(stream.getDaiId());
        if (isNativeAdsAvailable) {
            final StreamUnit _video;
            _video = stream.getVideo(urlList[0]);
            daiWrapper = new DaiWrapper(CoreUtilsBase.getLastContextUsingReflection(), this, renderingObj.adContainer, stream.getDaiId());
            daiWrapper.requestAndPlayAds();

            if (!TextUtils.isEmpty(_video.fallbackUrlDai)) {
                daiWrapper.setFallbackUrl(_video.fallbackUrlDai);
            }
            daiWrapper.addListener(attachIAdStatus(urlList[0], -1, null));
        } else {
            init(urlList, renderingObj, position);
        }
    }

    /**
     * Re-aligns simulive playback with server time. Status -1 or 0 turns autoPlay off, emits event
     * 48 or 51 and pauses; status 1 restores autoPlay from config and fetches the server time. A
     * null argument means the current media's Stream.
     */
    public void seekSimulive(Stream s) {
        if (s == null)
            s = ConfigLoader.get().getStream(getCurrent().getId());

        if (s != null && s.isSimulive()) {
            Stream finalS = s;
            s.updateLiveStatusForSimulive(new IGenericListener() {
                @Override
                public void onLoaded(Object data, SAException error) {
                    if (data != null && data instanceof LiveStatusMDO) {
                        LiveStatusMDO liveStatusMDO = (LiveStatusMDO) data;
                        if (liveStatusMDO.getEvtstatus() == -1) {
                            autoPlay = false;
                            invokeEventFromOutside(48);
                            pause();
                        } else if (liveStatusMDO.getEvtstatus() == 0) {
                            autoPlay = false;
                            invokeEventFromOutside(51);
                            pause();
                        } else if (liveStatusMDO.getEvtstatus() == 1) {
                            autoPlay = configResolver.autoPlay();
                            finalS.getCurrentServerTime(new IGenericListener() {
                                @Override
                                public void onLoaded(Object data, SAException error) {
                                    // This parse runs inside the try block, so a null or
                                    // non-numeric reply is ignored.
                                    //seek only when the player lags behind by more than the sync threshold
                                    try {
                                        // Target = (server time - simulive start) × 1000, so both
                                        // are seconds. For example, server 1000 and start 940 give
                                        // 60000 ms. With the player at 50000 and a threshold of
                                        // 5000, the 10000 lag triggers a seek, and a player that
                                        // is ahead is never moved back.
                                        long reqTime = ((Long.parseLong(data.toString()) - finalS.getSimuliveConfig().getStartTime()) * 1000);
                                        if (player != null && player.getCurrentPosition() >= 0 && (reqTime - player.getCurrentPosition()) > ConfigLoader.get().getConfig().getSimuLiveSyncTimeDiff()) {
                                            seekTo(reqTime);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }


    /**
     * Closes a pending user-wait first. If an ad is pending, forces autoPlay on and starts the ad
     * unless one is already running, leaving content paused; otherwise it resumes content and
     * resyncs simulive.
     */
    public void playPlayer() {
        if (clickRequired) {
            clickRequired = false;
            KMMCommunication.sendMediaStatus(J.USER_WAIT_END, "uar", UAR.CLICK_RECEIVED.getType());
        }

        if (isAdWaiting) {
            if (!autoPlay)
                autoPlay = true;
            if (!AdWrapper.get().isAdInProgress())
                playAd();
            return;
        }

        autoPlay = true;

        if (player != null) {
            getHandler().post(() -> player.setPlayWhenReady(true));
        }

        if (getCurrent() != null)
            seekSimulive(ConfigLoader.get().getStream(getCurrent().getId()));
    }

    /**
     * Ignored while an ad is pending. Otherwise autoPlay is turned off, so later ad completions
     * and prepares keep the player paused.
     */
    public void pausePlayer() {
        if (isAdWaiting)
            return;

        autoPlay = false;
        if (player != null) {
            getHandler().post(() -> {
                player.setPlayWhenReady(false);
            });
        }
    }

    /**
     * Detaches listeners and surfaces and stops the player without releasing it. The queue is
     * cleared only when external ads are used.
     */
    public void stopPlayer() {
        if (!ConfigLoader.get().getPlayerConfig().useInternalAds)
            clearQueue();

        if (this.player != null) {
            addRemoveListeners(false);
            player.clearVideoSurface();
            player.setVideoSurface(null);
            player.setVideoTextureView(null);
            player.setPlayWhenReady(false); //ensure nothing is playing
            player.stop();
        }
    }

    /**
     * Stop the player and releases its resources
     */
    public void destroyPlayer() {
        destroyCorePlayer();
    }

    /**
     * Exit and event 17 are sent synchronously; the teardown itself is posted. Afterwards the
     * player, audio manager, bitrate helper and background thread are gone, while mainHandler
     * remains, so later posts still run and find no player.
     */
    private void destroyCorePlayer() {
        if (eventManager != null)
            eventManager.sendUserExit();

        if (eventManager != null)
            eventManager.invokeEventFromOutside(17);

        getHandler().post(() -> {
            ExoPlayerFactory.releaseAdLoader(); //release ad loader
            stopPlayer();

            if (daiWrapper != null)
                daiWrapper.clearResources();

            if (this.player != null) {
                this.player.clearVideoSurface();
                this.player.release();
            }

            this.player = null;
            this.audioManager = null;
            if (settingsContentObserver != null) {
                Context c = CoreUtilsBase.getLastContextUsingReflection();
                c.getContentResolver().unregisterContentObserver(settingsContentObserver);
                settingsContentObserver.clear();
                settingsContentObserver = null;
            }
            this.bitrateHelper = null;
            this.renderingObjects = null;

            startStopThread(false);

            if (eventManager != null) {
                eventManager.clearListeners();
            }

            ExoPlayerFactory.cleanup();
        });
    }

    /**
     * Does nothing without a player. Otherwise it stores the flag in config, sets player volume to
     * 0 or 1, and reports the change.
     */
    @Override
    public void mute(boolean mute) {
        if (player != null) {
            ConfigLoader.get().getPlayerConfig().isMute = mute;
            player.setVolume(mute ? 0f : 1f);

            if (eventManager != null)
                eventManager.sendMute(mute);
        }
    }

    private boolean notPlayable(int currentState) {
        return (currentState == 6 || currentState == 11
                || currentState == 10 || currentState == 0
                || currentState == -1 || currentState == 14
                || currentState == 9 || currentState == 8
                || currentState == 7);
    }

    /**
     * Resumes with playWhenReady equal to autoPlay, so after pausePlayer this call alone does not
     * restart playback. A simulive stream is then resynced.
     */
    @Override
    public void play() {
        if (player != null && !player.isPlaying())
            getHandler().post(() -> {
                if (player != null) {
                    player.setPlayWhenReady(autoPlay);
                }
            });

        if (getCurrent() != null) {
            seekSimulive(ConfigLoader.get().getStream(getCurrent().getId()));
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            getHandler().post(() -> {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            });
        }
    }

    @Override
    public void stop() {
        isPlayerStopping = true;
        AdWrapper.get().destroyAdIfRunning();
        AdWrapper.get().destroyBannerAdIfRunning();
        destroyPlayer();
    }

    /**
     * Seeks within the current item on the main handler; the item index is read when the post
     * runs.
     */
    @Override
    public void seekTo(long milli) {
        if (player != null)
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    player.seekTo(player.getCurrentMediaItemIndex(), milli);
                }
            });
    }

    /**
     * Maps player state to codes: -10 once after restart, with no player, or for unmatched states;
     * 8 while buffering; 5 when ready with playWhenReady; 7 when ready and paused; 12 when ended.
     */
    @Override
    public int getState() {
        if (this.isReplay) {
            this.isReplay = false;
            return -10;
        } else if (this.player == null) {
            return -10;
        } else {
            try {
                if (this.player.getPlaybackState() == Player.STATE_BUFFERING) {
                    return 8;
                } else if (this.player.getPlaybackState() == Player.STATE_READY && this.player.getPlaybackState() != Player.STATE_IDLE && this.player.getPlayWhenReady()) {
                    return 5;
                } else if (this.player.getPlaybackState() == Player.STATE_READY && this.player.getPlayWhenReady()) {
                    return 6;
                } else if (this.player.getPlaybackState() == Player.STATE_READY && !this.player.getPlayWhenReady()) {
                    return 7;
                } else if (this.player.getPlaybackState() == Player.STATE_ENDED) {
                    return 12;
                }
            } catch (NullPointerException e) {
            }
            return -10;
        }
    }

    /**
     * isReplay makes the next getState report -10 once. The player rewinds to 0 and playPlayer
     * forces playback on.
     */
    @Override
    public void restart() {
        if (player != null)
            getHandler().post(() -> {
                isReplay = true;
                player.seekTo(0);
                playPlayer();
            });
    }

    /**
     * Non-forced prepare of the current queue; the item being played is not rebuilt.
     */
    @Override
    public void retry() {
        if (player != null) {
            preparePlayer(false, false);
        }
    }

    /**
     * Uses the player's duration when it is known. Otherwise live streams return that same unknown
     * value, and other streams fall back to the Stream's duration when positive; else 0.
     */
    @Override
    public long getDuration() {
        if (player != null) {
            if (player.getDuration() >= 0)
                return player.getDuration();
            else {
                try {
                    MediaConfig me = getCurrent();
                    Stream stream = ConfigLoader.get().getStream(me.getId());
                    if (stream.getIsLive() == 1) {
                        return player.getDuration();
                    } else {
                        long duration = stream.getDuration();
                        if (duration > 0)
                            return duration;
                    }
                } catch (Exception e) {
                }
                return 0;
            }
        }
        return 0;
    }

    public int getCurrentPlayingIndex() {
        if (player != null)
            return player.getCurrentMediaItemIndex();
        return 0;
    }

    /**
     * The lookup works only when a child source's mediaId equals a MediaConfig id. When the player
     * index is past the end, or the concatenation is empty, the concatenation's own media item id
     * is used instead.
     */
    public MediaConfig getCurrentPlaying() {
        if (player != null)
            return findStream(mediaSource.getSize() > 0 && player.getCurrentMediaItemIndex() < mediaSource.getSize() ? mediaSource.getMediaSource(player.getCurrentMediaItemIndex()).getMediaItem().mediaId : mediaSource.getMediaItem().mediaId);
        return null;
    }

    /**
     * idx is not range-checked; it has to be a valid index into mediaSource when the concatenation
     * is not empty.
     */
    public MediaConfig getMediaConfigAt(int idx) {
        if (player != null)
            return findStream(mediaSource.getSize() > 0 ? mediaSource.getMediaSource(idx).getMediaItem().mediaId : mediaSource.getMediaItem().mediaId);

        return null;
    }

    @Override
    public int getVolume() {
        // Reads the system volume through the audio manager, not the player's own volume.
        return CoreUtilsBase.getVolume(audioManager);
    }

    @Override
    public void setVolume(int percent) {
        // Negative percents are ignored, and nothing happens without a player. The same value goes
        // to both the system volume and the player.
        if (percent < 0)
            return;

        if (player != null) {
            CoreUtilsBase.updateVolume(audioManager, percent);
            this.player.setVolume(percent);
        }
    }

    @Override
    public long getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getBufferedPosition() {
        return player != null ? player.getBufferedPosition() : 0;
    }

    public void playNext() {
        // Posted to the main handler; moves to the next item or position as ExoPlayer's seekToNext
        // decides.
        if (player != null)
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    player.seekToNext();
                }
            });
    }

    public void playPrevious() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                player.seekToPrevious();
            }
        });
    }

    /**
     * Empties streams and installs a fresh concatenation. The old one is cleared only when
     * external ads are used, and the player keeps its current source until the next preparePlayer.
     */
    public void clearQueue() {
        ExoPlayerFactory.releaseAdLoader(); //release ad loader
        streams.clear();
        if (!ConfigLoader.get().getPlayerConfig().useInternalAds)
            mediaSource.clear();
        mediaSource = new ConcatenatingMediaSource();
    }

    /**
     * Removes at the same index from both lists so that they stay aligned.
     */
    public void removeFromQueueAt(int index) {
        streams.remove(index);
        mediaSource.removeMediaSource(index);
    }

    /**
     * Removes the first case-insensitive match. The CopyOnWriteArrayList iterator works on a
     * snapshot, so the removal does not disturb the loop, and the loop stops right after it.
     */
    public void removeFromQueueByID(String id) {
        Iterator<MediaConfig> iterator = streams.iterator();
        int index = -1;
        while (iterator.hasNext()) {
            index++;
            if (iterator.next().getId().equalsIgnoreCase(id)) {
                removeFromQueueAt(index);
                break;
            }
        }
    }

    @Override
    public boolean hasPrevious() {
        return player != null ? player.hasPrevious() : false;
    }

    @Override
    public boolean hasNext() {
        return player != null ? player.hasNext() : false;
    }

    /**
     * Returns a view backed by streams rather than a separate list.
     */
    public List<MediaConfig> getMediaList() {
        return streams.subList(0, streams.size());
    }

    @Override
    public MediaConfig getCurrent() {
        return getCurrentPlaying();
    }

    /**
     * Clamps the index to the last timeline window. For example, idx 7 with 3 windows plays item
     * 2, and an empty timeline gives -1, so nothing happens. playPlayer then forces playback on.
     */
    public void playAt(int idx) {
        if (player == null || getHandler() == null)
            return;
        getHandler().post(() -> {
            if (player == null)
                return;

            int index = idx;
            if (index >= player.getCurrentTimeline().getWindowCount())
                index = player.getCurrentTimeline().getWindowCount() - 1;

            if (index >= 0) {
                player.seekTo(index, 0);
                playPlayer();
            }
        });
    }

    public void getStatus(IMediaStatus status) {
        if (status != null)
            if (eventManager != null)
                eventManager.getStatus(status);
    }

    @Override
    public void previous() {
        // Within the first 3000 ms, or on a live window that cannot be seeked, moves to the
        // previous item's default position; otherwise restarts the current item. For example, at
        // 2500 ms it goes back an item, and at 8000 ms it seeks to 0.
        Timeline timeline = player.getCurrentTimeline();
        if (!timeline.isEmpty() && !player.isPlayingAd()) {
            int windowIndex = player.getCurrentMediaItemIndex();
            timeline.getWindow(windowIndex, window);
            int previousWindowIndex = player.getPreviousMediaItemIndex();
            if (previousWindowIndex != C.INDEX_UNSET && (player.getCurrentPosition() <= 3000 || window.isDynamic && !window.isSeekable)) {
                player.seekTo(previousWindowIndex, C.TIME_UNSET);
            } else {
                player.seekTo(0);
            }

        }
    }

    @Override
    public void next() {
        // Moves to the next item's default position. On the last item, a dynamic window is sent to
        // its own default position, which is the live edge, and a static one is left alone.
        Timeline timeline = player.getCurrentTimeline();
        if (!timeline.isEmpty() && !player.isPlayingAd()) {
            int windowIndex = player.getCurrentMediaItemIndex();
            int nextWindowIndex = player.getNextMediaItemIndex();
            if (nextWindowIndex != C.INDEX_UNSET) {
                player.seekTo(nextWindowIndex, C.TIME_UNSET);
            } else if (timeline.getWindow(windowIndex, window).isDynamic) {
                player.seekTo(windowIndex, C.TIME_UNSET);
            }

        }
    }

    /**
     * Retries the pending pre-roll kept in configForAd, for example after playPlayer when autoPlay
     * was off. Once it ends, content resumes according to autoPlay.
     */
    private void playAd() {
        if (configForAd != null && renderingObjects != null && renderingObjects.adContainer != null) {
            playAd(configForAd, renderingObjects, 0, mediaStatus, new IGenericListener() {
                @Override
                public void onLoaded(Object data, SAException error) {
                    if (error == null && !ConfigLoader.get().getPolicyEnforceConfig().isSkipAd())
                        KMMCommunication.sendMediaStatus(J.AD_WAIT_END);
                    else if (!ConfigLoader.get().getPolicyEnforceConfig().isSkipAd())
                        adError = true;

                    configForAd = null;
                    if (player != null)
                        getHandler().post(() -> player.setPlayWhenReady(autoPlay));
                }
            }, -1);
        }
    }

    /**
     * Stores the config and marks an ad as pending before checking autoPlay, so a paused player
     * keeps the ad waiting until playPlayer. playAdAt 0, 1 and -1 become placement 1, 2 and 3.
     * finalI is the mid-roll index, or -1 when none applies.
     */
    private void playAd(MediaConfig mediaConfig, RenderingObjects renderingObject, int playAdAt, IMediaStatus mediaStatus, IGenericListener listener, int finalI) {
        if (isPlayerStopping)
            return;

        this.configForAd = mediaConfig;
        isAdWaiting = true;
        if (!autoPlay)
            return;

        int whereToGo = playAdAt == 1 ? 2 : playAdAt == -1 ? 3 : 1;
        AdWrapper.get().tryToPlayAd(mediaConfig, renderingObject, whereToGo, playAdAt, mediaStatus, attachIAdStatus(mediaConfig, finalI, listener));
    }

    /**
     * Builds the callback that closes an ad wait. A result clears isAdWaiting, clears the mid-roll
     * flag on code 39, then calls the given listener if any. Without one, it handles the
     * "invalidID" and "fallback" results or resumes content, except for banner results.
     */
    public IAdStatus attachIAdStatus(MediaConfig mediaConfig, int finalI, IGenericListener listener) {
        return new IAdStatus() {
            @Override
            public void onResult(boolean loaded, int code, Object object, SAException error) {
                if (isPlayerStopping)
                    return;

                isAdWaiting = false;
                if (finalI != -1) {
                    if (code == 39) {
                        if (midRoll != null)
                            midRoll[finalI] = false;
                    }
                }

                if (listener == null) {
                    configForAd = null;
                    if (object != null && error != null && "invalidID".equalsIgnoreCase(object.toString())) {
                        eventManager.invokeErrorFromOutside(getCurrentPlaying(), error);
                    } else if (object != null && error != null && "fallback".equalsIgnoreCase(object.toString())) {
                        stream.setDaiFallback(true);
                    } else if (player != null && !player.isPlaying() && !"banner".equals(object))
                        player.setPlayWhenReady(autoPlay);
                } else {
                    if (listener != null)
                        listener.onLoaded(null, null);
                }
            }

            @Override
            public void onEvent(AdsStatus status) {
                if (status == null)
                    return;
                status.id = mediaConfig.getId();
                eventManager.invokeAdEventFromOutside(mediaConfig, status);
                switch (status.adType) {
                    case 2:
                        if (status.currentState == 39) {
                            if (midRoll != null)
                                midRoll[finalI] = false;
                        }

                        break;
                }

                if (status.currentState == 45 && player != null && !player.isPlaying()) {
                    player.setPlayWhenReady(autoPlay);
                }

                if (status.currentState == 46) {
                    pause();
                }
            }
        };
    }

    @Override
    public boolean switchToSecondary() {
        return switchMedia(true);
    }

    @Override
    public boolean switchToLive() {
        return switchMedia(false);
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public MediaSessionHandler getMediaSessionHandler() {
        return sessionHandler;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * Unlike ExoPlayer's isPlaying, this is also true while buffering, as long as playWhenReady is
     * set and the state is neither idle nor ended.
     */
    public boolean isPlaying() {
        if (player == null)
            return false;

        return (player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlayWhenReady());
    }

    @Override
    public boolean isMuted() {
        // True only when the player exists and its volume is exactly 0, which is what mute(true)
        // sets.
        return (player != null && player.getVolume() == 0);
    }

    public void invokeEventFromOutside(int event) {
        if (eventManager != null)
            eventManager.invokeEventFromOutside(event);
    }

    public BitrateHelper getBitrateHelper() {
        return bitrateHelper;
    }

    /**
     * Receives seek requests in place of the player, through seekTo(int, long), and text taken
     * from timed metadata.
     */
    public interface SampleVideoPlayerCallback {
        void onSeek(int window, long position);

        void onUserTextReceived(String text);
    }

    /**
     * Result code from initPlayer: 200 when a player exists, 404 when none could be created.
     */
    public interface IPreparePlayer {
        void result(int status);
    }

    public interface DAIVideoPlayerCallback {
        void onSeek(int window, long position);

        void onUserTextReceived(String text);
    }
}
