/*
 * Shows a single image fetched through Volley as a timed media item, simulating playback by
 * advancing a position counter by 1000 once per second until it reaches a configured duration.
 * playMedia stores the config and listener and, once the view exists, calls loadMedia, which picks
 * a URL and hands it to setArtwork. When the bitmap arrives, isMediaLoaded is set and, with
 * autoplay on, the Timer starts; each tick is posted to a main-looper Handler, where position,
 * status events and completion are handled. Lifecycle callbacks start and stop the Timer, and each
 * status change goes to the EventManager, with lastPlayerStatus mirroring the latest code for
 * getState.
 */
package in.slike.player.v3.tp;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import in.slike.player.v3.R;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.SLPlayerBaseHelper;
import in.slike.player.v3.SLPlayerHelper;
import in.slike.player.v3.analytics.EventManager;
import in.slike.player.v3core.ConfigLoader;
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
import in.slike.player.v3core.utils.Volley;

import java.util.Timer;
import java.util.TimerTask;

public class MemePlayerFragment extends Fragment implements SLPlayer {

    private final String TAG = MemePlayerFragment.class.getName();
    private View view;
    private NetworkImageView networkImageView;
    /**
     * Most recent numeric status code sent to the EventManager; getState returns it unchanged.
     */
    private int lastPlayerStatus;
    /**
     * Starts true, is overwritten from config in onViewCreated, set true by playInt and false by
     * pauseInt, and decides whether onStart and bitmap arrival start the Timer.
     */
    private boolean autoplay = true;
    private EventManager eventManager = null;
    /**
     * Re-entry guard for loadMedia, cleared 500 ms after a load begins, so a second call inside
     * that window is ignored.
     */
    private boolean isMediaLoading = false;
    /**
     * Position only advances on ticks once the bitmap has been shown.
     */
    private boolean isMediaLoaded = false;
    private MediaConfig config = null;
    private Timer timer = null;
    /**
     * Position grows by 1000 per tick and completes at duration; with duration 5000 the first tick
     * fires at once, so completion comes on the fifth tick, about four seconds after start.
     */
    private long position = 0;
    private long duration = 0;
    private boolean playing = false;
    private long videoLoadTime = 0;
    private long timeToLaodVideo = 0;
    private int videoPlayedCounter = 0;
    private boolean isFullscreen = false;
    /**
     * Created lazily by getHandler on the main looper; carries every Timer tick and is emptied in
     * onDestroyView.
     */
    private Handler handler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.slk_meme_fragment, container, false);
        networkImageView = (NetworkImageView) view.findViewById(R.id.imageview);
        return view;
    }

    private void clearPlayer() {
        pauseInt();
    }

    @Override
    public void onDestroyView() {
        // The Timer is stopped first so no new tick is scheduled while the closing codes are sent
        // and listeners cleared.
        clearPlayer();

        lastPlayerStatus = 16;
        invokeEventFromOutside(16);

        lastPlayerStatus = 17;
        invokeEventFromOutside(17);
        eventManager.clearListeners();

        super.onDestroyView();
        autoplay = false;

        // Drops ticks already posted but not yet run, so none touches the destroyed view.
        getHandler().removeCallbacksAndMessages(null);
    }

    private Handler getHandler() {
        if(handler == null)
            handler = new Handler(Looper.getMainLooper());

        return handler;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (autoplay)
            playInt();
    }

    @Override
    public void onStop() {
        super.onStop();
        // In picture-in-picture the display keeps counting; otherwise the same code pause() sends
        // is emitted and the Timer stops.
        if (CoreUtilsBase.hasPIP(getActivity())) {
            return;
        }
        invokeEventFromOutside(7);
        pauseInt();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The manager may already exist if playMedia ran before the view; its own timer is
        // switched off because progress comes from this class's Timer.
        if (eventManager == null) {
            eventManager = new EventManager(this);
            eventManager.enableTimer(false);
        }

        // Read before loadMedia so the bitmap callback sees the configured autoplay value.
        autoplay = ConfigResolver.get().autoPlay();

        // Duration is the completion point for ticks and the upper clamp for seekTo.
        duration = ConfigLoader.get().getPlayerConfig().getGifMemeDuration();
        loadMedia();
    }

    private void invokeErrorFromOutside(SAException e) {
        if (eventManager != null)
            eventManager.invokeErrorFromOutside(config, e);
    }

    private void invokeEventFromOutside(int code) {
        if (eventManager != null)
            eventManager.invokeEventFromOutside(code);
    }

    @Override
    public Object getPlayer() {
        return networkImageView;
    }

    @Override
    public MediaConfig getCurrent() {
        return config;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void close() {

    }

    @Override
    public void stop() {
    }

    /**
     * A config with a TPID uses its URL directly; otherwise the stream is looked up by id and its
     * video unit's URL is used. A missing stream, unit or URL reports 404, any thrown exception
     * 406, and a null config 406.
     */
    private void loadMedia() {
        if (isMediaLoading)
            return;

        invokeEventFromOutside(1);
        invokeEventFromOutside(2);
        isMediaLoading = true;
        invokeEventFromOutside(2);
        lastPlayerStatus = 2;

        invokeEventFromOutside(4);
        lastPlayerStatus = 4;

        // new Handler() binds to the calling thread's looper; from onViewCreated that is the main
        // thread.
        new Handler().postDelayed(() -> isMediaLoading = false, 500);
        if (config != null) {
            if (!TextUtils.isEmpty(config.getTPID()))
                setArtwork(config.getURL());
            else {
                try {
                    Stream stream = ConfigLoader.get().getStream(config.getId());
                    if (stream == null) {
                        invokeErrorFromOutside(new SAException("Media not found", 404));
                        return;
                    }

                    StreamUnit video = stream.getVideo(config);
                    if (video == null) {
                        invokeErrorFromOutside(new SAException("Media not found", 404));
                        return;
                    }


                    if (!TextUtils.isEmpty(video.getURL()))
                        setArtwork(video.getURL());
                    else invokeErrorFromOutside(new SAException("Media not found", 404));
                } catch (Exception e) {
                    invokeErrorFromOutside(new SAException("Error while playing meme. Media not found", 406));
                }
            }
        } else
            invokeErrorFromOutside(new SAException("Config not found", 406));


    }


    @Override
    public void playMedia(MediaConfig config, RenderingObjects renderingObjects, Pair<Integer, Long> playback, IMediaStatus listener) {
        this.config = config;
        // A playback pair supplies the starting position in milliseconds.
        if (playback != null)
            position = playback.second;

        if (eventManager == null) {
            eventManager = new EventManager(this);
            eventManager.enableTimer(false);
        }

        // If the view is not created yet, loading is deferred to onViewCreated, which calls
        // loadMedia once the image view exists.
        eventManager.addListener(listener);

        if (networkImageView != null)
            loadMedia();
    }


    /**
     * Does nothing until onCreateView has set the image view, so a load requested earlier produces
     * no request.
     */
    private void setArtwork(String posterUrl) {
        if (networkImageView == null)
            return;

        // Start time for the load-time figure computed in onResponse.
        videoLoadTime = System.currentTimeMillis();
        ImageLoader imageLoader = Volley.get().getImageLoader();

        imageLoader.get(posterUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                invokeErrorFromOutside(new SAException("Media not found", 404));
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader may call onResponse at once with isImmediate true and a
                // null bitmap when nothing is cached, so load time can be reported twice: once
                // near zero and again when the image arrives.
                timeToLaodVideo = System.currentTimeMillis() - videoLoadTime;

                if (eventManager != null)
                    eventManager.updateMediaLoadTime((int) timeToLaodVideo);

                // The immediate empty response is skipped here; only a real bitmap marks the media
                // loaded.
                if (response.getBitmap() == null) {
                    return;
                }
                networkImageView.setImageBitmap(response.getBitmap());

                if (eventManager != null)
                    eventManager.sendVideoSize(response.getBitmap().getWidth(), response.getBitmap().getHeight(), 0, 0);


                // From here ticks advance position; before this, ticks still emit progress events
                // but position stays put.
                isMediaLoaded = true;
                if (autoplay)
                    playInt();

            }
        });

        // The view also registers the URL with the same loader, so it shows the image as well as
        // the listener above.
        networkImageView.setImageUrl(posterUrl, imageLoader);
    }

    /**
     * Function to start timer on play
     */
    private void startTimer() {
        // Cancelling first leaves timer null, so exactly one Timer runs after each call; playing
        // is set after stopTimer has cleared it.
        stopTimer();
        if (!playing) playing = true;
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   timerHandler();
                               }
                           }
                    , 0, 1000);
        }
    }

    /**
     * Function to stop timer on pause or finish
     */
    private void stopTimer() {
        if (playing) playing = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Handler method for timer. This is called every second to advance the playback position
     */
    private void timerHandler() {
        // Runs on the Timer's own thread, so state is only changed inside the main-thread post
        // below.
        if (!playing)
            return;

        getHandler().post(() -> {
                    // Checked again because pause may run between posting and execution.
                    if (!playing)
                        return;

                    if (isRemoving())
                        return;

                    if (isMediaLoaded) {
                        position += 1000;
                    }

                    invokeEventFromOutside(5);
                    lastPlayerStatus = 5;


                    // Clamped seeks can overshoot: seekTo(7000) with duration 5000 gives 5000, the
                    // next tick makes 6000, and completion still fires because the test is >=.
                    if (position >= duration) {
                        stopTimer();
                        invokeEventFromOutside(14);
                        onMediaCompleted((o, params) -> {
                            invokeEventFromOutside(12);
                            lastPlayerStatus = 12;
                        });

                        // Set after onMediaCompleted returns, so if that callback runs
                        // synchronously the state ends at 14 rather than 12.
                        lastPlayerStatus = 14;
                    }
                }
        );
    }

    @Override
    public void updateChapterPlayback(String chapter) {
        SLPlayer.super.updateChapterPlayback(chapter);
    }

    @Override
    public void play() {
        // playInt starts the Timer without emitting an event; play adds the event and status,
        // which is why internal resumes use playInt.
        playInt();
        invokeEventFromOutside(6);
        lastPlayerStatus = 6;
    }

    public void playInt() {
        autoplay = true;
        startTimer();
    }

    @Override
    public void pause() {
        // pauseInt stops silently; pause also reports the status.
        pauseInt();
        invokeEventFromOutside(7);
        lastPlayerStatus = 7;
    }

    public void pauseInt() {
        autoplay = false;
        stopTimer();
    }

    @Override
    public void seekTo(long position) {
        // Clamps to 0..duration, e.g. -300 becomes 0 and 9000 with duration 5000 becomes 5000;
        // position keeps advancing from the new value.
        this.position = position;
        if (this.position > duration)
            this.position = duration;

        if (this.position < 0)
            this.position = 0;

        invokeEventFromOutside(11);
        lastPlayerStatus = 11;
    }

    @Override
    public void seekToEdge() {
        SLPlayer.super.seekToEdge();
    }

    @Override
    public int getState() {
        return lastPlayerStatus;
    }

    @Override
    public Status getLastStatus() {
        if (eventManager == null)
            return null;

        return eventManager.getLastStatus();
    }

    @Override
    public void rewind() {
        // The configured rewind amount is added as is; seekTo then clamps the result.
        seekTo(position + ConfigLoader.get().getPlayerConfig().getRewind());
    }

    @Override
    public void restart() {
        // Restarts from 0 without sending the play event; the replay event is sent instead.
        position = 0;
        videoPlayedCounter++;
        playInt();
        if (eventManager != null)
            eventManager.sendReplayEvent();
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
    public void fastForward() {
        seekTo(position + ConfigLoader.get().getPlayerConfig().getForward());
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public int getVolume() {
        if (getActivity() == null)
            return 0;

        try {
            AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audio == null)
                return 0;

            // Music-stream volume as a percentage in integer arithmetic, e.g. 7 of 15 gives 46;
            // any exception, including a zero maximum, gives 0.
            return (audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception er) {
        }

        return 0;
    }

    @Override
    public void share() {
        invokeEventFromOutside(21);
    }

    @Override
    public void showFullscreen() {
        // Fullscreen is only a local flag; each call flips it and sends one of two codes, with no
        // change to the view.
        isFullscreen = !isFullscreen;
        if (isFullscreen)
            invokeEventFromOutside(18);
        else invokeEventFromOutside(19);
    }

    @Override
    public void mute(boolean mute) {
        SLPlayer.super.mute(mute);
    }

    @Override
    public void retry() {
        loadMedia();
    }

    @Override
    public void setRenderingObject(RenderingObjects renderingObject) {
        SLPlayer.super.setRenderingObject(renderingObject);
    }

    @Override
    public boolean addListener(IMediaStatus listener) {
        // Before the EventManager exists, listeners are refused and false is returned.
        if (eventManager != null)
            return eventManager.addListener(listener, "");

        return false;
    }

    @Override
    public void removeListener(IMediaStatus listener) {
        if (eventManager != null)
            eventManager.removeListener(listener);
    }

    /*
    * Not supported for this media type - The default actions are used here
    * */


    @Override
    public void playMedia(MediaConfig[] mediaConfigs, RenderingObjects renderingObjects, Pair playback, IMediaStatus callback) {
        // The array form is delegated to the base helper with this fragment as the player.
        SLPlayerBaseHelper.configurePlayer(this, mediaConfigs, renderingObjects, playback, callback);
    }

    @Override
    public void playSimulive(MediaConfig mediaConfig) {
        SLPlayerHelper.loadPlayerConfig(this, mediaConfig);
    }

    @Override
    public String getSpeed() {
        return SLPlayerBaseHelper.getPlayerVersion(this);
    }

    @Override
    public String[] getAvailableBitrates() {
        return SLPlayerBaseHelper.getAvailableQualities(this);
    }

    @Override
    public boolean setSpeed(String speed) {
        return SLPlayerBaseHelper.isCodecSupported(this, speed);
    }

    @Override
    public boolean setBitrate(String bitrate) {
        return SLPlayerBaseHelper.isQualitySupported(this, bitrate);
    }

    @Override
    public String getCurrentBitrate() {
        return SLPlayerBaseHelper.getQualityMode(this);
    }

    @Override
    public int getPlayerType() {
        return 19;
    }

    @Override
    public void onMediaCompleted(IGenericListener cb) {
        // The listener built in timerHandler is passed to the base helper; the code sent inside it
        // depends on that helper invoking it.
        SLPlayerBaseHelper.notifyListenerLoaded(this, cb);
    }

    @Override
    public void previous() {
        SLPlayerBaseHelper.releasePlayerBase(this);
    }

    @Override
    public void next() {
        SLPlayerBaseHelper.resetPlayerBase(this);
    }

    @Override
    public boolean hasNext() {
        /* No next support */
        return false;
    }

    @Override
    public boolean hasPrevious() { /* No previous support */
        return false;
    }

    @Override
    public boolean isMuted() {
        return SLPlayerHelper.isPlayerReady(this);
    }
}
