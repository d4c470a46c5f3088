/*
 * Plays a short looping clip through Android's MediaPlayer on a SurfaceView, as a Fragment that
 * implements the SLPlayer contract. playMedia stores the config and calls loadMedia, which
 * resolves a URL and calls setArtwork to start asynchronous preparation. onPrepared then sizes the
 * surface and may start playback. Position and completion do not come from MediaPlayer: a
 * one-second Timer advances the position field until it reaches the configured clip duration, then
 * stops the player and reports completion. Status codes go out through a shared EventManager and
 * are mirrored in lastPlayerStatus. Lifecycle callbacks pause, resume and release the player.
 */
package in.slike.player.v3.tp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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

import java.util.Timer;
import java.util.TimerTask;

public class GifyPlayerFragment extends Fragment implements SLPlayer, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, View.OnClickListener {
    private final String TAG = GifyPlayerFragment.class.getName();
    private SurfaceView surfaceView = null;
    private MediaPlayer mediaPlayer;
    private boolean autoplay = true;
    private EventManager eventManager = null;
    private Handler handler;
    /**
     * Blocks a second loadMedia call for 500 ms after one starts, so repeated play or retry
     * requests in quick succession do not set the data source twice.
     */
    private boolean isMediaLoading = false;
    private boolean isMediaLoaded = false;
    private MediaConfig config = null;
    private Timer timer = null;
    /**
     * The position is in milliseconds and is driven by the timer rather than read from
     * MediaPlayer. The duration is the configured clip length, which is what ends playback.
     */
    private long position = 0l, duration = 0l;
    private boolean playing = false;
    private View view;
    /**
     * videoLoadTime is the moment preparation began. timeToLaodVideo stays 0 until the first
     * onPrepared, so the load time is reported only once.
     */
    private long videoLoadTime = 0l, timeToLaodVideo = 0l;
    private int videoPlayedCounter = 0;
    private boolean isDimenSet = false;
    private FrameLayout play_layout;
    /**
     * Holds the last event code sent through invokeEventFromOutside, and getState returns it.
     */
    private int lastPlayerStatus;
    private ImageView imageView;
    private boolean isFullscreen = false, isInitialized = false, isBackground = false;

    public GifyPlayerFragment() {
    }

    private void clearPlayer() {
        pauseInt();
    }

    private Handler getHandler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private void invokeErrorFromOutside(SAException saException) {
        if (eventManager == null)
            return;
        eventManager.invokeErrorFromOutside(config, saException);
    }


    private void invokeEventFromOutside(int event) {
        if (eventManager == null)
            return;

        eventManager.invokeEventFromOutside(event);
    }


