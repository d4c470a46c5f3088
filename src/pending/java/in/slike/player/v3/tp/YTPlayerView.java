/*
 * Wraps an embedded YouTube player view so it can act as an SLPlayer. The constructor inflates the
 * view, passes this object to it as a listener and starts the load clock. The player object
 * arrives later through onReady, which sets up audio and calls loadMedia; playMedia only stores
 * the config and loads right away if onReady has already run. State callbacks are turned into
 * numbered events through EventManager and stored in lastPlayerStatus, and while playing a
 * one-thread scheduler posts event 5 to the main thread every second. The clip bounds and mute
 * flag live in the shared ConfigLoader player config, and stop tears everything down through
 * clearPlayer.
 */
package in.slike.player.v3.tp;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.lifecycle.i_2;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import in.slike.player.v3.R;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.analytics.EventManager;
import in.slike.player.v3.player.SettingsContentObserver;
import in.slike.player.v3.tracksetting.AudioTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.PlaybackQualityAdapter;
import in.slike.player.v3.tracksetting.PlaybackSpeedAdapter;
import in.slike.player.v3.tracksetting.TextTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.UpdateSettingsListener;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.KMMCommunication;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.StreamUnit;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.model.RecommendVidData;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kf.b_2;
import kf.e_2;

import lf.c_2;
import lf.d_2;

import org.jetbrains.annotations.NotNull;

/**
 * Implements SLPlayer and the two listener interfaces that the constructor passes to the view's d
 * and c methods; many SLPlayer methods simply forward this object to static helpers.
 */
public class YTPlayerView implements SLPlayer, d_2, c_2 {
  private final String TAG = YTPlayerView.class.getName();
  private e_2 ytPlayer;
  private YouTubePlayerView ytPlayerView;
  private boolean isFullscreen = false;
  /**
   * nCurrentTime and vidDuration are in milliseconds, converted from the float seconds given to
   * onCurrentSecond and onVideoDuration; videoLoadTime is the wall-clock start stamp set in
   * initYT, and timeToLaodVideo is computed from it once, in the first onReady.
   */
  private long nCurrentTime = 0, videoLoadTime = 0, timeToLaodVideo = 0;
  private long vidDuration = 0;
  private boolean isLoaded = false;
  private View view;
  private MediaConfig config = null;
  private AudioManager audioManager = null;
  /**
   * Most recent numeric status code written by the state handlers, seek and stop, returned as is
   * by getState.
   */
  private int lastPlayerStatus;
  /**
   * Blocks loadMedia from running again until its 500 ms poll first fires.
   */
  private boolean isMediaLoading = false;
  private boolean autoplay = true;
  private EventManager eventManager = null;
  private Handler mainHandler;
  private ScheduledExecutorService executor = null;
  /**
   * Set only by stop; while true, a PAUSED callback leaves autoplay unchanged.
   */
  private boolean onPause = false;
  /**
   * Set when onReady runs while a player is already held, and consumed by the next PLAYING state
   * to send a replay event.
   */
  private boolean sendReplay = false;
  private SettingsContentObserver settingsContentObserver = null;
  /**
   * Set when a cued video waits for a click because autoplay is off, so the next PLAYING state
   * reports status 1302.
   */
  private boolean clickRequired = false;

  boolean destroyed = false;

