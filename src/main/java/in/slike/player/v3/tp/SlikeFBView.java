/*
 * Hosts a web-based video player inside a fragment and exposes it through the SLPlayer interface.
 * Once the view exists, initFB finds the SlikeFBWebView, installs the web and chrome clients,
 * reads the system audio state and calls loadMedia. loadMedia initializes the web view with either
 * the config's TPID or a stream URL looked up by config id. Callbacks from the web view and
 * page-load events are turned into integer events on the shared EventManager, and the latest code
 * is kept in lastPlayerStatus for getState. Play and pause requests are ignored until
 * onPageFinished sets isPageLoaded, and autoplay remembers the wanted play state across lifecycle
 * callbacks.
 */
package in.slike.player.v3.tp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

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

public class SlikeFBView extends Fragment implements SlikeFBWebView.FacebookListener, SLPlayer {
    private final String TAG = "FBPlayer";
    private SlikeFBWebView playerView;
    private View view;
    private MediaConfig config = null;
    /**
     * Last event code sent through the event manager, returned by getState; it stays 0 until the
     * first event is sent.
     */
    private int lastPlayerStatus;
    private boolean isMediaLoading = false;
    private long duration = 0;
    private long position = 0;
    private int volume = 100;
    /**
     * Start time in milliseconds of the current load; onPageFinished turns it into timeToLaodVideo
     * and then sets it back to 0.
     */
    private long videoLoadTime = 0;
    /**
     * Measured page load time; while it is 0, onPageFinished still measures, so the time is taken
     * once per load. isPlaying resets it to 0 when the web view is gone.
     */
    private long timeToLaodVideo = 0;
    private MyChromeClient myChromeClient;
    private EventManager eventManager = null;
    /**
     * Wanted play state: loadMedia clears it, a successful play sets it and a successful pause
     * clears it, and onStart and onLoaded replay it.
     */
    private boolean autoplay = true;
    private Handler handler;
    private AudioManager audioManager;
    /**
     * Set by onPageFinished; until then playPauseInt does nothing.
     */
    private boolean isPageLoaded = false;
    private SettingsContentObserver settingsContentObserver = null;
    /**
     * isMute holds the value of the last mute call that reached the web view; playing is set at
     * the first start callback and is not reset anywhere in this class.
     */
    private boolean isMute = false, playing = false;


    public SlikeFBView() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept because initFB looks up the web view in it after
        // onViewCreated.
        view = inflater.inflate(R.layout.slk_fb_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs here rather than in onCreateView, so the view field is already set when
        // initFB searches it.
        initFB();
    }

    /**
     * Pauses while the web view is still referenced, then drops it; listeners are cleared before
     * the event manager is released, so no later event reaches them.
     */
    private void clearPlayer() {
        if (playerView != null)
            pause();

        playerView = null;

        if (eventManager != null)
            eventManager.clearListeners();
        eventManager = null;
    }

    @Override
    public void onDestroyView() {
        // Pending delayed tasks, such as the delayed mute posted in onStartPlaying, are dropped so
        // they do not run after the player is cleared.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        // The closing event is sent before clearPlayer discards the event manager; after that,
        // invokeEventFromOutside does nothing.
        invokeEventFromOutside(17);
        lastPlayerStatus = 17;
        stop(); // unregisters the settings observer
        clearPlayer();
        super.onDestroyView();
    }

