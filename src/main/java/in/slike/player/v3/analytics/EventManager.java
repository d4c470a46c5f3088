/*
 * Turns ExoPlayer analytics callbacks, live-status responses and calls from outside into numbered
 * status codes. updateMediaStatus refreshes one shared Status from the SLPlayer, and sendEvt fans
 * each code out to registered IMediaStatus listeners, KMMCommunication journey reporting and
 * SmartAnalytics. A one-second executor posts progress updates to the main looper while the player
 * is in state 5. A second executor drives repeated live-status fetches over Volley, spaced by
 * intervals from config. addRemoveListeners attaches the collectors to an ExoPlayer, and lifecycle
 * pause, resume and destroy stop or restart the background thread and timer.
 */
package in.slike.player.v3.analytics;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.webkit.URLUtil;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.volley.Request;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.text.CueGroup;

import in.slike.player.commoncore.J;
import in.slike.player.commoncore.ERROR;
import in.slike.player.v3.R;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.cues.CueRepository;
import in.slike.player.v3.cues.CueType;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.Config;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.KMMCommunication;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.livehandling.LiveStatusMDO;
import in.slike.player.v3core.mdos.CueMDO;
import in.slike.player.v3core.medialoader.utils.Util;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one SLPlayer and keeps all event state in the fields below; as a lifecycle
 * observer it shuts its thread and timer down on ON_PAUSE and ON_DESTROY and restarts them on
 * ON_RESUME.
 */
public class EventManager implements LifecycleEventObserver {
    //region Static
    private static final String TAG = "evtmgr";
    /**
     * Scheduler for the one-second progress tick; a non-null value means the tick is running, and
     * startTimer and stopTimer are the only places that create it or clear it.
     */
    private ScheduledExecutorService executor;
    /**
     * Scheduler for live-status polling ticks, kept in step with isPollingTimerEnabled by
     * startPollingTimer and stopPollingTimer.
     */
    private ScheduledExecutorService pollingExecutor;
    //endregion

    //region Private Var
    private AnalyticsListener eventCollector = null;
    /**
     * Forwards non-empty cue groups from ExoPlayer to cueRepository; built once in
     * createEventCollector and attached by addRemoveListeners.
     */
    private Player.Listener cueCollector = null;
    /**
     * Background looper used by onLoadCompleted to parse segment names off the callback thread;
     * created and quit by startStopThread.
     */
    private HandlerThread handlerThread = null;
    /**
     * mainHandler is created lazily and shared by both timers, so stopping either one also removes
     * main-thread posts queued by the other.
     */
    private Handler backHandler, mainHandler;
    /**
     * A single mutable Status that is passed to listeners by reference; resetEventManager swaps in
     * a fresh object.
     */
    private Status mediaStatus = new Status();
    /**
     * -1 means no window seen yet; onPositionDiscontinuity compares it with the event's window to
     * detect a move to another playlist item.
     */
    private int currentWindowIndex = -1;
    /**
     * Copy-on-write, so listeners can be added or removed while a fan-out loop is running;
     * addIfAbsent keeps out duplicates.
     */
    private CopyOnWriteArrayList<IMediaStatus> arrEvents = new CopyOnWriteArrayList<>();
    private LifecycleOwner lifecycleOwner = null;
    private SLPlayer player;
    /**
     * nfpSent and playedSent limit events 41 and 40 to one each per request; resetNFPAndPlayed
     * clears them on state 1 and on replay.
     */
    private boolean nfpSent = false;
    private boolean playedSent = false;
    /**
     * isTimerEnabled gates only new starts of the progress timer; isPollingTimerEnabled marks a
     * polling executor as running.
     */
    private boolean isTimerEnabled = true, isPollingTimerEnabled = false;
    /**
     * One-shot flags that make updateRequest and the journey reports send each load step once per
     * load; sendReplayEvent and state 1 clear them.
     */
    private boolean manifestLoaded = false, manifestReq = false, renderFirstFrame = false, mediaStarted = false;
    /**
     * loadTime is the start mark for elapsed-time reports and is shared by the media and ad
     * journeys; mediaProgress holds the wall-clock time of the first progress tick after a
     * request.
     */
    private long loadTime = 0, mediaProgress = 0;
    private boolean mediaLoaded = false;
    /**
     * Loop bounds kept as fields and reused by every fan-out loop in this class.
     */
    private int listSize, loopIndex;
    private CueRepository cueRepository = null;
    private SmartAnalytics smartAnalytics;
    /**
     * -10 serves throughout as "no state"; mediaRequestState becomes 1 once a request is seen, and
     * lastState holds the last code passed to sendEvt.
     */
    private int mediaRequestState = -10, lastState = -10;
    /**
     * -1 until the first percentage is computed by getPlayedPercentage.
     */
    private long lastKnownPlaybackPercent = -1, lastDuration;
    /**
     * timerCounter counts polling ticks since the last fetch, parentCallbackCounter counts ticks
     * between not-started callbacks, and second is the fetch interval in ticks (0 means no
     * fetches).
     */
    private int timerCounter = 0, parentCallbackCounter = 0, second = 0;
    /**
     * Previous ExoPlayer playback state; it lets completion fire once on entering ENDED and
     * separates replays from seeks.
     */
    private int lastPlaybackState;
    private MediaConfig config;
    /**
     * True while a live-status request is in flight, so overlapping getStreamStatus calls return
     * early.
     */
    private AtomicBoolean lock = new AtomicBoolean();
    private ConfigResolver resolver = ConfigResolver.get();
    //endregion

    //region Constructor
    public EventManager(SLPlayer v3plyr) {
        // With no lifecycle owner, the thread and timer run until addRemoveListeners is called
        // with false.
        this(v3plyr, null);
    }

    public EventManager(SLPlayer v3plyr, LifecycleOwner owner) {
        this.player = v3plyr;
        this.lifecycleOwner = owner;

        // Registering makes onStateChanged receive this owner's events.
        if (owner != null)
            owner.getLifecycle().addObserver(this);

        // The background thread and progress timer start before any ExoPlayer listener is
        // attached.
        startStopThread(true);
        createEventCollector();

        if (smartAnalytics == null) {
            // SmartAnalytics is told whether config carries a non-empty GA id.
            smartAnalytics = new SmartAnalytics(!TextUtils.isEmpty(ConfigLoader.get().getConfig().getGaID()));
        }
    }
    //endregion