    /**
     * The codes are sent and mirrored in order before any work starts. The media source comes from
     * one of two places: if the config has a TP ID, its own URL is used directly; otherwise the
     * stream is looked up by ID. Any missing stream, unit or URL is reported as a 404 error, and
     * any exception as a 406 error.
     */
    private void loadMedia() {
        if (isMediaLoading)
            return;
        invokeEventFromOutside(1);
        invokeEventFromOutside(2);
        isMediaLoading = true;
        lastPlayerStatus = 2;
        invokeEventFromOutside(4);
        lastPlayerStatus = 4;
        // Clears the debounce flag after half a second, whether or not preparation has finished.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isMediaLoading = false;
            }
        }, 500);
        if (config != null) {
            if (!TextUtils.isEmpty(config.getTPID())) {
                setArtwork(config.getURL());
            } else {
                try {
                    Stream stream = ConfigLoader.get().getStream(config.getId());
                    if (stream == null) {
                        invokeErrorFromOutside(new SAException("Media not found", 404));
                        return;
                    }
                    StreamUnit streamUnit = stream.getVideo(config);
                    if (streamUnit == null) {
                        invokeErrorFromOutside(new SAException("Media not found", 404));
                        return;
                    }
                    if (!TextUtils.isEmpty(streamUnit.getURL())) {
                        setArtwork(streamUnit.getURL());
                    } else {
                        invokeErrorFromOutside(new SAException("Media not found", 404));
                    }
                } catch (Exception e) {
                    invokeErrorFromOutside(new SAException("Error while playing meme. Media not found", 406));
                }
            }
        } else {
            invokeErrorFromOutside(new SAException("Config not found", 406));
        }
    }

    /**
     * Fits the video to the screen width, and falls back to fitting the height if the result is
     * too tall. For example, a 400x800 clip on a 1080x1920 screen: the width scale is 2.7, giving
     * a height of 2160, which is more than 1920, so the height scale of 2.4 gives 960x1920. Errors
     * are swallowed, and isDimenSet then stays false.
     */
    private void scaleVideoDimen(MediaPlayer mp) {
        try {
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            int screenHeight = CoreUtilsBase.getDeviceHeight();
            int screenWidth = CoreUtilsBase.getDeviceWidth();
            if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // swap width and height in landscape
                int ab = screenHeight + screenWidth;
                screenHeight = ab - screenHeight;
                screenWidth = ab - screenHeight;
            }
            float scaleWidthRatio = (float) screenWidth / videoWidth;
            int viewHeight = (int) (videoHeight * scaleWidthRatio);
            int viewWidth = (int) (videoWidth * scaleWidthRatio);
            if (viewHeight > screenHeight) {
                float scaleHeightRatio = (float) screenHeight / videoHeight;
                viewHeight = (int) (videoHeight * scaleHeightRatio);
                viewWidth = (int) (videoWidth * scaleHeightRatio);
            }
            isDimenSet = true;
            updateVideoDimen(viewWidth, viewHeight);
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing if no MediaPlayer exists yet. setDataSource is only valid on an idle player,
     * which is why retry resets the player before reloading. Success is signalled later through
     * onPrepared, and setLooping keeps the clip repeating until the timer decides playback is
     * over.
     */
    private void setArtwork(String artWork) {
        if (mediaPlayer != null) {
            try {
                videoLoadTime = System.currentTimeMillis();
                mediaPlayer.setDataSource(artWork);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnErrorListener(this);
            } catch (Exception e) {
                invokeErrorFromOutside(new SAException("Error while playing media", 404));
            }
        }
    }


    /**
     * stopTimer clears both the flag and the timer, so each call schedules a fresh one-second
     * timer that fires immediately.
     */
    private void startTimer() {
        stopTimer();
        if (!playing) {
            playing = true;
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerHandler();
                }
            }, 0, 1000);
        }
    }

    private void stopTimer() {
        if (playing) {
            playing = false;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Runs on the Timer's background thread and posts to the main looper. The isPlaying check is
     * repeated there because the player may have paused or stopped in between. With a 5000 ms
     * duration, ticks move the position 1000, 2000, …, 5000, and the fifth tick stops playback.
     * The completion code is sent first, and the code 12 is sent from the completion callback.
     */
    private void timerHandler() {
        if (!mediaPlayer.isPlaying())
            return;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mediaPlayer.isPlaying())
                    return;

                // The play/pause control is disabled in onCreateView and is first enabled here, on
                // the first tick of actual playback.
                if (position == 0l) {
                    play_layout.setEnabled(true);
                }
                if (isMediaLoaded)
                    position = position + 1000l;
                invokeEventFromOutside(5);
                lastPlayerStatus = 5;
                if (position >= duration) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        isMediaLoaded = false;
                    }
                    stopTimer();

                    invokeEventFromOutside(14);

                    onMediaCompleted(new IGenericListener() {
                        @Override
                        public void onLoaded(Object obj, SAException e) {
                            invokeEventFromOutside(12);
                            lastPlayerStatus = 12;
                        }
                    });
                    lastPlayerStatus = 14;
                }
            }
        });
    }

    /**
     * Resizing is skipped if the view has not been created yet.
     */
    private void updateVideoDimen(int videoWidth, int videoHeight) {
        final View v = surfaceView;
        if (v == null) {
            return;
        }
        v.setAlpha(1.0f);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            v.setForegroundGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            v.setLayoutParams(layoutParams);
        } else {
            v.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean addListener(IMediaStatus iMediaStatus) {
        if (eventManager != null)
            return eventManager.addListener(iMediaStatus, "");
        return false;
    }

    @Override
    public void close() {

    }

    @Override
    public void fastForward() {
        long forward = ConfigLoader.get().getPlayerConfig().getForward();
        long timeToSsek = this.position + forward;
        seekTo(timeToSsek);
    }

    @Override
    public String[] getAvailableBitrates() {
        return SLPlayerBaseHelper.getAvailableQualities(this);
    }

    @Override
    public MediaConfig getCurrent() {
        return config;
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
    public Object getPlayer() {
        return mediaPlayer;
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
        Activity act = getActivity();
        if (act == null)
            return 0;
        try {
            // Scales the music stream volume to 0–100 using integer division; for example, 7 of 15
            // gives 46. A zero maximum throws inside the try, which yields 0.
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                return currentVolume * 100 / maxVolume;
            }
        } catch (Exception e) {

        }
        return 0;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public boolean isMuted() {
        return SLPlayerHelper.isPlayerReady(this);
    }

    @Override
    public void mute(boolean mute) {
        SLPlayerHelper.setPlayerAutoplay(this, mute);
    }

    @Override
    public void next() {
        SLPlayerBaseHelper.resetPlayerBase(this);
    }

    /**
     * Pausing also hides playback behind the gif button image. Resuming restarts the timer, and
     * play() restarts it again through playInt.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.play_layout) {
            if (mediaPlayer.isPlaying()) {
                pause();
                stopTimer();
            } else {
                startTimer();
                play();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    /**
     * The play layout starts disabled, so taps are ignored until timerHandler sees the first
     * playing tick. The surface callback attaches the player's display once the surface exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.slk_gif_fragment, container, false);
        surfaceView = view.findViewById(R.id.surfaceView);
        play_layout = view.findViewById(R.id.play_layout);
        play_layout.setEnabled(false);
        play_layout.setOnClickListener(this);
        surfaceView.getHolder().addCallback(this);
        imageView = view.findViewById(R.id.gif_button);
        return view;
    }

    /**
     * Queued main-thread callbacks are removed first, so a pending timer runnable cannot touch the
     * player after it is released. eventManager is assumed non-null here, because onViewCreated
     * creates it. The two final codes are sent before the listeners are cleared, so that listeners
     * still receive them.
     */
    @Override
    public void onDestroyView() {
        getHandler().removeCallbacksAndMessages(null);
        clearPlayer();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surfaceView.getHolder() != null)
            surfaceView.getHolder().removeCallback(this);
        lastPlayerStatus = 16;
        invokeEventFromOutside(16);
        lastPlayerStatus = 17;
        invokeEventFromOutside(17);
        eventManager.clearListeners();
        autoplay = false;
        super.onDestroyView();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }

    @Override
    public void onMediaCompleted(IGenericListener iGenericListener) {
        SLPlayerBaseHelper.notifyListenerLoaded(this, iGenericListener);
    }

    /**
     * Preparation completing is the only point where playback can start on its own. Automatic
     * start happens only the first time (isInitialized), and restart clears that flag to allow it
     * again.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (timeToLaodVideo == 0) {
            timeToLaodVideo = System.currentTimeMillis() - videoLoadTime;
            if (eventManager != null)
                eventManager.updateMediaLoadTime((int) timeToLaodVideo);
        }
        if (this.mediaPlayer != null && !isDimenSet) {
            scaleVideoDimen(mediaPlayer);
        }
        imageView.setVisibility(View.GONE);
        isMediaLoaded = true;
        if (!isInitialized) {
            isInitialized = true;
            if (autoplay)
                playInt();
        }
    }

    /**
     * pauseInt clears autoplay, so after going to the background it is isBackground that brings
     * playback back. If the media is not loaded yet, setting autoplay lets onPrepared start it
     * instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (autoplay || isBackground) {
            if (isMediaLoaded)
                playInt();
            else
                autoplay = true;
        }
        isBackground = false;
    }

    /**
     * In picture-in-picture mode the fragment keeps playing while stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (CoreUtilsBase.hasPIP(getActivity()))
            return;
        isBackground = true;
        invokeEventFromOutside(7);
        pauseInt();
    }

    /**
     * playMedia may already have created eventManager and the MediaPlayer before the view exists,
     * so each is created only if missing. Autoplay is then taken from the resolved config, which
     * overrides earlier changes to it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (eventManager == null) {
            eventManager = new EventManager(this);
            eventManager.enableTimer(false);
        }
        videoLoadTime = System.currentTimeMillis();
        duration = ConfigLoader.get().getPlayerConfig().getGifMemeDuration();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        autoplay  = ConfigResolver.get().autoPlay();
    }

    /**
     * pause/play are the public actions that send events; pauseInt/playInt only drive the player,
     * timer and autoplay flag, and the lifecycle code uses them directly.
     */
    @Override
    public void pause() {
        imageView.setVisibility(View.VISIBLE);
        pauseInt();
        invokeEventFromOutside(7);
        lastPlayerStatus = 7;
    }

    public void pauseInt() {
        stopTimer();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        autoplay = false;
    }

    @Override
    public void play() {
        playInt();
        imageView.setVisibility(View.GONE);
        invokeEventFromOutside(6);
        lastPlayerStatus = 6;
    }

    public void playInt() {

        if (mediaPlayer != null) {
            startTimer();
            mediaPlayer.start();
        }

        autoplay = true;
    }

    /**
     * Resuming from pair.second only sets the timer-driven position; the MediaPlayer itself is not
     * moved to it here.
     */
    @Override
    public void playMedia(MediaConfig mediaConfig, RenderingObjects renderingObjects, Pair<Integer, Long> pair, IMediaStatus iMediaStatus) {
        this.config = mediaConfig;
        if (pair != null) {
            this.position = pair.second;
        }

        if (eventManager == null) {
            eventManager = new EventManager(this);
            eventManager.enableTimer(false);
        }
        eventManager.addListener(iMediaStatus);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        loadMedia();
    }

    @Override
    public void playMedia(MediaConfig[] mediaConfigs, RenderingObjects renderingObjects, Pair pair, IMediaStatus iMediaStatus) {
        SLPlayerBaseHelper.configurePlayer(this, mediaConfigs, renderingObjects, pair, iMediaStatus);
    }

    @Override
    public void playSimulive(MediaConfig mediaConfig) {
        SLPlayerHelper.loadPlayerConfig(this, mediaConfig);
    }

    @Override
    public void previous() {
        SLPlayerBaseHelper.releasePlayerBase(this);
    }

    @Override
    public void removeListener(IMediaStatus iMediaStatus) {
        if (eventManager != null)
            eventManager.removeListener(iMediaStatus);
    }

    /**
     * If the player was stopped at the end of the clip (isMediaLoaded false) it must be prepared
     * again before it can play. Clearing isInitialized and setting autoplay makes onPrepared start
     * it; otherwise playback resumes directly.
     */
    @Override
    public void restart() {
        position = 0l;
        videoPlayedCounter++;
        if (mediaPlayer != null && !isMediaLoaded && isInitialized) {
            isInitialized = false;
            autoplay = true;
            mediaPlayer.prepareAsync();
        } else {
            playInt();
        }
        if (eventManager != null)
            eventManager.sendReplayEvent();
    }

    /**
     * The reset is skipped while a load is in progress, so a load that has already begun is not
     * cleared under it.
     */
    @Override
    public void retry() {
        if (mediaPlayer != null && !isMediaLoading)
            mediaPlayer.reset();
        loadMedia();
    }

    @Override
    public void rewind() {
        long backward = ConfigLoader.get().getPlayerConfig().getRewind();
        long timeToSsek = this.position + backward;
        seekTo(timeToSsek);
    }

    /**
     * Clamps to [0, duration] before seeking. With a 5000 ms duration, 7000 becomes 5000 and -200
     * becomes 0. The timer then continues counting from the clamped value.
     */
    @Override
    public void seekTo(long position) {
        this.position = position;
        if (this.position > this.duration) {
            this.position = this.duration;
        }
        if (this.position < 0) {
            this.position = 0;
        }
        if (mediaPlayer != null)
            mediaPlayer.seekTo((int) this.position);
        invokeEventFromOutside(11);
        lastPlayerStatus = 11;
    }

    @Override
    public void seekToEdge() {
        SLPlayer.super.seekToEdge();
    }

    @Override
    public boolean setBitrate(String bitrate) {
        return SLPlayerBaseHelper.isQualitySupported(this, bitrate);
    }

    @Override
    public void setRenderingObject(RenderingObjects renderingObjects) {
        SLPlayer.super.setRenderingObject(renderingObjects);
    }

    @Override
    public boolean setSpeed(String speed) {
        return SLPlayerBaseHelper.isCodecSupported(this, speed);
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public void share() {
        invokeEventFromOutside(21);
    }

    /**
     * Only a flag is toggled and an event is sent; the layout itself is not changed here.
     */
    @Override
    public void showFullscreen() {
        isFullscreen = !isFullscreen;
        if (isFullscreen) {
            invokeEventFromOutside(18);
        } else {
            invokeEventFromOutside(19);
        }
    }

    @Override
    public void stop() {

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
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (eventManager != null)
            eventManager.sendVideoSize(width, height, 0, 0.0f);
    }

    /**
     * The display follows the surface's lifetime: it is attached when the surface is created and
     * detached when it is destroyed, so the player never draws to a surface that is gone.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(null);
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public int getPlayerType() {
        return 18;
    }

    @Override
    public String getCurrentBitrate() {
        return SLPlayerBaseHelper.getQualityMode(this);
    }

    @Override
    public String getSpeed() {
        return SLPlayerBaseHelper.getPlayerVersion(this);
    }

    @Override
    public void updateChapterPlayback(String chapter) {
        SLPlayerHelper.setPlayerUrl(this, chapter);
    }

}