    /**
     * Creates the main-thread handler lazily on first use; onDestroyView only clears it if it was
     * created.
     */
    private Handler getHandler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());

        return handler;
    }

    private void initFB() {
        // The event manager is built once; playMedia may already have created it if it ran before
        // the view existed.
        if (eventManager == null) {
            eventManager = new EventManager(this);
            eventManager.enableTimer(false);
        }

        // Start of the load-time measurement that onPageFinished completes.
        videoLoadTime = System.currentTimeMillis();

        playerView = view.findViewById(R.id.fb_player_web_view);
        if (playerView != null) {
            // The web view itself never autoplays; playback starts from onLoaded through
            // playPauseInt once the page is ready.
            playerView.setAutoPlay(false);
            playerView.setShowCaptions(false);
            playerView.setShowText(false);
            playerView.setWebViewClient(new myWebViewClient());
        }

        myChromeClient = new MyChromeClient();
        playerView.setWebChromeClient(myChromeClient);
        initListeners();

        // loadMedia does nothing further while no config has been given; playMedia calls it again
        // once a config is set.
        loadMedia();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        try {
            if (audioManager == null) {
                // Runs only while audioManager is unset. If the fragment is not attached,
                // requireNonNull throws, and the catch below then skips all audio setup and the
                // observer registration.
                audioManager = (AudioManager) Objects.requireNonNull(getActivity()).getSystemService(Context.AUDIO_SERVICE);
                // On API 23 and above, a muted system music stream forces mute. Otherwise the
                // config's mute flag decides between applying the configured volume and muting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                        if (!ConfigLoader.get().getPlayerConfig().isMute) {
                            CoreUtilsBase.updateVolume(audioManager, ConfigResolver.get().getVolume());
                            setVolume(ConfigResolver.get().getVolume());
                        } else
                            mute(true);
                    } else
                        mute(true);
                } else {
                    if (!ConfigLoader.get().getPlayerConfig().isMute) {
                        CoreUtilsBase.updateVolume(audioManager, ConfigResolver.get().getVolume());
                        setVolume(ConfigResolver.get().getVolume());
                    } else
                        mute(true);
                }

                // This observer is unregistered in stop(), which onDestroyView also calls.
                settingsContentObserver = new SettingsContentObserver(getActivity(), new Handler());
                // Registered on the application context for all system settings URIs, including
                // descendants.
                getActivity().getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, settingsContentObserver);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports the web view's activated state as the playing state. Without a web view it also
     * restarts the load-time measurement, so the next onPageFinished measures again.
     */
    private boolean isPlaying() {
        try {
            if (playerView != null) {
                return playerView.isActivated();
            } else {
                timeToLaodVideo = 0;
                videoLoadTime = System.currentTimeMillis();
            }
        } catch (IllegalStateException ignored) {
        }

        return false;
    }

    private void invokeEventFromOutside(int eventType) {
        if (eventManager != null)
            eventManager.invokeEventFromOutside(eventType);
    }

    private void invokeErrorFromOutside(SAException e) {
        if (eventManager != null)
            eventManager.invokeErrorFromOutside(config, e);
    }

    /**
     * Picks the source. A non-empty TPID goes to the web view directly; otherwise the stream is
     * looked up by config id and its video unit's URL is used. A missing stream, unit or URL ends
     * silently, while an exception during lookup reports error 406. Being offline reports error
     * 409 before any of this.
     */
    private void loadMedia() {
        // Every load starts paused, so play must be requested again afterwards.
        autoplay = false;

        if (!CoreUtilsBase.isNetworkAvailable(getContext())) {
            invokeErrorFromOutside(new SAException(getContext().getString(R.string.slk_network_error), 409));
            return;
        }

        if (config != null) {
            invokeEventFromOutside(1);

            if (!TextUtils.isEmpty(config.getTPID())) {
                if (playerView != null) {
                    playerView.initialize(config.getTPID(), this);
                }
            } else {
                try {
                    Stream stream = ConfigLoader.get().getStream(config.getId());
                    if (stream == null)
                        return;

                    StreamUnit streamUnit = stream.getVideo(config);
                    if (streamUnit == null)
                        return;

                    if (!TextUtils.isEmpty(streamUnit.getURL())) {
                        if (playerView != null) {
                            playerView.initialize(streamUnit.getURL(), this);
                        }
                    }
                } catch (Exception e) {
                    invokeErrorFromOutside(new SAException("Error while playing FB video. Media not found", 406));
                }
            }
        }
    }

    /**
     * Ignored until the page has finished loading. The pause branch runs only when isPlay is
     * false.
     */
    private void playPauseInt(boolean isPlay) {
        if (!this.isPageLoaded)
            return;

        // The current state is checked first, so a play request on a playing view, or a pause on a
        // paused one, neither calls the web view nor changes autoplay.
        if (isPlay && playerView != null && !isPlaying()) {
            playerView.play();
            autoplay = true;
        }

        if (!isPlay && playerView != null && isPlaying()) {
            playerView.pause();
            autoplay = false;
        }
    }

    private void stopInt() {
        // When CoreUtilsBase.hasPIP returns true, no stop event is sent and lastPlayerStatus keeps
        // its value.
        if (CoreUtilsBase.hasPIP(getActivity()))
            return;

        invokeEventFromOutside(7);
        lastPlayerStatus = 7;
    }

    @Override
    public void onVolume(int percentage) {
        this.volume = percentage;
    }

    @Override
    public void onStart() {
        super.onStart();
        playPauseInt(autoplay);
    }

    @Override
    public void onPause() {
        super.onPause();
        // playPauseInt(false) clears autoplay, so the old value is restored to let onStart resume
        // playback only if it was wanted.
        boolean oldState = autoplay;
        playPauseInt(false);
        autoplay = oldState;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopInt();
    }

    @Override
    public void onStartPlaying() {
        invokeEventFromOutside(6);
        lastPlayerStatus = 6;
        playing = true;

        // When the local mute state differs from the config flag after playback starts, it is
        // applied again. Muting is delayed by 500 ms through the handler, while unmuting happens
        // at once.
        if (isMute != ConfigLoader.get().getPlayerConfig().isMute) {
            if (isMute) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playerView.mute();
                    }
                }, 500);
            } else
                playerView.unmute();
        }
    }

    @Override
    public void onPaused() {
        stopInt();
    }

    @Override
    public void onFinishBuffering() {
        // The buffer-end event is sent only after a positive duration has been reported.
        if (duration > 0) {
            invokeEventFromOutside(8);
            lastPlayerStatus = 8;
        }
    }

    @Override
    public void onDuration(long duration) {
        this.duration = duration;
        // The player config's volume is applied each time a duration arrives.
        setVolume(ConfigLoader.get().getPlayerConfig().getPlayerVolume());
    }

    @Override
    public void onPosition(long position) {
        this.position = position;
        invokeEventFromOutside(5);
        lastPlayerStatus = 5;
    }

    @Override
    public void onStartBuffer() {
        invokeEventFromOutside(8);
        lastPlayerStatus = 8;
    }

    @Override
    public void onFinishPlaying() {
        // Two events are sent for the end of playback, but only the first code is kept as the last
        // status.
        invokeEventFromOutside(12);
        invokeEventFromOutside(15);
        lastPlayerStatus = 12;
    }

    @Override
    public void onLoaded() {
        // Posted to the web view's message queue, so the volume and play state are applied on the
        // UI thread after this callback returns.
        playerView.post(() -> {
            playerView.setVolume(ConfigLoader.get().getPlayerConfig().getPlayerVolume());
            playPauseInt(autoplay);
        });
    }

    @Override
    public void onError(Exception e) {
        // The network check comes first, so an offline failure is reported as error 409 instead of
        // the generic error event.
        if (!CoreUtilsBase.isNetworkAvailable(getContext())) {
            invokeErrorFromOutside(new SAException(getContext().getString(R.string.slk_network_error), 409));
            return;
        }

        invokeEventFromOutside(9);
        lastPlayerStatus = 9;
    }


    /**
     * Measures the first page load and marks the page as ready. Each finished page sends two
     * events in a row, and the later one is left as the last status.
     */
    class myWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {

            if (timeToLaodVideo == 0) {//only for first time
                // Elapsed milliseconds since videoLoadTime: a load started at 1000 and finished at
                // 3500 gives 2500, which is passed to the event manager.
                timeToLaodVideo = (int) (System.currentTimeMillis() - videoLoadTime);
                videoLoadTime = 0;

                if (eventManager != null)
                    eventManager.updateMediaLoadTime((int) timeToLaodVideo);

                if (playerView != null)
                    playerView.setSize();
            }
            isPageLoaded = true;
            invokeEventFromOutside(2);
            lastPlayerStatus = 2;
            invokeEventFromOutside(4);
            lastPlayerStatus = 4;

            super.onPageFinished(view, url);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Handles fullscreen by attaching the page's custom view to the activity's decor view and
     * hiding the web view while it is shown.
     */
    class MyChromeClient extends WebChromeClient {
        private CustomViewCallback customViewCallback = null;
        private View customView = null;

        /**
         * Tells the page that the custom view was closed; does nothing when no callback is stored.
         */
        public void exitFullscreen() {
            if (customViewCallback != null)
                customViewCallback.onCustomViewHidden();
        }

        @Override
        public void onHideCustomView() {
            if (getActivity() == null)
                return;

            if (customView != null) {
                if (playerView != null)
                    playerView.setVisibility(View.VISIBLE);
                customView.setVisibility(View.GONE);
                FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();

                // The view is removed before the callback runs and the fields are cleared, so a
                // second hide call finds customView null and returns.
                decor.removeView(customView);
                exitFullscreen();
                invokeEventFromOutside(19);

                customView = null;
                customViewCallback = null;
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Without an activity there is no decor view to attach to, so the request is ignored.
            if (view == null || getActivity() == null)
                return;

            if (playerView != null)
                playerView.setVisibility(View.GONE);

            customView = view;
            customViewCallback = callback;

            FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
            decor.addView(customView);

            invokeEventFromOutside(18);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The orientation hint is dropped; the call delegates to the two-argument version.
            onShowCustomView(view, callback);
        }

    }


    @Override
    public void play() {
        this.playPauseInt(true);
    }

    @Override
    public void pause() {
        this.playPauseInt(false);
    }

    @Override
    public void stop() {
        // Only releases the settings observer; playback is not touched. The content resolver comes
        // from CoreUtilsBase, so the fragment's activity is not needed here.
        if (settingsContentObserver != null) {
            Context context = CoreUtilsBase.getLastContextUsingReflection();
            context.getContentResolver().unregisterContentObserver(settingsContentObserver);
            settingsContentObserver.clear();
            settingsContentObserver = null;
        }
    }

    @Override
    public void playMedia(MediaConfig mediaConfig, RenderingObjects renderingObjects, Pair<Integer, Long> playback, IMediaStatus listener) {
        // The config is stored first, because loadMedia reads the field rather than a parameter.
        config = mediaConfig;

        if (eventManager == null) {
            eventManager = new EventManager(this);
            eventManager.enableTimer(false);
            loadMedia();
        }

        // The listener is added before the network check, so it also receives the 409 error when
        // offline.
        eventManager.addListener(listener);

        // Before the view exists, only the config and listener are stored; initFB loads them
        // later.
        if (playerView == null)
            return;

        if (!CoreUtilsBase.isNetworkAvailable(getContext())) {
            invokeErrorFromOutside(new SAException(getContext().getString(R.string.slk_network_error), 409));
            return;
        }

        loadMedia();
    }

    @Override
    public int getPlayerType() {
        return 17;
    }

    @Override
    public boolean addListener(IMediaStatus listener) {
        if (eventManager != null)
            return eventManager.addListener(listener, "");

        return false;
    }

    @Override
    public void removeListener(IMediaStatus listener) {
        if (eventManager != null)
            eventManager.removeListener(listener);
    }

    @Override
    public boolean hasNext() {
        // There is no playlist: hasNext and hasPrevious always return false, and next and previous
        // do nothing.
        return false;
    }

    @Override
    public void next() {

    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public void previous() {

    }

    @Override
    public void share() {
        invokeEventFromOutside(21);
    }

    @Override
    public void rewind() {
        if (playerView != null)
            playerView.seek(-ConfigLoader.get().getPlayerConfig().getRewind());
    }

    @Override
    public void fastForward() {
        if (playerView != null)
            playerView.seek(ConfigLoader.get().getPlayerConfig().getForward());

    }

    @Override
    public void seekToEdge() {

    }

    @Override
    public void restart() {
        // The stored position is cleared here because reload does not change it.
        position = 0;
        if (playerView != null)
            playerView.reload();
    }

    @Override
    public void retry() {
        if (playerView != null)
            playerView.reload();
    }

    @Override
    public Object getPlayer() {
        return playerView;
    }

    @Override
    public void showFullscreen() {
        if (myChromeClient != null) {
            myChromeClient.exitFullscreen();
        }
    }

    @Override
    public void close() {
    }

    @Override
    public String[] getAvailableBitrates() {
        return SLPlayerBaseHelper.getAvailableQualities(this);
    }

    @Override
    public Status getLastStatus() {
        if (eventManager == null)
            return null;

        return eventManager.getLastStatus();
    }

    @Override
    public MediaConfig getCurrent() {
        return config;
    }

    @Override
    public String getCurrentBitrate() {
        return SLPlayerBaseHelper.getQualityMode(this);
    }

    @Override
    public boolean isMuted() {
        return isMute;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void mute(boolean mute) {
        // With no web view the call has no effect, and isMute is not updated either.
        if (playerView != null) {
            if (playing)
                ConfigLoader.get().getPlayerConfig().isMute = mute;
            else {
                ConfigLoader.get().getPlayerConfig().isMute = !mute;
            }

            this.isMute = mute;

            if (mute)
                playerView.mute();
            else
                playerView.unmute();

            // The event manager is informed after the web view, so listeners see the state already
            // applied.
            if (eventManager != null)
                eventManager.sendMute(mute);
        }
    }

    @Override
    public void onMuted(boolean bool) {

    }

    @Override
    public void onMediaCompleted(IGenericListener iGenericListener) {
        SLPlayerBaseHelper.notifyListenerLoaded(this, iGenericListener);
    }

    @Override
    public int getState() {
        return lastPlayerStatus;
    }

    @Override
    public void seekTo(long pos) {
        if (playerView != null)
            playerView.seek(pos);
    }

    @Override
    public void playMedia(MediaConfig[] mediaConfigs, RenderingObjects renderingObjects, Pair playback, IMediaStatus listener) {
        SLPlayerBaseHelper.configurePlayer(this, mediaConfigs, renderingObjects, playback, listener);
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public int getVolume() {
        // Reads the system volume through the audio manager rather than the web view, and returns
        // 0 when the fragment is detached.
        if (getActivity() == null)
            return 0;

        return CoreUtilsBase.getVolume(audioManager);
    }

    @Override
    public void setVolume(int volume) {
        // Sets both the system stream volume and the web view volume; the whole call is skipped
        // when the fragment is detached.
        if (getActivity() == null)
            return;

        CoreUtilsBase.updateVolume(audioManager, volume);

        if (playerView != null)
            playerView.setVolume(volume);
    }


    @Override
    public void setRenderingObject(RenderingObjects renderingObjects) {
        SLPlayerHelper.attachRenderingObjects(this, renderingObjects);
    }

    @Override
    public void updateChapterPlayback(String chapter) {

        SLPlayerHelper.setPlayerUrl(this, chapter);
    }

    @Override
    public boolean setBitrate(String bitrate) {
        return SLPlayerBaseHelper.isQualitySupported(this, bitrate);
    }

    @Override
    public boolean setSpeed(String speed) {
        return SLPlayerBaseHelper.isCodecSupported(this, speed);
    }

    @Override
    public String getSpeed() {
        return SLPlayerBaseHelper.getPlayerVersion(this);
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
    public long getBufferedPosition() {
        // The buffered position is not tracked, so 0 is returned.
        return  0;
    }

    @Override
    public void playSimulive(MediaConfig mediaConfig) {
        SLPlayerHelper.loadPlayerConfig(this, mediaConfig);
    }

}