    //region Public Methods

    public CueRepository getCueRepository() {
        // Null until a state-1 request with cues enabled in config builds one, and again after
        // clearListeners.
        return cueRepository;
    }

    /*Handle get status for player*/
    public void getStatus(IMediaStatus evtListener) {
        if (evtListener == null) return;

        // updateMediaStatus returns at once for -10, so the listener gets the stored mediaStatus
        // as last updated, delivered on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            updateMediaStatus(-10);
            if (player != null) {
                evtListener.onStatus(mediaStatus.currentState, mediaStatus);
            } else {
                // Without a player the listener receives -10 and a null status.
                evtListener.onStatus(-10, null);
            }
        });
    }

    public Status getLastStatus() {
        return mediaStatus;
    }

    public void invokeEventFromOutside(int state) {
        // Runs the same pipeline as internal events: refresh from the player, then journey,
        // analytics and listeners.
        updateMediaStatus(state);
    }

    public void invokeErrorFromOutside(MediaConfig config, SAException e) {
        // sendError posts the delivery to the main thread, so this returns before listeners are
        // called.
        sendError(config, e);
    }

    public void invokeAdEventFromOutside(MediaConfig config, AdsStatus adsStatus) {
        // The state code comes from the ads status itself.
        sendAdData(config, adsStatus.currentState, adsStatus);
    }

    public void addRemoveListeners(SimpleExoPlayer exoPlayer, boolean state) {
        if (exoPlayer == null) return;

        if (state) {
            // Detaching first also stops the thread, so a repeated call with true restarts the
            // thread and timer from a clean state.
            addRemoveListeners(exoPlayer, false);
            exoPlayer.addListener(cueCollector);
            exoPlayer.addAnalyticsListener(eventCollector);
            startStopThread(true);
        } else {
            exoPlayer.removeListener(cueCollector);
            exoPlayer.removeAnalyticsListener(eventCollector);
            // Detaching also stops the progress timer and quits the background thread.
            startStopThread(false);
        }
    }

    public void addListener(IMediaStatus v3EvtListener) {
        if (v3EvtListener == null) return;

        // A listener that is already registered is ignored, and any null entries are swept out.
        arrEvents.addIfAbsent(v3EvtListener);
        arrEvents.removeAll(Collections.singleton(null));
    }

    public void removeListener(IMediaStatus v3EvtListener) {
        if (v3EvtListener == null) return;

        arrEvents.remove(v3EvtListener);
    }

    public boolean addListener(IMediaStatus evtListener, String lifecycleSrc) {
        if (evtListener == null) return false;

        // Same as the other overload, but it reports whether the listener was newly added.
        boolean res = arrEvents.addIfAbsent(evtListener);
        arrEvents.removeAll(Collections.singleton(null));

        return res;
    }

    public void clearListeners() {
        // Drops every listener, stops both timers, destroys the cue repository and zeroes the
        // polling counters; the ExoPlayer collectors and the background thread stay in place.
        arrEvents.clear();
        stopTimer();

        if (cueRepository != null)
            cueRepository.destroy();

        cueRepository = null;
        second = 0;
        timerCounter = 0;
        stopPollingTimer();
        parentCallbackCounter = 0;
    }

    public void resetEventManager() {
        // A fresh Status starts id, duration and replay count over, and a window index of -1 makes
        // the next discontinuity treat the window as new.
        resetNFPAndPlayed();
        currentWindowIndex = -1;
        mediaStatus = new Status();
    }

    public void updateMediaLoadTime(int loadTime) {
        // Stored for status reports only; no event is sent.
        if (mediaStatus != null)
            mediaStatus.mediaLoadTime = loadTime;
    }

    public void sendVideoSize(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
        // The size is stored at once, while listener callbacks are posted to the main thread.
        mediaStatus.width = width;
        mediaStatus.height = height;

        new Handler(Looper.getMainLooper()).post(() -> {
            if (arrEvents.isEmpty()) return;
            listSize = arrEvents.size();
            for (loopIndex = 0; loopIndex < listSize; loopIndex++) {
                IMediaStatus evtListener = arrEvents.get(loopIndex);
                if (evtListener != null)
                    evtListener.onVideoSizeChanged(width, height, unAppliedRotationDegrees, pixelWidthHeightRatio);
            }
        });
    }

    public void sendUserExit() {
        // Sends state 16 through the full status pipeline.
        updateMediaStatus(16);
    }

    public void sendNonHandledError(MediaConfig config, ExoPlaybackException error) {
        // With listeners present, only the first one is used to resolve the message text, and the
        // loop breaks after a single sendError.
        if (!arrEvents.isEmpty()) {
            listSize = arrEvents.size();
            for (loopIndex = 0; loopIndex < listSize; loopIndex++) {
                IMediaStatus evtListener = arrEvents.get(loopIndex);
                // When a listener is registered, the message is resolved through that listener.
                // Only one error is sent, because sendError already reaches every listener as well
                // as journey and analytics reporting.
                if (!CoreUtilsBase.isNetworkAvailable(CoreUtilsBase.getLastContextUsingReflection())) {
                    // With no network, code 409 is sent whatever error.type was.
                    sendError(config, new SAException(CoreUtilsBase.getMsg(evtListener, R.string.slk_no_internet), 409));
                } else {
                    if (mediaStatus != null)
                        mediaStatus.id = config.getId();

                    // error.type selects the message: 0 and unknown values share the source-error
                    // text, while 3 and 1 use their own texts. The same value becomes the
                    // SAException code.
                    if (error.type == ExoPlaybackException.TYPE_SOURCE)
                        sendError(config, new SAException(CoreUtilsBase.getMsg(evtListener, R.string.exo_src_error), error.type));
                    else if (error.type == ExoPlaybackException.TYPE_REMOTE)
                        sendError(config, new SAException(CoreUtilsBase.getMsg(evtListener, R.string.exo_remote_error), error.type));
                    else if (error.type == ExoPlaybackException.TYPE_RENDERER)
                        sendError(config, new SAException(CoreUtilsBase.getMsg(evtListener, R.string.exo_renderer_error), error.type));
                    else
                        sendError(config, new SAException(CoreUtilsBase.getMsg(evtListener, R.string.exo_src_error), error.type));
                }
                break;
            }
            return;
        }

        // Without listeners, the same choice is made, but the text comes from the context looked
        // up by reflection.
        if (!CoreUtilsBase.isNetworkAvailable(CoreUtilsBase.getLastContextUsingReflection())) {
            sendError(config, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_no_internet), 409));
        } else {
            if (mediaStatus != null)
                mediaStatus.id = config.getId();

            if (error.type == ExoPlaybackException.TYPE_SOURCE)
                sendError(config, new SAException(CoreUtilsBase.getLastContextUsingReflection().getString(R.string.exo_src_error), error.type));
            else if (error.type == ExoPlaybackException.TYPE_REMOTE)
                sendError(config, new SAException(CoreUtilsBase.getLastContextUsingReflection().getString(R.string.exo_remote_error), error.type));
            else if (error.type == ExoPlaybackException.TYPE_RENDERER)
                sendError(config, new SAException(CoreUtilsBase.getLastContextUsingReflection().getString(R.string.exo_renderer_error), error.type));
            else
                sendError(config, new SAException(CoreUtilsBase.getLastContextUsingReflection().getString(R.string.exo_src_error), error.type));
        }
    }

    public void sendMute(boolean mute) {
        // Delivered on the main thread to listeners only; journey and analytics are not told.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (arrEvents.isEmpty()) return;
            listSize = arrEvents.size();
            for (loopIndex = 0; loopIndex < listSize; loopIndex++) {
                IMediaStatus evtListener = arrEvents.get(loopIndex);
                if (evtListener != null)
                    evtListener.onMute(mute);
            }
        });
    }

    public void sendVolumeChange(float volume) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (arrEvents.isEmpty()) return;

            listSize = arrEvents.size();
            for (loopIndex = 0; loopIndex < listSize; loopIndex++) {
                IMediaStatus evtListener = arrEvents.get(loopIndex);
                if (evtListener != null)
                    evtListener.onVolumeChanged(volume);
            }
        });
    }

    public void sendReplayEvent() {
        // Clearing every one-shot flag and restarting the load clock makes the replay produce the
        // same request, load and start journey as a first play; state 13 follows.
        if (mediaStatus != null) {
            mediaStatus.replayCount++;
        }
        manifestReq = false;
        mediaStarted = false;
        manifestLoaded = false;
        renderFirstFrame = false;
        mediaLoaded = false;
        loadTime = System.currentTimeMillis();
        resetNFPAndPlayed();
        updateMediaStatus(13);
    }

    public void enableTimer(boolean enable) {
        // Affects only later startTimer calls; a timer that is already running keeps ticking.
        isTimerEnabled = enable;
    }

    /*Method to get real time stream status for live media*/
    public void getStreamStatus(String contentToken, IGenericListener listener) {
        // Returns quietly on no network, missing config or id, disabled status handling, an empty
        // or invalid URL, or a stream that is not live; an exception instead retries the player.
        try {
            if (!CoreUtilsBase.isNetworkAvailable(CoreUtilsBase.getLastContextUsingReflection()))
                return;

            Config config = ConfigLoader.get().getConfig();

            // A non-empty token replaces the current media id before the lookups.
            if (!TextUtils.isEmpty(contentToken))
                mediaStatus.id = contentToken;

            if (config == null || TextUtils.isEmpty(mediaStatus.id)) return;

            if (!config.isEnableEvtStatHandling()) return;

            // Either the stream's own hurl or the video URL with .m3u8 replaced by .json.
            String hurl = getHurl(mediaStatus.id);
            if (TextUtils.isEmpty(hurl)) return;

            if (!URLUtil.isValidUrl(hurl)) return;

            Stream stream = ConfigLoader.get().getStream(mediaStatus.id);

            if (stream == null || stream.getIsLive() == 0)
                return;

            // The tag is the MD5 of the URL, so cancelling by tag removes a queued request for the
            // same URL before the new one is added.
            if (lock.get()) return;
            String tag = Util.getMD5(hurl);
            Volley.get(CoreUtilsBase.getLastContextUsingReflection()).cancelRequestByTag(tag);

            // Set before queuing; both the response and the error callback clear it.
            lock.set(true);
            Request stringRequest = Volley.get().getStringRequest(hurl, response -> {
                lock.set(false);
                if (!TextUtils.isEmpty(response)) {
                    LiveStatusMDO liveStatusMDO = parseJSONResponse(response);
                    if (liveStatusMDO != null) {

                        // freq is the fourth interval entry when the array has more than three
                        // entries, else 0, which turns off the not-started and paused callbacks.
                        int freq = 0;
                        if (config.gethIntervArray().length > 3)
                            freq = config.gethIntervArray()[3];

                        if (liveStatusMDO.getEvtstatus() == -1) {
                            second = config.gethIntervArray()[0];

                            // The callback fires once parentCallbackCounter reaches at least twice
                            // freq; e.g. freq 10 and counter 20 gives 20/10 = 2 > 1, so it fires
                            // and resets, while counter 15 gives 1 and does not.
                            if (parentCallbackCounter != 0 && freq != 0 && parentCallbackCounter / freq > 1) {
                                liveStatusMDO.setMsg("Event not started");
                                callBackToParent(liveStatusMDO, ParentCallbackType.LIVE_STATUS);
                                parentCallbackCounter = 0;
                            }

                            stream.setLiveStatusMDO(liveStatusMDO);
                            // Code 48 goes through updateMediaStatus, which sends it even when
                            // there is no current config.
                            invokeEventFromOutside(48);
                            startPollingTimer();
                        } else if (liveStatusMDO.getEvtstatus() == 0) {
                            // Event ended: polling stops, listeners get the status, the player
                            // pauses and code 51 is sent.
                            second = 0;
                            liveStatusMDO.setMsg("Event ended");
                            callBackToParent(liveStatusMDO, ParentCallbackType.LIVE_STATUS);
                            stopPollingTimer();
                            stream.setLiveStatusMDO(liveStatusMDO);
                            if (player != null) {
                                player.pause();
                            }

                            invokeEventFromOutside(51);
                        } else if (liveStatusMDO.getEvtstatus() == 1) {
                            // Event running: the player retries and 49 is sent; second = 0 makes
                            // later polling ticks skip fetching.
                            second = 0;
                            retry();
                            stream.setLiveStatusMDO(liveStatusMDO);
                            invokeEventFromOutside(49);

                        } else if (liveStatusMDO.getEvtstatus() == 2) {
                            // Event paused: polling uses the third interval entry; the counter is
                            // not reset here, so every later response past the threshold repeats
                            // the callback.
                            second = config.gethIntervArray()[2];

                            if (freq != 0 && parentCallbackCounter / freq > 1 && parentCallbackCounter != 0) {
                                liveStatusMDO.setMsg("Event paused");
                                callBackToParent(liveStatusMDO, ParentCallbackType.LIVE_STATUS);
                            }
                            startPollingTimer();
                            stream.setLiveStatusMDO(liveStatusMDO);
                            invokeEventFromOutside(50);
                        }


                        // The caller's listener receives the parsed status for every evtstatus; an
                        // unparsable body skips all of this, the listener included.
                        if (listener != null)
                            listener.onLoaded(liveStatusMDO, null);
                    }
                }
            }, error -> {
                lock.set(false);
                // A failed request releases the lock and reports a made-up status (2, 0) with
                // "Unexpected error" to listeners through onCues.
                LiveStatusMDO statusMDO = new LiveStatusMDO(2, 0);
                statusMDO.setMsg("Unexpected error");
                callBackToParent(statusMDO, ParentCallbackType.LIVE_STATUS);
            });
            stringRequest.setTag(tag);
            Volley.get().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            // Any exception while building or queuing the request falls back to a player retry.
            retry();
        }
    }

    //endregion

    //region Private Method
    private int getPlayerPercentage() {
        // Integer percent capped at 100; e.g. position 45000 of duration 60000 gives 75, and a
        // duration of zero or less gives 0.
        if (mediaStatus != null && mediaStatus.duration > 0)
            return Math.min((int) (mediaStatus.position * 100 / mediaStatus.duration), 100);

        return 0;
    }

    private int getPlayedPercentage() {
        // Returns position*100/duration, or 0 without a positive duration, and remembers the value
        // in lastKnownPlaybackPercent; a thrown exception leaves 0.
        int res = 0;
        try {
            if (mediaStatus != null && mediaStatus.duration > 0) {
                long currPlaybackPercent = mediaStatus.position * 100 / mediaStatus.duration;
                if (lastKnownPlaybackPercent != currPlaybackPercent) {
                    res = (int) currPlaybackPercent;
                } else {
                    res = (int) lastKnownPlaybackPercent;
                }
                lastKnownPlaybackPercent = currPlaybackPercent;
            }
        } catch (Exception ignore) {
        }

        return res;
    }

    private void updateRequest() {

        // State 1 sets the media id in updateMediaStatus, and sendEvt drops most codes while the
        // id is empty, so 1 must come before 2 and 4.
        if (!manifestReq) {
            updateMediaStatus(1);
            mediaLoaded = false;
            manifestReq = true;
        }

        // Clearing mediaLoaded on the first request ensures 2 and 4 follow 1 straight away; later
        // calls do nothing until a replay clears the flags.
        if (!mediaLoaded) {
            updateMediaStatus(2);
            updateMediaStatus(4);
            mediaLoaded = true;
        }
    }

    private void startStopThread(boolean state) {
        // Creates the thread only once, but restarts the progress timer on every call.
        if (state) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread(getClass().getSimpleName());
                handlerThread.start();
                backHandler = new Handler(handlerThread.getLooper());
            }

            stopTimer();
            startTimer();
        } else {

            stopTimer();

            // Pending delta tasks are dropped before the looper quits.
            if (backHandler != null) {
                backHandler.removeCallbacksAndMessages(null);
                backHandler = null;
            }

            if (handlerThread != null) {
                // quitSafely is available from API 18; older devices fall back to quit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handlerThread.quitSafely();
                } else {
                    try {
                        handlerThread.quit();
                    } catch (Exception ignored) {
                    }
                }

                handlerThread = null;
            }
        }
    }

    private void timerHandler() {
        // Runs each second on the executor thread; the work is posted to the main looper, where
        // the player state is checked again.
        if (player == null) return;

        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (player == null) return;

            // Any player state other than 5 stops the tick; the next accepted updateMediaStatus
            // restarts it through startTimer.
            if (player.getState() == 7) {
                stopTimer();
                return;
            }

            if (player == null) return;

            if (player.getState() != 5) {
                stopTimer();
                return;
            }
            // Pushes a progress update, then checks whether cue backup polling should start.
            updateMediaStatus(5);
            handleCues(mediaStatus.id);
        });
    }

    private void pollingTimerHandler() {
        // Fetches when timerCounter/second exceeds 1, that is after at least twice `second` ticks;
        // e.g. second = 5 fetches on the 10th tick (10/5 = 2), not the 9th (9/5 = 1).
        if (player == null) return;

        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(() -> {
            if (player == null) return;

            timerCounter++;
            parentCallbackCounter++;
            // second = 0 disables fetching while ticks still count up parentCallbackCounter.
            if (second == 0 || (timerCounter / second <= 1))
                return;

            getStreamStatus(mediaStatus.id, null);
            timerCounter = 0;
        });
    }

    private void startTimer() {
        // The progress executor belongs to this instance, so this returns when it is already
        // running.
        if (executor != null) return;

        // When disabled, executor stays null, so a later call can still start it once enabled.
        if (isTimerEnabled) {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());

            executor = Executors.newScheduledThreadPool(1);
            // First tick at once, then every 1000 ms.
            executor.scheduleAtFixedRate(this::timerHandler, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void startPollingTimer() {
        // The polling executor belongs to this instance, and isPollingTimerEnabled guards
        // against a second start.
        if (pollingExecutor != null || isPollingTimerEnabled) return;
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());

        // First tick at once, then every 1000 ms, so counting starts immediately.
        pollingExecutor = Executors.newScheduledThreadPool(1);
        pollingExecutor.scheduleAtFixedRate(this::pollingTimerHandler, 0, 1000, TimeUnit.MILLISECONDS);
        isPollingTimerEnabled = true;
    }

    private void stopTimer() {
        // Clears every pending main-handler post, polling posts included, then interrupts the
        // executor.
        if (executor != null) {

            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }

            executor.shutdownNow();
            executor = null;
        }
    }

    private void stopPollingTimer() {
        // Clearing isPollingTimerEnabled allows startPollingTimer to run again.
        if (pollingExecutor != null) {

            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }

            pollingExecutor.shutdownNow();
            pollingExecutor = null;
            isPollingTimerEnabled = false;
        }
    }

    private void sendAdData(MediaConfig config, int state, AdsStatus adsStatus) {
        // Listeners get every non-null ads status on the calling thread; journey and analytics
        // skip a missing mediaStatus and states -10 and 10.
        if (adsStatus == null) return;
        listSize = arrEvents.size();
        for (loopIndex = 0; loopIndex < listSize; loopIndex++) {
            IMediaStatus evtListener = arrEvents.get(loopIndex);
            if (evtListener != null)
                evtListener.onAdStatus(adsStatus);
        }

        if (mediaStatus == null) return;
        if (state == -10) return;
        if (state == 10)
            return;

        sendJourneyStatus(adsStatus);
        if (smartAnalytics != null)
            smartAnalytics.sendAnalyticsData(config, state, mediaStatus, adsStatus);
    }

    private void sendError(MediaConfig config, SAException e) {

        // All of it is posted to the main thread: journey and analytics with code 9 come first,
        // then each listener's onError.
        new Handler(Looper.getMainLooper()).post(() -> {
            sendJourneyStatus(9, e);
            sendDataError(config, 9, e);

            if (arrEvents.isEmpty()) return;

            listSize = arrEvents.size();
            for (loopIndex = 0; loopIndex < listSize; loopIndex++) {
                IMediaStatus evtListener = arrEvents.get(loopIndex);
                if (evtListener != null)
                    evtListener.onError(e);
            }
        });
    }

    private void sendDataError(MediaConfig config, int state, SAException e) {
        // After analytics is sent, the progress timer stops, so no progress ticks follow the error
        // until the next status update restarts it.
        if (mediaStatus == null) return;

        if (state == -10) return;

        if (smartAnalytics != null)
            smartAnalytics.sendAnalyticsData(config, state, mediaStatus);

        stopTimer();
    }

    private void sendData(MediaConfig config, int state) {
        if (mediaStatus == null) return;
        if (state == -10) return;
        // State 10, which onSeekStarted sends, reaches listeners but not analytics.
        if (state == 10)
            return;
        if (smartAnalytics != null)
            smartAnalytics.sendAnalyticsData(config, state, mediaStatus);
    }

    private String getVideoURL() {
        // Any failure, such as no current item or a missing stream, yields an empty string, which
        // getHurl and handleCues treat as no URL.
        try {
            MediaConfig config = player.getCurrent();

            return ConfigLoader.get().getStream(config.getId()).getVideo(config).getURL();
        } catch (Exception e) {
            return "";
        }
    }

    private void createEventCollector() {

        // Both collectors are built once per instance and read and write this instance's fields
        // directly.
        if (cueCollector == null) {
            cueCollector = new Player.Listener() {
                @Override
                public void onCues(CueGroup cues) {
                    // Empty groups are ignored, and cues are dropped while no repository exists.
                    if (cues != null && cues.cues.size() > 0 && cueRepository != null)
                        cueRepository.onCueData(cues.cues);
                }
            };
        }

        if (eventCollector == null) {
            eventCollector = new AnalyticsListener() {
                @Override
                public void onPlayWhenReadyChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int reason) {
                    // Only while the status still holds -10 does a play-when-ready change start
                    // the request sequence.
                    if (mediaStatus.currentState == -10) {
                        updateRequest();
                    }
                }

                @Override
                public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state) {
                    // Fires once per entry into ENDED, since lastPlaybackState is updated at the
                    // end of every call.
                    if (state == Player.STATE_ENDED && lastPlaybackState != Player.STATE_ENDED) {

                        // The underlying player from SLPlayer is cast to ExoPlayer for the
                        // next-item check.
                        ExoPlayer exoPlayer = (ExoPlayer) player.getPlayer();

                        if (exoPlayer.getNextMediaItemIndex() == -1 && mediaStatus != null && (mediaStatus.currentState != 12 ||
                                mediaStatus.currentState != 15)) {

                            updateMediaStatus(14);
                            // States 12 and then 15 follow once the player finishes its completion
                            // work; 15 is sent only when exoPlayer.getNextMediaItemIndex() reports -1. The window
                            // index is then reset so the next item counts as new.
                            player.onMediaCompleted((status, adsStatus) -> {
                                updateMediaStatus(12);
                                if (exoPlayer.getNextMediaItemIndex() == -1) {
                                    updateMediaStatus(15);
                                    currentWindowIndex = -1;
                                }
                            });
                        }
                    }
                    // Stored after handling, so the check above compares with the previous state.
                    lastPlaybackState = state;
                }

                @Override
                public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, int reason) {
                    // The else branch (replay) needs a previous state of ENDED or READY, a
                    // position under 200, a reason other than auto transition, and an unknown or
                    // unchanged window, as when seeking back to the start after the end.
                    if ((lastPlaybackState != Player.STATE_ENDED && lastPlaybackState != Player.STATE_READY) || player.getPosition() >= 200 || reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION
                            || (currentWindowIndex != -1 && currentWindowIndex != eventTime.windowIndex)) {
                        // Reasons other than seek and auto transition only store the window index
                        // below.
                        if (reason == Player.DISCONTINUITY_REASON_SEEK || reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                            // A change of window on an automatic transition completes the previous
                            // item. When auto play of the playlist is off, playback pauses and the
                            // window index is not updated.
                            if (currentWindowIndex != eventTime.windowIndex) {
                                if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                                    updateMediaStatus(14);
                                    // State 12 arrives later, through the player's completion
                                    // callback.
                                    player.onMediaCompleted((status, adsStatus) -> updateMediaStatus(12));
                                    if (!resolver.autoPlayList()) {
                                        player.pause();
                                        return;
                                    }
                                } else if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                                    // A seek onto a new window is reported as state 11 and
                                    // playback continues.
                                    updateMediaStatus(11);
                                    player.play();
                                } else
                                    updateMediaStatus(16);
                                updateRequest();
                            } else if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                                // A seek inside the same window only reports 11.
                                updateMediaStatus(11);
                            }
                        }
                    } else {
                        // The replay clears the request flags, so the updateRequest that follows
                        // sends 1, 2 and 4 again.
                        sendReplayEvent();
                        updateRequest();
                    }

                    // Stored on every path except the paused auto transition, which returns early.
                    currentWindowIndex = eventTime.windowIndex;
                }

                @Override
                public void onSeekStarted(AnalyticsListener.EventTime eventTime) {
                    // State 10 reaches listeners and the journey, but sendData keeps it out of
                    // analytics.
                    updateMediaStatus(10);
                }

                @Override
                public void onLoadStarted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                    // Each load start calls updateRequest, which does nothing after the first
                    // time; only the first load per request reports the manifest time and restarts
                    // the clock.
                    updateRequest();

                    if (!manifestLoaded) {
                        manifestLoaded = true;
                        // "pfm" carries milliseconds since loadTime; e.g. a loadTime of 1000 and a
                        // load at 1350 sends "350".
                        KMMCommunication.sendMediaStatus(J.MANIFEST_LOADED, "pfm", String.valueOf(System.currentTimeMillis() - loadTime));
                        loadTime = System.currentTimeMillis();
                        KMMCommunication.sendMediaStatus(J.MEDIA_REQ);

                        if (mediaStatus.isAudio == 1)
                            KMMCommunication.sendMediaStatus(J.MEDIA_LOADED);
                    }
                }

                @Override
                public void onTimelineChanged(AnalyticsListener.EventTime eventTime, int reason) {
                    // A timeline change can also start the request sequence if nothing has
                    // requested it yet.
                    if (!manifestReq) {
                        updateRequest();
                    }
                }

                @Override
                public void onIsPlayingChanged(AnalyticsListener.EventTime eventTime, boolean isPlaying) {
                    // After 17, 15 or 14, a change in isPlaying is ignored, so the pause that
                    // follows completion does not send 7 over those codes.
                    if (lastState != 17 && lastState != 15 && lastState != 14)
                        updateMediaStatus(isPlaying ? 6 : 7);
                }

                @Override
                public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
                    // Once per load; 42 goes straight to sendEvt and skips the position refresh in
                    // updateMediaStatus.
                    if (!renderFirstFrame) {
                        renderFirstFrame = true;
                        KMMCommunication.sendMediaStatus(J.MEDIA_LOADED, "pfM", String.valueOf(System.currentTimeMillis() - loadTime));
                        sendEvt(42);
                    }
                }

                @Override
                public void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                    if (loadEventInfo == null || loadEventInfo.uri == null) return;

                    // Only URIs whose last path segment contains '-' go on to the delta step; a
                    // null segment gets through here but is filtered in the posted task.
                    if (loadEventInfo.uri.getLastPathSegment() != null && !loadEventInfo.uri.getLastPathSegment().contains("-"))
                        return;

                    if (backHandler == null) return;
                    // Only the newest completed load computes a delta, since earlier pending tasks
                    // are dropped.
                    backHandler.removeCallbacksAndMessages(null);
                    ExoPlayer exoPlayer = (ExoPlayer) player.getPlayer();

                    if (exoPlayer == null) return;

                    // Duration and position are read on the callback thread before posting, and
                    // only parsing runs in the background.
                    long duration = exoPlayer.getDuration();
                    long position = exoPlayer.getCurrentPosition();

                    backHandler.post(() -> {
                        if (loadEventInfo.uri.getLastPathSegment() != null)
                            checkAndUpdateDelta(loadEventInfo.uri.getLastPathSegment(), position, duration);
                    });
                }

                @Override
                public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
                    sendVideoSize(width, height, unAppliedRotationDegrees, pixelWidthHeightRatio);
                }

                @Override
                public void onVolumeChanged(AnalyticsListener.EventTime eventTime, float volume) {
                    sendVolumeChange(volume);
                }
            };
        }
    }

    // Segment names carry a time in seconds between the last '-' and the first '.'
    private void checkAndUpdateDelta(String fileSegment, long position, long duration) {
        // E.g. "chunk-120.ts" gives 120 s = 120000 ms; with duration 600000 the delta is 120000 -
        // 600000 + 2000 = -478000, and position 590000 sets 112000.
        if (!fileSegment.contains("-")) return;

        long timeStamp, delta = 0;
        int index = fileSegment.lastIndexOf("-");
        int index2 = fileSegment.indexOf(".");

        if (index == -1 || index2 == -1) return;

        try {
            timeStamp = Long.parseLong(fileSegment.substring(index + 1, index2)) * 1000l;
            if (player != null)
                delta = timeStamp - duration + 2000;
        } catch (NumberFormatException e) {
            // An unparsable time leaves timeStamp 0, so no delta is set.
            timeStamp = 0;
        }

        if (timeStamp > 0 && cueRepository != null)
            cueRepository.setDelta(delta + position);
    }

    private void sendStatus(MediaConfig config) {
        // States reach analytics here, except that state 8 is held back until a state 1 has been
        // seen; mediaRequestState keeps that mark afterwards.
        int curState = mediaStatus.currentState;
        if (curState != -10) {
            if (curState == 1)
                mediaRequestState = curState;

            if ((mediaRequestState != -10 || curState != 8))
                sendData(config, curState);
        }
    }

    private void sendEvt(int evtCode) {
        // Without a current config only 48 and 51 pass, and without an id only 18, 19, 48 and 51
        // pass.
        if (config == null && 48 != evtCode && 51 != evtCode)
            return;
        if (TextUtils.isEmpty(mediaStatus.id) && evtCode != 18 && evtCode != 19 && evtCode != 48 && evtCode != 51)
            return;

        mediaStatus.currentState = evtCode;
        // Journey reporting runs for every accepted code, even a repeat.
        sendJourneyStatus(evtCode, null);

        if (evtCode == 6) {
            Stream stream = ConfigLoader.get().getStream(mediaStatus.id);
            // On state 6, the stream's load time is copied into the status.
            mediaStatus.mediaDataLoadTime = (int) stream.getLoadTime();
        }

        // Analytics and listeners are called only on a change from lastState, except 8 and 5,
        // which repeat, so every progress tick reaches listeners.
        if (lastState != mediaStatus.currentState || mediaStatus.currentState == 8 || mediaStatus.currentState == 5) {
            sendStatus(config);
            if (!arrEvents.isEmpty()) {
                listSize = arrEvents.size();
                for (IMediaStatus evtListener : arrEvents) {
                    if (evtListener != null)
                        evtListener.onStatus(mediaStatus.currentState, mediaStatus);
                }
            }
        }

        // Updated even when nothing was sent to listeners.
        lastState = evtCode;
    }

    private void updateMediaStatus(int state) {
        if (state == -10)
            return;

        if (mediaStatus == null)
            return;

        if (player == null) return;

        // Every accepted update restarts the progress timer if it has stopped, so ticks resume
        // after a pause or an error.
        startTimer();

        if (player != null) {
            config = player.getCurrent();

            // The live-status codes are sent without refreshing position or requiring a current
            // item id.
            if (state == 51 || state == 48) {
                sendEvt(state);
                return;
            }

            // Every other code needs a current item with an id.
            if (config == null || TextUtils.isEmpty(config.getId())) return;

            long duration = player.getDuration();
            lastDuration = duration;
            // A duration of zero or less from the player keeps the stored value.
            if (duration > 0 && duration != mediaStatus.duration)
                mediaStatus.duration = duration;
            mediaStatus.position = player.getPosition();
            mediaStatus.volume = player.getVolume();

            if (state == 5) {
                // Marks the first tick after a request, used below to time live playback.
                if (mediaProgress == 0) mediaProgress = System.currentTimeMillis();
                mediaStatus.playedPerc = getPlayerPercentage();
            }

            // A new request resets the one-shot flags and refreshes the id, type, duration and
            // audio flag from the stream. A cue repository is built only when cues are enabled in
            // config.
            if (state == 1) {
                resetNFPAndPlayed();
                mediaProgress = 0;
                mediaStatus.id = config.getId();
                Stream stream = ConfigLoader.get().getStream(config.getId());
                if (stream != null) {
                    mediaStatus.sourceType = stream.getVideoType(config);
                    mediaStatus.playerType = player.getPlayerType();
                    mediaStatus.duration = stream.getDuration();
                    mediaStatus.id = stream.getId();
                    mediaStatus.isAudio = stream.getAudioOnly();

                    Config config = ConfigLoader.get().getConfig();
                    if (config != null && config.isEnableCue()) {

                    // The repository's callback passes each CueMDO to listeners through
                    // callBackToParent.
                    cueRepository = new CueRepository(CueType.CUEPOINT, stream, new IMediaStatus() {
                        @Override
                        public void onCues(Object cueMDO) {
                            if (cueMDO instanceof CueMDO) {
                                callBackToParent(cueMDO, ParentCallbackType.CUE_POINT);
                            }
                        }
                    });
                    }

                }
            }
        }

        if (state == 16 && lastState != 15) {
        }

        // Event 41 goes once per request when the percentage passes 95; e.g. 58 s of 60 s gives
        // 96. It is sent before the tick's own state 5, so listeners see 41 and then 5.
        if (!nfpSent && state == 5
                && mediaStatus.playedPerc > 95) {
            nfpSent = true;
            sendEvt(41);
        }

        // Event 40 goes once when the position passes the configured getVideoPlayed value.
        if (!playedSent && state == 5
                && mediaStatus.position > ConfigLoader.get().getConfig().getVideoPlayed()) {
            playedSent = true;
            sendEvt(40);
        }

        Stream stream = ConfigLoader.get().getStream(mediaStatus.id);
        // For a live stream, wall-clock time since the first tick can also trigger 40; e.g. with a
        // value of 30000, a tick 31000 ms after mediaProgress sends it.
        if (stream != null && mediaProgress != 0 && !playedSent && state == 5
                && System.currentTimeMillis() - mediaProgress > ConfigLoader.get().getConfig().getVideoPlayed() && stream.getIsLive() == 1) {
            playedSent = true;
            sendEvt(40);
        }

        // Last of all comes the requested state itself.
        sendEvt(state);
    }

    private void handleCues(String id) {
        // Called on each progress tick, so the subscription is attempted again until the
        // repository no longer reports isJSONFree.
        if (TextUtils.isEmpty(id)) return;

        Config config = ConfigLoader.get().getConfig();
        if (config == null) return;

        Stream stream = ConfigLoader.get().getStream(id);
        boolean isLive = stream != null && stream.isIntl();
        // The subscription needs a repository, backup polling enabled in config, and
        // stream.isIntl() true.
        if (cueRepository != null && cueRepository.isJSONFree() && config.isEnableCueBackupPoll() && isLive) {
            cueRepository.subscribeJsonData(getVideoURL(), stream.getEvtUrl());
        }
    }

    private void resetNFPAndPlayed() {
        // Lets events 40 and 41 be sent again for the next request or replay.
        nfpSent = false;
        playedSent = false;
    }

    private void sendJourneyStatus(int state, SAException e) {
        // A 16 right after 15 is not reported to the journey.
        if (lastState == 15 && state == 16)
            return;

        // Only the first state 5 after a request reports J.MEDIA_START.
        if (state == 5 && !mediaStarted) {
            mediaStarted = true;
            KMMCommunication.sendMediaStatus(J.MEDIA_START);
        } else if (state == 1) {
            mediaStarted = false;
            manifestLoaded = false;
            renderFirstFrame = false;
            loadTime = System.currentTimeMillis();

            // State 1 restarts the load clock and reports J.MANIFEST_REQ for player type 6,
            // otherwise J.MEDIA_REQ.
            if (mediaStatus.playerType == 6) {
                KMMCommunication.sendMediaStatus(J.MANIFEST_REQ);
            } else {
                KMMCommunication.sendMediaStatus(J.MEDIA_REQ);
            }
        } else if (state == 2) {
            // For player type 6, the loaded time is reported from onRenderedFirstFrame instead.
            if (mediaStatus.playerType != 6) {
                KMMCommunication.sendMediaStatus(J.MEDIA_LOADED, "pfM", String.valueOf(System.currentTimeMillis() - loadTime));
                loadTime = 0;
            }
        } else if (state == 40) {
            KMMCommunication.sendMediaStatus(J.MEDIA_VIEW);
        } else if (state == 41) {
            // Full view is reported for non-live streams, and also when the stream lookup fails.
            try {
                Stream evStream = ConfigLoader.get().getStream(mediaStatus.id);
                if (evStream.getIsLive() != 1)
                    KMMCommunication.sendMediaStatus(J.MEDIA_FULL_VIEW);
            } catch (Exception e1) {
                KMMCommunication.sendMediaStatus(J.MEDIA_FULL_VIEW);
            }
        } else if (state == 14) {
            KMMCommunication.sendMediaStatus(J.MEDIA_COMPLETE);
        } else if (state == 12) {
            KMMCommunication.sendMediaStatus(J.MEDIA_END);
        } else if (state == 9) {
            // Uses the exception's own code, so state 9 must arrive with a non-null exception, as
            // sendError supplies.
            KMMCommunication.sendMediaError(e.getCode(), ERROR.MEDIA);
        } else if (state == 16) {
            KMMCommunication.sendMediaError(state, ERROR.OTHER);
        }
    }

    private void sendJourneyStatus(AdsStatus status) {
        // Ad request states 43 and 22 start the shared loadTime clock, and responses 44 and 23
        // report the elapsed milliseconds and clear it.
        int state = status.currentState;

        if (state == 43) {
            loadTime = System.currentTimeMillis();
            KMMCommunication.sendAdStatus(J.AD_CREATIVE_REQ);
        } else if (state == 44) {
            KMMCommunication.sendAdStatus(J.AD_VAST_RESP, "PFa", String.valueOf(System.currentTimeMillis() - loadTime));
            loadTime = 0;
        } else if (state == 22) {
            loadTime = System.currentTimeMillis();
            KMMCommunication.sendAdStatus(J.AD_VAST_REQ);
        } else if (state == 23) {
            KMMCommunication.sendAdStatus(J.AD_CREATIVE_RESP, "PFM", String.valueOf(System.currentTimeMillis() - loadTime));
            loadTime = 0;
            // A user-wait step is added only when neither autoplay nor ad skipping is configured.
            if (!ConfigResolver.get().autoPlay() && !ConfigLoader.get().getPlayerConfig().isSkipAd())
                KMMCommunication.sendAdStatus(J.AD_USER_WAIT);
        } else if (state == 35) {
            KMMCommunication.sendAdStatus(J.AD_START);
        } else if (state == 31) {
            KMMCommunication.sendAdStatus(J.AD_VIEW);
        } else if (state == 32) {
            KMMCommunication.sendAdStatus(J.AD_Q1);
        } else if (state == 33) {
            KMMCommunication.sendAdStatus(J.AD_Q2);
        } else if (state == 34) {
            KMMCommunication.sendAdStatus(J.AD_Q3);
        } else if (state == 26) {
            KMMCommunication.sendAdStatus(J.AD_COMPLETE);
        } else if (state == 27) {
            KMMCommunication.sendAdStatus(J.AD_END);
        } else if (state == 39) {
            KMMCommunication.sendAdError(status.adError.getCode());
        } else if (state == 29) {
            KMMCommunication.sendAdStatus(J.AD_SKIPPED);
        } else if (state == 16) {
            KMMCommunication.sendAdError(state);
        } else if (state == 28) {

        } else if (state == 47) {
            // State 47 reports the same end step as 27; 28 reports nothing.
            KMMCommunication.sendAdStatus(J.AD_END);
        }
    }

    private LiveStatusMDO parseJSONResponse(String response) {

        try {

            JSONObject object = new JSONObject(response);
            // A missing evtstatus defaults to 1 and a missing evttime to 0.
            return new LiveStatusMDO(object.optInt("evtstatus", 1), object.optLong("evttime", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Malformed JSON returns null, and getStreamStatus then ignores the response.
        return null;
    }

    private void retry() {
        if (player != null)
            player.retry();
    }

    private String getHurl(String src) {
        if (TextUtils.isEmpty(src)) return "";
        Stream stream = ConfigLoader.get().getStream(src);
        if (stream == null) return "";
        String hurl = stream.getHurl();

        if (!TextUtils.isEmpty(hurl)) {
            return hurl;
        } else if (!TextUtils.isEmpty(getVideoURL())) {
            // E.g. a video URL ending "index.m3u8" becomes "index.json".
            return getVideoURL().replace(".m3u8", ".json");
        } else return "";
    }

    private void callBackToParent(Object stateObject, ParentCallbackType type) {
        // Cue points (CueMDO or Cue) and live statuses are both wrapped in a one-item list and
        // delivered through onCues; any other combination is dropped.
        if (type == ParentCallbackType.CUE_POINT && (stateObject instanceof CueMDO || stateObject instanceof Cue)) {
            ArrayList<Object> objects = new ArrayList<>();
            objects.add(stateObject);
            sendCue(objects);
        } else if (type == ParentCallbackType.LIVE_STATUS && stateObject instanceof LiveStatusMDO) {
            ArrayList<Object> objects = new ArrayList<>();
            objects.add(stateObject);
            sendCue(objects);
        }
    }

    private void sendCue(List<Object> cues) {
        // Delivery is posted to the main thread, so callers on any thread are fine.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (arrEvents.isEmpty()) return;

            listSize = arrEvents.size();

            for (loopIndex = 0; loopIndex < listSize; loopIndex++) {
                IMediaStatus evtListener = arrEvents.get(loopIndex);
                if (evtListener != null)
                    evtListener.onCues(cues);
            }
        });
    }
    //endregion

    //region Enums
    private enum ParentCallbackType {
        /**
         * OTHER is matched by no branch in callBackToParent.
         */
        CUE_POINT, LIVE_STATUS, OTHER
    }
    //endregion


    //region LifecycleEventObserver
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Pause stops the timer and thread, and resume restarts both.
        if (event == Lifecycle.Event.ON_PAUSE) {
            startStopThread(false);
        } else if (event == Lifecycle.Event.ON_RESUME) {
            startStopThread(true);
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            startStopThread(false);
            // Uses the stored owner, which is set whenever this observer was registered through
            // the constructor.
            lifecycleOwner.getLifecycle().removeObserver(this);
        }
    }
    //endregion
}