  public YTPlayerView(Context context, FrameLayout playerRoot, i_2 lifecycleOwner) {

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent so the view can be attached to playerRoot below.
    view = inflater.inflate(R.layout.slk_yt_fragment, null);
    ytPlayerView = view.findViewById(R.id_2.ytview);
    ytPlayerView.d(this);
    ytPlayerView.c(this);
    ytPlayerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {

        if (ytPlayerView == null) return;
        // Removes itself at once, so the measured width and height are written to the player
        // config only after the first layout pass.
        ytPlayerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ConfigLoader.get().getPlayerConfig().setPlayer_width(ytPlayerView.getMeasuredWidth());
        ConfigLoader.get().getPlayerConfig().setPlayer_height(ytPlayerView.getMeasuredHeight());
      }
    });
    playerRoot.addView(view);
    // Only prepares events and the load clock; the player object itself comes later in onReady.
    initYT();
  }

  /**
   * Releases the player, the view, the settings observer and the event manager. After this every
   * field it nulls stays null, so most commands turn into no-ops and events are dropped.
   */
  private void clearPlayer() {

    if (ytPlayer != null) {
      ytPlayer.g(this);
      ytPlayer = null;
    }
    if (ytPlayerView != null) {
      ytPlayerView.i(this);
      ytPlayerView.h(this);
      ytPlayerView.release();

      ytPlayerView = null;
    }

    if (settingsContentObserver != null) {
      CoreUtilsBase.getLastContextUsingReflection().getContentResolver().unregisterContentObserver(settingsContentObserver);
      settingsContentObserver.clear();
      settingsContentObserver = null;
    }

    if (eventManager != null) eventManager.clearListeners();
    eventManager = null;
    ytPlayer = null;
  }

  /**
   * Runs its body only while audioManager is null, so it normally works once. On API 23 and later
   * a muted music stream forces mute regardless of config; otherwise the config's isMute flag
   * decides between mute and applying the configured volume. Exceptions are swallowed, and because
   * audioManager may already be assigned, the setup is not tried again.
   */
  private void initListeners() {

    if (audioManager == null) {
      try {
        audioManager = (AudioManager) Objects.requireNonNull(CoreUtilsBase.getLastContextUsingReflection()).getSystemService(Context.AUDIO_SERVICE);
        boolean isMuteStatus = false;

        if (Build.VERSION.SDK_INT >= 23) {
          isMuteStatus = audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
          if (!isMuteStatus) {
            if (!ConfigLoader.get().getPlayerConfig().isMute) {
              CoreUtilsBase.updateVolume(audioManager, ConfigResolver.get().getVolume());
              setVolume(ConfigResolver.get().getVolume());
            } else mute(true);
          } else mute(true);
        } else {
          if (!ConfigLoader.get().getPlayerConfig().isMute) {
            CoreUtilsBase.updateVolume(audioManager, ConfigResolver.get().getVolume());
            setVolume(ConfigResolver.get().getVolume());
          } else mute(true);
        }
        // new Handler() binds to the looper of the calling thread, which is where the observer's
        // callbacks are delivered.
        settingsContentObserver = new SettingsContentObserver(CoreUtilsBase.getLastContextUsingReflection(), new Handler());
        CoreUtilsBase.getLastContextUsingReflection().getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver);

      } catch (Exception e) {}
    }
  }

  private void initYT() {
    // Guarded so that calling it again keeps the existing manager and its listeners.
    if (eventManager == null) {
      eventManager = new EventManager(this);
      eventManager.enableTimer(false);
    }
    videoLoadTime = System.currentTimeMillis();
  }

  private void invokeErrorFromOutside(SAException ex) {
    if (eventManager != null) eventManager.invokeErrorFromOutside(config, ex);
  }

  private void invokeEventFromOutside(int eventName) {
    // Events are forwarded only once a config with a non-empty id is set, so events raised before
    // playMedia are dropped.
    if ((eventManager != null && config != null && !TextUtils.isEmpty(config.getId()) && getCurrent() != null)) eventManager.invokeEventFromOutside(eventName);
  }

  private void invokeReplayEvent() {
    if ((eventManager != null)) eventManager.sendReplayEvent();
  }

  /**
   * Sends the media to the player: a non-empty TPID is passed directly with the clip start,
   * otherwise the id is resolved to a stream URL. A missing stream or unit returns silently, while
   * an exception is reported as error 406. It also starts the clip-end poll.
   */
  private void loadMedia() {

    // Created on the calling thread's looper, so the poll below runs on that thread.
    final Handler handler = new Handler();
    if (isMediaLoading) return;
    autoplay = ConfigResolver.get().autoPlay();
    isMediaLoading = true;

    // Polls the position and stops playback once the configured clip end is passed
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        isMediaLoading = false;

        // Example: a clip end of 30 gives 30000 ms, and the poll repeats every second while the
        // position is at most 30000. Once the position passes it, stop runs. With a clip end of 0
        // the poll continues only while the position is 0, then ends without stopping.
        if (getPosition() <= ConfigLoader.get().getPlayerConfig().getClipend() * 1000L) handler.postDelayed(this, 1000);
        else if (ConfigLoader.get().getPlayerConfig().getClipend() > 0) {
          handler.removeCallbacks(this);
          stop();
          seekTo(0);
        }

      }
    },500);
    
    if (config != null) {
      if (!TextUtils.isEmpty(config.getTPID())) {
        if (ytPlayer != null) ytPlayer.c(config.getTPID(), ConfigLoader.get().getPlayerConfig().getClipstart());
      } else {
        try {
          Stream str = ConfigLoader.get().getStream(config.getId());
          if (str == null) return;
          StreamUnit unit = str.getVideo(config);
          if (unit == null) return;
          if (!TextUtils.isEmpty(unit.getURL())) {
            if (ytPlayer != null) ytPlayer.c(unit.getURL(), ConfigLoader.get().getPlayerConfig().getClipstart());
          }
        } catch (Exception e) {
          invokeErrorFromOutside(new SAException("Error while playing YT video. Media not found", 406));
        }
      }
    } else invokeErrorFromOutside(new SAException("Config not found", 406));
  }


  /**
   * Does nothing before onReady has supplied the player.
   */
  private void playPauseInt(boolean isPlay) {

    if (ytPlayer == null) return;
    if (isPlay) ytPlayer.play();
    else ytPlayer.pause();
  }


  /**
   * Does nothing if the scheduler is already running. The worker thread calls timerHandler right
   * away and every 1000 ms after that, and timerHandler hands the work to the main thread.
   */
  private void startTimer() {

    if (executor == null) {
      if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
      executor = Executors.newScheduledThreadPool(1);
      executor.scheduleAtFixedRate(this::timerHandler, 0, 1000, TimeUnit.MILLISECONDS);
    }
  }

  private void stopTimer() {

    if (executor != null) {
      // Drops any tick already posted but not yet run, so no event 5 follows a stop.
      if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
      executor.shutdownNow();
      executor = null;
    }
  }

  private void timerHandler() {
    // Posting keeps EventManager calls on the main thread rather than the scheduler's thread.
    mainHandler.post(() -> invokeEventFromOutside(5));
  }

  @Override
  public boolean addListener(IMediaStatus iMediaStatus) {

    boolean status = false;
    if (eventManager != null) status = eventManager.addListener(iMediaStatus, "");
    return status;
  }

  @Override
  public void close() {

  }

  @Override
  public void fastForward() {

    // Example: at 12000 ms with a forward setting of 10, a() gets 12.0 + 10 = 22.0. Nothing is
    // done once the position reaches the known duration.
    if (ytPlayer == null || nCurrentTime >= vidDuration) return;
    ytPlayer.a(((float) nCurrentTime) / 1000f + ConfigLoader.get().getPlayerConfig().getForward());
  }

  @Override
  public AudioTrackSelectionAdapter getAudioTrackSelectionAdapter(UpdateSettingsListener updateSettingsListener) {

    return in.slike.player.v3.c_2.a(this, updateSettingsListener);
  }

  @Override
  public String[] getAvailableBitrates() {

    return in.slike.player.v3.d_2.a(this);
  }

  @Override
  public long getBufferedPosition() {
    // No buffered position is tracked here, so it is always 0.
    return 0;
  }

  @Override
  public MediaConfig getCurrent() {

    return config;
  }

  @Override
  public String getCurrentBitrate() {

    return in.slike.player.v3.d_2.b(this);
  }

  @Override
  public long getDuration() {
    return vidDuration;
  }

  @Override
  public Status getLastStatus() {

    if (eventManager == null) return null;
    return eventManager.getLastStatus();
  }

  @Override
  public PlaybackQualityAdapter getPlaybackQualityAdapter(UpdateSettingsListener updateSettingsListener) {

    return in.slike.player.v3.c_2.b(this, updateSettingsListener);
  }

  @Override
  public PlaybackSpeedAdapter getPlaybackSpeedAdapter(UpdateSettingsListener updateSettingsListener) {

    return in.slike.player.v3.c_2.c(this, updateSettingsListener);
  }

  @Override
  public Object getPlayer() {
    return ytPlayer;
  }

  @Override
  public int getPlayerType() {
    // Returns 20 for media given by a TPID and 7 for media resolved through a stream.
    return (config != null && !TextUtils.isEmpty(config.getTPID()) ? 20 : 7);
  }

  @Override
  public long getPosition() {
    return nCurrentTime;
  }

  @Override
  public String getSpeed() {

    return in.slike.player.v3.d_2.c(this);
  }

  @Override
  public int getState() {
    return lastPlayerStatus;
  }

  @Override
  public TextTrackSelectionAdapter getTextTrackAdapter(UpdateSettingsListener updateSettingsListener) {

    return in.slike.player.v3.c_2.d(this, updateSettingsListener);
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

  @Override
  public boolean isMuted() {

    // Reads the shared config flag rather than asking the player, so it reflects the last write by
    // mute or by other code.
    return ConfigLoader.get().getPlayerConfig().isMute;
  }

  @Override
  public void mute(boolean flag) {

    // Before onReady neither the config flag nor the player changes.
    if (ytPlayer != null) {
      ConfigLoader.get().getPlayerConfig().isMute = flag;

      if (flag) ytPlayer.f();
      else ytPlayer.d();

      if (eventManager != null) eventManager.sendMute(flag);
    }
  }

  @Override
  public void next() {

    in.slike.player.v3.d_2.f(this);
  }

  @Override
  public void onApiChange(@NotNull e_2 youTubePlayer) {

    // nothing to do
  }

  @Override
  public void onCurrentSecond(@NotNull e_2 youTubePlayer, float v) {

    // Example: 12.5 seconds becomes 12500 ms.
    nCurrentTime = (long) (v * 1000);
  }

  @Override
  public void onError(@NotNull e_2 youTubePlayer, @NotNull kf.c_2 playerError) {

    // Errors that arrive before onReady are ignored; after it they are all reported with the same
    // message and code 406.
    if (ytPlayer == null) return;
    String errorMessage = String.format("YouTube id provided is not supported unless embedded in Slike CMS (%1$s)", playerError.toString());
    invokeErrorFromOutside(new SAException("There was an error in the YouTubePlayer", 406));
  }

  @Override
  public void onMediaCompleted(IGenericListener iGenericListener) {
    in.slike.player.v3.d_2.g(this, iGenericListener);
  }

  @Override
  public void onPlaybackQualityChange(@NotNull e_2 youTubePlayer, @NotNull kf.a_2 playerQuality) {

    // nothing to do
  }

  @Override
  public void onPlaybackRateChange(@NotNull e_2 youTubePlayer, @NotNull b_2 playerRate) {

    // nothing to do
  }

  @Override
  public void onReady(@NotNull e_2 youTubePlayer) {
    boolean canSendReadyEvent = false;
    if (ytPlayer == null) canSendReadyEvent = true;
    ytPlayer = youTubePlayer;
    initListeners();

    if (canSendReadyEvent) {
      if (timeToLaodVideo == 0) {
        // Example: initYT at time 1000 and onReady at 3500 give a load time of 2500 ms; because
        // videoLoadTime is reset to 0, this is not measured again.
        timeToLaodVideo = (int) (System.currentTimeMillis() - videoLoadTime);
        videoLoadTime = 0;
        if (eventManager != null) eventManager.updateMediaLoadTime((int) timeToLaodVideo);
      }
      invokeEventFromOutside(1);
    } else {
      sendReplay = true;
    }
    loadMedia();
  }

  @Override
  public void onRecommendClick(RecommendVidData recommendVidData) {

    in.slike.player.v3.c_2.g(this, recommendVidData);
  }

  /**
   * Maps player states to event codes. A cued video is handled once per load, guarded by isLoaded.
   * PLAYING starts the per-second timer, and BUFFERING, PAUSED and ENDED stop it.
   */
  @Override
  public void onStateChange(@NotNull e_2 youTubePlayer, @NotNull kf.d_2 playerState) {

    Log.d("YT onStateChange ", "Video queued playerState :: " + playerState);

    if (playerState == kf.d_2.VIDEO_CUED) {

      if (!isLoaded) {
        invokeEventFromOutside(2);
        invokeEventFromOutside(42);
        isLoaded = true;

        // When autoplay is off, status 1301 is sent and play waits for a user action, which
        // PLAYING later answers with 1302.
        if (ytPlayer != null && autoplay) ytPlayer.play();
        else if (!autoplay) {
          clickRequired = true;
          KMMCommunication.sendMediaStatus(1301);
        }

        lastPlayerStatus = 4;
        invokeEventFromOutside(4);
      }

    } else if (playerState == kf.d_2.PLAYING) {

      KMMCommunication.setAdt("1");
      if (clickRequired) KMMCommunication.sendMediaStatus(1302);
      String searchTerm = config.getAdEligible("");
      // Sends the replay event before event 6, so listeners see the replay first.
      if (sendReplay) {
        invokeReplayEvent();
        lastPlayerStatus = 13;
        sendReplay = false;
      }
      invokeEventFromOutside(6);
      lastPlayerStatus = 6;
      // Resets autoplay, so a later cue plays again unless a pause in between clears it.
      autoplay = true;
      startTimer();
    } else if (playerState == kf.d_2.BUFFERING) {
      stopTimer();
      invokeEventFromOutside(8);
      lastPlayerStatus = 8;
    } else if (playerState == kf.d_2.PAUSED) {
      // A pause not caused by stop turns autoplay off, so a later cue waits for a click.
      if (!onPause) autoplay = false;
      stopTimer();
      invokeEventFromOutside(7);
      lastPlayerStatus = 7;
    } else if (playerState == kf.d_2.ENDED) {

      stopTimer();
      lastPlayerStatus = 12;
      // The end of a video sends events 14, 12 and 15 in that order, while the status stays 12.
      invokeEventFromOutside(14);
      invokeEventFromOutside(12);
      invokeEventFromOutside(15);
    }
  }

  @Override
  public void onVideoDuration(@NotNull e_2 youTubePlayer, float v) {

    vidDuration = (long) (v * 1000);
  }

  @Override
  public void onVideoId(@NotNull e_2 youTubePlayer, @NotNull String s) {

    // nothing to do
  }

  @Override
  public void onVideoLoadedFraction(@NotNull e_2 youTubePlayer, float v) {

    // nothing to do
  }

  @Override
  public void onYouTubePlayerEnterFullScreen() {

    isFullscreen = true;
    invokeEventFromOutside(18);
  }

  @Override
  public void onYouTubePlayerExitFullScreen() {

    isFullscreen = false;
    invokeEventFromOutside(19);
  }

  @Override
  public void pause() {

    // Event 7 goes out right away, separate from the event 7 that the PAUSED callback sends.
    playPauseInt(false);
    invokeEventFromOutside(7);
  }

  @Override
  public void play() {

    playPauseInt(true);
    invokeEventFromOutside(6);
  }

  @Override
  public void playMedia(MediaConfig[] mediaConfigs, RenderingObjects renderingObjects, Pair pair, IMediaStatus iMediaStatus) {

    in.slike.player.v3.d_2.h(this, mediaConfigs, renderingObjects, pair, iMediaStatus);
  }

  @Override
  public void playSimulive(MediaConfig mediaConfig) {

    in.slike.player.v3.c_2.h(this, mediaConfig);
  }

  @Override
  public void previous() {
    in.slike.player.v3.d_2.i(this);
  }

  @Override
  public void removeListener(IMediaStatus iMediaStatus) {

    if (eventManager != null) eventManager.removeListener(iMediaStatus);
  }

  @Override
  public void restart() {

    if (ytPlayer != null) {
      // Clearing isLoaded lets the next cued state send the load events and apply autoplay again.
      isLoaded = false;
      ytPlayer.a(0);
      ytPlayer.play();
    }
  }

  @Override
  public void retry() {
    // Ignored while a previous load is within its 500 ms guard.
    loadMedia();
  }

  @Override
  public void rewind() {

    if (ytPlayer == null || nCurrentTime <= 0) return;
    // Example: at 12000 ms with a rewind setting of 10, a() gets 2.0.
    ytPlayer.a(((float) nCurrentTime) / 1000f - ConfigLoader.get().getPlayerConfig().getRewind());
  }

  @Override
  public void seekTo(long l) {

    if (ytPlayer != null) {
      // The value is converted from milliseconds to seconds first, as in fastForward and rewind.
      ytPlayer.a(((float) l) / 1000f);
      invokeEventFromOutside(11);
      lastPlayerStatus = 11;
    }
  }

  @Override
  public void seekToEdge() {
  }

  @Override
  public boolean setBitrate(String s) {
    return in.slike.player.v3.d_2.j(this, s);
  }

  @Override
  public void setRecommendData(ArrayList arrayList) {

    in.slike.player.v3.c_2.j(this, arrayList);
  }

  @Override
  public void setRenderingObject(RenderingObjects renderingObjects) {

    in.slike.player.v3.c_2.k(this, renderingObjects);
  }

  @Override
  public boolean setSpeed(String s) {
    return in.slike.player.v3.d_2.k(this, s);
  }

  @Override
  public void setVolume(int vol) {
    // The system volume changes even before a player exists; the player volume follows only after
    // onReady.
    CoreUtilsBase.updateVolume(audioManager, vol);
    if (ytPlayer != null) ytPlayer.setVolume(vol);
  }

  @Override
  public void share() {
    invokeEventFromOutside(21);
  }

  @Override
  public void showFullscreen() {

    if (ytPlayerView == null) return;
    // Flips the local flag and then picks e() or f(). The flag is also set by the fullscreen
    // callbacks, so both paths stay in step.
    isFullscreen = !isFullscreen;
    if (isFullscreen) ytPlayerView.e();
    else ytPlayerView.f();
  }

  @Override
  public void stop() {

    if (ytPlayerView != null) {
      if (ytPlayerView.g()) ytPlayerView.f();
    }
    lastPlayerStatus = 16;
    invokeEventFromOutside(16);

    lastPlayerStatus = 17;
    invokeEventFromOutside(17);

    onPause = true;

    stopTimer();
    invokeEventFromOutside(7);

    playPauseInt(false);

    // With clip end reset to 0, a running clip poll stops at its next tick once the position is
    // above 0.
    ConfigLoader.get().getPlayerConfig().setClipstart(0);
    ConfigLoader.get().getPlayerConfig().setClipend(0);

    clearPlayer();
  }

  @Override
  public boolean switchToLive() {
    return in.slike.player.v3.c_2.l(this);
  }

  @Override
  public boolean switchToSecondary() {
    return in.slike.player.v3.c_2.m(this);
  }

  @Override
  public void updateChapterPlayback(String s) {
    in.slike.player.v3.c_2.n(this, s);
  }

  /**
   * Stores the config, recreates the event manager if stop cleared it, and registers the listener.
   * Without a player the load is left to onReady, which calls loadMedia.
   */
  @Override
  public void playMedia(MediaConfig mediaConfig, RenderingObjects renderingObjects, Pair<Integer, Long> pair, IMediaStatus iMediaStatus) {


    config = mediaConfig;

    if (eventManager == null) {
      eventManager = new EventManager(this);
      eventManager.enableTimer(false);
    }

    eventManager.addListener(iMediaStatus);
    if (ytPlayer == null) return;

    loadMedia();
  }
}
