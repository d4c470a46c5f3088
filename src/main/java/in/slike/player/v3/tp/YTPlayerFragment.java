/*
 * Embeds a YouTube player view in a fragment and exposes it through the SLPlayer interface.
 * onCreateView and onViewCreated attach the view and register this fragment as its listener, and
 * initYT creates the EventManager and stamps the load start. Library callbacks drive the rest:
 * onReady stores the player, sets up audio and calls loadMedia, which cues the configured video.
 * onStateChange then turns player states into numbered events and starts or stops a one-second
 * progress timer. The fields nCurrentTime, vidDuration, lastPlayerStatus and autoplay are shared
 * by the callbacks and the control methods, and onDestroyView tears everything down through
 * clearPlayer.
 */
package in.slike.player.v3.tp;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import in.slike.player.v3.R;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.SLPlayerBaseHelper;
import in.slike.player.v3.SLPlayerHelper;
import in.slike.player.v3.analytics.EventManager;
import in.slike.player.v3.player.SettingsContentObserver;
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

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class YTPlayerFragment extends Fragment implements YouTubePlayerListener, YouTubePlayerFullScreenListener, SLPlayer {
    private final String TAG = YTPlayerFragment.class.getName();
    private View view;
    private YouTubePlayerView ytPlayerView;
    private YouTubePlayer ytPlayer;
    private boolean isFullscreen = false;
    /**
     * All four are milliseconds: nCurrentTime and vidDuration are converted from the seconds the
     * player reports, videoLoadTime is the wall-clock start of loading, and timeToLaodVideo is the
     * measured gap, computed once in onReady.
     */
    private long nCurrentTime = 0, videoLoadTime = 0, timeToLaodVideo = 0, vidDuration = 0;
    private boolean isLoaded = false;
    private MediaConfig config = null;
    private AudioManager audioManager = null;
    /**
     * Debounce flag for loadMedia; it is set on entry and cleared 500 ms later, so calls inside
     * that window are ignored.
     */
    private boolean isMediaLoading = false;
    private boolean autoplay = true;
    private EventManager eventManager = null;
    /**
     * Last numeric event code sent or recorded; getState returns it unchanged.
     */
    private int lastPlayerStatus;
    private Handler mainHandler;
    /**
     * Non-null only while the progress timer runs, which lets startTimer and stopTimer tell
     * whether a timer exists.
     */
    private ScheduledExecutorService executor = null;
    /**
     * True between onStop and onStart, so a PAUSED state caused by the fragment stopping does not
     * clear autoplay.
     */
    private boolean onPause = false;
    /**
     * Set when onReady runs with a player already held, so the next PLAYING state sends a replay
     * event once.
     */
    private boolean sendReplay = false;
    private SettingsContentObserver settingsContentObserver = null;
    boolean destroyed = false;

    /**
     * Once the player, view, settings observer and EventManager are dropped, methods such as
     * play(), mute() and seekTo() see null references and do nothing, and event calls are skipped.
     */
    private void clearPlayer() {

        if (ytPlayer != null) {
            ytPlayer.removeListener(this);
            ytPlayer = null;
        }
        if (ytPlayerView != null) {
            ytPlayerView.removeYouTubePlayerListener(this);
            ytPlayerView.removeFullScreenListener(this);
            getLifecycle().removeObserver(ytPlayerView);
            ytPlayerView.release();
            ytPlayerView = null;
        }

        // Undoes the registration made in initListeners and clears the observer before dropping
        // it.
        if (settingsContentObserver != null) {
            CoreUtilsBase.getLastContextUsingReflection().getContentResolver().unregisterContentObserver(settingsContentObserver);
            settingsContentObserver.clear();
            settingsContentObserver = null;
        }

        if (eventManager != null) {
            eventManager.clearListeners();

        }
        // Runs after clearListeners so no further events reach the listeners.
        eventManager = null;

        ytPlayer = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a YouTubePlayerView with id ytview; onViewCreated uses it
        // without a null check.
        view = inflater.inflate(R.layout.slk_yt_fragment, container, false);
        ytPlayerView = view.findViewById(R.id.ytview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Add the YouTube player view as an observer of the fragment lifecycle
        getLifecycle().addObserver(ytPlayerView);

        //add the listeners to the player view
        ytPlayerView.addYouTubePlayerListener(this);
        // With this fragment registered, the library delivers onReady, onStateChange,
        // onCurrentSecond and the fullscreen callbacks here.
        ytPlayerView.addFullScreenListener(this);

        initYT();
    }

    /**
     * Runs only while audioManager is null, and onReady calls it every time, so in practice it
     * sets audio up once. If getActivity() is null, requireNonNull throws, the exception is
     * swallowed and audioManager stays null, so the next onReady tries again.
     */
    private void initListeners() {
        if (audioManager == null) {
            try {
                audioManager = (AudioManager) Objects.requireNonNull(getActivity()).getSystemService(Context.AUDIO_SERVICE);

                // isStreamMute exists only from API 23. There, a muted music stream or the
                // configured mute flag mutes the player; otherwise the configured volume is
                // applied to both the system stream and the player. Older versions look only at
                // the config flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {//check mute
                        if (!ConfigLoader.get().getPlayerConfig().isMute) {
                            CoreUtilsBase.updateVolume(audioManager, ConfigResolver.get().getVolume());
                            setVolume(ConfigResolver.get().getVolume());
                        } else {
                            mute(true);
                        }
                    } else {
                        mute(true);
                    }
                } else {
                    if (!ConfigLoader.get().getPlayerConfig().isMute) {
                        CoreUtilsBase.updateVolume(audioManager, ConfigResolver.get().getVolume());
                        setVolume(ConfigResolver.get().getVolume());
                    } else {
                        mute(true);
                    }
                }


                // Watches every URI under system settings (descendants included), with callbacks
                // on a handler bound to the calling thread.
                settingsContentObserver = new SettingsContentObserver(getActivity(), new Handler());
                getActivity().getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, settingsContentObserver);

            } catch (Exception e) {
            }
        }


    }

    /**
     * Creates the EventManager with its timer disabled; this class schedules its own one-second
     * tick in startTimer instead.
     */
    private void initYT() {
        if (eventManager == null) {
            eventManager = new EventManager(this);
            eventManager.enableTimer(false);
        }

        // Read in onReady's first call to compute the load time.
        videoLoadTime = System.currentTimeMillis(); //meaning loading has started.
    }


    /**
     * Without an EventManager, for example after clearPlayer, the error is dropped silently.
     */
    private void invokeErrorFromOutside(SAException error) {
        if (eventManager != null) {
            eventManager.invokeErrorFromOutside(config, error);
        }

    }

    private void invokeEventFromOutside(int type) {
        // Events pass only when an EventManager exists and a config with a non-empty id is loaded.
        // Events before playMedia or after teardown are dropped.
        if (eventManager != null && config != null && !TextUtils.isEmpty(config.getId()) && getCurrent() != null) {
            eventManager.invokeEventFromOutside(type);
        }

    }

    private void invokeReplayEvent() {
        if (eventManager != null) {
            eventManager.sendReplayEvent();
        }
    }

    private void loadMedia() {
        // The flag is set before the config check, so even a failed attempt blocks further calls
        // for 500 ms.
        if (isMediaLoading) return;

        autoplay = ConfigResolver.get().autoPlay();

        isMediaLoading = true;

         // new Handler() binds to the calling thread's looper. Calls come from lifecycle and
         // player callbacks, so the reset runs there.
         new Handler().postDelayed(() -> isMediaLoading = false, 500);

        if (config == null) {
            invokeErrorFromOutside(new SAException("Config not found", 406));
            return;
        }

        String url = null;
        Stream stream = null;
        // A third-party id takes priority. Otherwise the stream for config.getId() is looked up
        // and its video unit's URL is cued. Cueing does not start playback; the VIDEO_CUED branch
        // of onStateChange decides that from autoplay.
        if (!TextUtils.isEmpty(config.getTPID())) {
            // Before onReady there is no player, so this returns quietly. onReady calls loadMedia
            // again once the player exists.
            if (ytPlayer == null) return;
            ytPlayer.cueVideo(config.getTPID(), 0f);
        } else {
            try {
                stream = ConfigLoader.get().getStream(config.getId());
                // A missing stream, unit or URL returns with no error event. Only an exception
                // produces the 406 error.
                if (stream == null) return;
                StreamUnit videoUrl = stream.getVideo(config);
                if (videoUrl == null) return;

                url = videoUrl.getURL();
                if (!TextUtils.isEmpty(url)) {
                    if (ytPlayer == null) return;

                    ytPlayer.cueVideo(url, 0f);
                }

            } catch (Exception e) {
                invokeErrorFromOutside(new SAException("Error while playing YT video. Media not found", 406));
            }
        }

    }

    private void playPauseInt(boolean play) {
        // Before onReady or after clearPlayer this is a no-op, so onStart and onStop can call it
        // at any time.
        if (ytPlayer == null) return;

        if (play) {
            ytPlayer.play();
        } else {
            ytPlayer.pause();
        }

    }

    public MediaConfig getCurrent() {
        return config;
    }

    public boolean addListener(IMediaStatus listener) {
        if (eventManager != null) {
            // Registers with an empty second argument; returns false when no EventManager exists
            // yet.
            return eventManager.addListener(listener, "");
        } else
            return false;

    }

    public void removeListener(IMediaStatus listener) {
        if (eventManager != null) {
            eventManager.removeListener(listener);
        }
    }


    public void playMedia(MediaConfig config, RenderingObjects ro, Pair<Integer, Long> playback, IMediaStatus iMediaStatus) {
        // Resetting isLoaded makes the next VIDEO_CUED count as a fresh load, which sends the
        // loaded events and honours autoplay.
        this.config = config;
        isLoaded = false;

        if (eventManager == null) {
            eventManager = new EventManager(this);
            eventManager.enableTimer(false);
        }

        eventManager.addListener(iMediaStatus);

        // Before the player is ready only the config and listener are stored. onReady's call to
        // loadMedia later cues this config.
        if (ytPlayer == null) return;

        loadMedia();
    }


    /**
     * Converts the millisecond position to seconds and adds the configured forward step. For
     * example, 42000 ms and a step of 10 give seekTo(52.0). It does nothing once the position has
     * reached vidDuration.
     */
    public void fastForward() {
        if (ytPlayer != null) {
            if (nCurrentTime < vidDuration) {
                float fwd = nCurrentTime / 1000f;
                fwd = fwd + ConfigLoader.get().getPlayerConfig().getForward();
                ytPlayer.seekTo(fwd);
            }
        }
    }

    /**
     * Reports the shared config flag, not the player's own state.
     */
    public boolean isMuted() {
        return ConfigLoader.get().getPlayerConfig().isMute;
    }

    public void mute(boolean mute) {
        if (ytPlayer != null) {
            // The shared flag is written only when a player exists; without one, neither the flag
            // nor the player changes.
            ConfigLoader.get().getPlayerConfig().isMute = mute;

            if (mute) {
                ytPlayer.mute();
            } else {
                ytPlayer.unMute();
            }


            if (eventManager != null)
                eventManager.sendMute(mute);
        }
    }


    public void pause() {
        playPauseInt(false);

        // Sends code 7 at once. When the player then reports PAUSED, onStateChange sends 7 again.
        invokeEventFromOutside(7);
    }

    public void play() {
        playPauseInt(true);
        invokeEventFromOutside(6);
    }

    /**
     * Seeks to the start and plays without sending an event directly; the state callbacks report
     * the change.
     */
    public void restart() {
        if (ytPlayer != null) {
            ytPlayer.seekTo(0);
            ytPlayer.play();
        }
    }


    public void rewind() {
        // For example, at 42000 ms with a rewind step of 10, this seeks to 32.0 seconds. At
        // position 0 it does nothing.
        if (ytPlayer != null && nCurrentTime > 0) {
            float rwd = nCurrentTime / 1000f;
            rwd = rwd - ConfigLoader.get().getPlayerConfig().getRewind();
            ytPlayer.seekTo(rwd);
        }
    }

    public void seekTo(long mSec) {
        if (ytPlayer != null) {
            // The value is converted from milliseconds to seconds, as the other seeks here give
            // seconds.
            ytPlayer.seekTo(mSec / 1000f);
            invokeEventFromOutside(11);
            lastPlayerStatus = 11;
        }
    }

    public void setVolume(int vol) {
        if (getActivity() == null) return;

        // Sets the system stream volume through audioManager as well as the player's own volume.
        CoreUtilsBase.updateVolume(audioManager, vol);

        if (ytPlayer != null) {
            ytPlayer.setVolume(vol);
        }
    }


    public void share() {
        invokeEventFromOutside(21);
    }


    public Status getLastStatus() {
        return eventManager == null ? null : eventManager.getLastStatus();
    }


    /**
     * Toggles the local flag and acts on it. The enter and exit callbacks also set the flag, so it
     * follows fullscreen changes made by the library too.
     */
    public void showFullscreen() {
        if (ytPlayerView == null) return;

        isFullscreen = !isFullscreen;

        if (isFullscreen) {
            ytPlayerView.enterFullScreen();
        } else {
            ytPlayerView.exitFullScreen();
        }


    }

    public void stop() {
        if (ytPlayerView != null && ytPlayerView.isFullScreen()) {
            ytPlayerView.exitFullScreen();
        }

        // Codes 16 and 17 are sent in that order with lastPlayerStatus updated before each.
        // Removing the fragment then runs onDestroyView, which sends the same pair before
        // clearPlayer.
        lastPlayerStatus = 16;
        invokeEventFromOutside(16);
        lastPlayerStatus = 17;
        invokeEventFromOutside(17);
        try {
            // commitNowAllowingStateLoss removes the fragment synchronously, even after state has
            // been saved. Any exception is ignored.
            if (getFragmentManager() != null)
                getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void close() {

    }


    public long getPosition() {
        // Updated only by onCurrentSecond, so between callbacks it lags the real position by up to
        // about a second.
        return nCurrentTime;
    }

    public long getDuration() {
        return vidDuration;
    }

    public int getState() {
        return lastPlayerStatus;
    }

    public int getVolume() {
        // Reads the system stream volume, not the player's.
        return CoreUtilsBase.getVolume(audioManager);
    }

    @Override
    public Object getPlayer() {
        return ytPlayer;
    }

    @Override
    public void onApiChange(@NonNull YouTubePlayer youTubePlayer) {

    }

    @Override
    public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
        // For example, 12.345 seconds becomes 12345 ms; the cast truncates any fraction of a
        // millisecond.
        nCurrentTime = (long) (second * 1000);
    }

    @Override
    public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerError playerError) {

        // Errors arriving before onReady has stored the player are ignored.
        if (ytPlayer == null) return;

        final String errorMessage = String.format(
                "YouTube id provided is not supported unless embedded in Nimbus CMS (%1$s)",
                playerError.toString()
        );

        // Every player error is reported with the same message and code 406, whatever playerError
        // holds.
        invokeErrorFromOutside(new SAException("There was an error in the YouTubePlayer", 406));
    }

    @Override
    public void onPlaybackQualityChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlaybackQuality playbackQuality) {

    }

    @Override
    public void onPlaybackRateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlaybackRate playbackRate) {

    }

    @Override
    public void onReady(@NonNull YouTubePlayer youTubePlayer) {
        // The library calls this once when the player is ready, and the ENDED branch calls it
        // again directly. A null ytPlayer marks the first call.
        boolean first = false;
        if (ytPlayer == null) {
            first = true;
        }
        this.ytPlayer = youTubePlayer;

        initListeners();

        if (first) {
            if (timeToLaodVideo == 0) {
                // For example, if loading began at 1000 and this runs at 3500, the load time is
                // 2500 ms. videoLoadTime is reset and timeToLaodVideo is no longer 0, so it is
                // measured only once.
                timeToLaodVideo = (int) ((System.currentTimeMillis() - videoLoadTime));
                videoLoadTime = 0;
                if (eventManager != null)
                    eventManager.updateMediaLoadTime((int) timeToLaodVideo);
            }
            invokeEventFromOutside(1);
        } else {
            // On repeat calls, such as after ENDED, the next PLAYING state sends a replay event.
            sendReplay = true;
        }
        // Cues the current config again; after ENDED this re-cues the same video.
        loadMedia();
    }

    @Override
    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerState playerState) {
        if (playerState == PlayerState.VIDEO_CUED) {
            // isLoaded stays true after the first cue, so the re-cue after ENDED neither sends
            // codes 2 and 4 nor autoplays. Playback resumes only on an explicit play.
            if (!isLoaded) {
                invokeEventFromOutside(2);
                isLoaded = true;
                if (ytPlayer != null && autoplay) {
                    ytPlayer.play();
                }

                lastPlayerStatus = 4;
                invokeEventFromOutside(lastPlayerStatus);
            }
        } else if (playerState == PlayerState.PLAYING) {
            // The replay event goes out first; lastPlayerStatus briefly holds 13 and is then
            // overwritten with 6 below.
            if (sendReplay) {
                invokeReplayEvent();
                lastPlayerStatus = 13;
                sendReplay = false;
            }
            invokeEventFromOutside(6);
            lastPlayerStatus = 6;
            // Setting autoplay here makes onStart resume playback after the fragment returns to
            // the foreground.
            autoplay = true;
            // Repeated PLAYING states do not create a second timer because startTimer checks the
            // executor.
            startTimer();

        } else if (playerState == PlayerState.BUFFERING) {
            stopTimer();
            invokeEventFromOutside(8);
            lastPlayerStatus = 8;
        } else if (playerState == PlayerState.PAUSED) {
            // Only a pause that onStop did not cause clears autoplay, so a user's pause is not
            // undone by onStart.
            if (!onPause) {
                autoplay = false;
            }
            stopTimer();
            invokeEventFromOutside(7);
            lastPlayerStatus = 7;
        } else if (playerState == PlayerState.ENDED) {
            stopTimer();
            lastPlayerStatus = 12;

            // Codes 14, 12 and 15 are sent in that order, and lastPlayerStatus is set to 12 before
            // them.
            invokeEventFromOutside(14);
            invokeEventFromOutside(12);
            invokeEventFromOutside(15);

            onReady(youTubePlayer);
        }
    }

    @Override
    public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
        // For example, 185.5 seconds becomes 185500 ms, the bound fastForward checks against.
        vidDuration = (long) (duration * 1000);
    }

    @Override
    public void onVideoId(@NonNull YouTubePlayer youTubePlayer, @NonNull String videoId) {

    }

    @Override
    public void onVideoLoadedFraction(@NonNull YouTubePlayer youTubePlayer, float loadedFraction) {

    }

    @Override
    public void onYouTubePlayerEnterFullScreen() {
        // Keeps the flag in step when the library changes fullscreen itself.
        isFullscreen = true;
        invokeEventFromOutside(18);
    }

    @Override
    public void onYouTubePlayerExitFullScreen() {
        isFullscreen = false;
        invokeEventFromOutside(19);
    }

    @Override
    public void onStart() {
        super.onStart();
        onPause = false;
        // Resumes only when autoplay is true; before the player is ready this does nothing.
        playPauseInt(autoplay);
    }


    @Override
    public void onStop() {
        super.onStop();
        // When CoreUtilsBase.hasPIP reports true for the activity, the method returns early, so
        // playback and the timer keep running.
        if (CoreUtilsBase.hasPIP(getActivity())) return;
        // Set before playback is paused so the resulting PAUSED state leaves autoplay unchanged.
        onPause = true;
        stopTimer();
        invokeEventFromOutside(7);
        playPauseInt(false);

    }

    @Override
    public void onDestroyView() {
        // Clearing autoplay and stopping the timer come first, and the events are sent before
        // clearPlayer, because clearPlayer drops the EventManager and later events would be lost.
        autoplay = false;
        stopTimer();
        lastPlayerStatus = 16;
        invokeEventFromOutside(lastPlayerStatus);
        lastPlayerStatus = 17;
        invokeEventFromOutside(lastPlayerStatus);
        clearPlayer();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // clearPlayer in onDestroyView has usually nulled ytPlayerView already, so this acts only
        // if the view was not cleared there.
        if (ytPlayerView != null) {
            if (ytPlayerView.isFullScreen())
                ytPlayerView.exitFullScreen();
        }
    }

    /**
     * A single-thread scheduler ticks every 1000 ms starting at once. Each tick posts code 5 to
     * the main looper, so EventManager is called on the main thread.
     */
    private void startTimer() {
        if (executor == null) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            executor = Executors.newScheduledThreadPool(1);
            executor.scheduleAtFixedRate(() -> timerHandler(), 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void timerHandler() {
        mainHandler.post(() -> invokeEventFromOutside(5));
    }

    private void stopTimer() {
        // removeCallbacksAndMessages(null) drops every pending post on mainHandler, including
        // ticks queued but not yet run. The executor is then shut down and nulled so startTimer
        // can create a new one.
        if (executor != null) {
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }
            executor.shutdownNow();
            executor = null;
        }
    }


    @Override
    public void updateChapterPlayback(String chapter) {
        SLPlayerHelper.setPlayerUrl(this, chapter);
    }

    @Override
    public int getPlayerType() {
        return 7;
    }

    @Override
    public void playMedia(MediaConfig[] configs, RenderingObjects renderingObject, Pair pair, IMediaStatus iMediaStatus) {
        // The array form hands this fragment and its arguments to SLPlayerBaseHelper; the
        // single-config playMedia above is separate.
        SLPlayerBaseHelper.configurePlayer(this, configs, renderingObject, pair, iMediaStatus);
    }

    @Override
    public void setRenderingObject(RenderingObjects renderingObjects) {
        SLPlayerHelper.attachRenderingObjects(this, renderingObjects);
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public void seekToEdge() {

    }

    @Override
    public void retry() {
        // Goes through the same 500 ms debounce and needs a ready player, so a retry can be
        // ignored.
        loadMedia();
    }

    @Override
    public void onMediaCompleted(IGenericListener listener) {
        SLPlayerBaseHelper.notifyListenerLoaded(this, listener);
    }

    @Override
    public void playSimulive(@NonNull MediaConfig config) {
        SLPlayerHelper.loadPlayerConfig(this, config);

    }

    @Override
    public boolean switchToLive() {
        return SLPlayerHelper.isPlayerPlaying(this);
    }

    @Override
    public boolean switchToSecondary() {
        return SLPlayerHelper.isPlayerPaused(this);
    }

    @Override
    public String getCurrentBitrate() {
        return SLPlayerBaseHelper.getQualityMode(this);
    }

    @Override
    public boolean setBitrate(String label) {
        return SLPlayerBaseHelper.isQualitySupported(this, label);
    }

    @Override
    public String[] getAvailableBitrates() {
        return SLPlayerBaseHelper.getAvailableQualities(this);
    }

    @Override
    public String getSpeed() {
        return SLPlayerBaseHelper.getPlayerVersion(this);
    }

    @Override
    public boolean setSpeed(String label) {
        return SLPlayerBaseHelper.isCodecSupported(this, label);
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
        // No playlist is kept here, so both navigation checks return false.
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


}
