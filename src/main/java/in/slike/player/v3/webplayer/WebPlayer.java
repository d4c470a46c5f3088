/*
 * Hosts a web video player in a WebView inside a fragment and adapts it to the SLPlayer interface.
 * playMedia stores the config and looks up the stream; onCreateView and onViewCreated then build
 * the WebView, configure it and load the player page. Control calls such as play, pause, seek and
 * setVolume are sent to the page as javascript: URLs. The page calls back through the JSInterface
 * methods, exposed to its script as JSReceiver, and its state and progress messages replace
 * playerData, which position, duration, fast-forward and rewind read. Listener and status calls go
 * to an EventManager created with the view, and many other SLPlayer methods forward to
 * SLPlayerHelper or SLPlayerBaseHelper.
 */
package in.slike.player.v3.webplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPlayer extends Fragment implements SLPlayer, JSInterface {

    private static final String TAG = "WebPlayer";

    /**
     * Template passed to String.format in onViewCreated with the API key, stream id and skip-ad
     * flag as arguments; the formatted result is the page that gets loaded.
     */
    private static final String WEBURL = "https://player.example/sdk/stg/embed/embed.html?apikey=YOUR_API_KEY&videoid=1xntd7fo6u&env=stg&nobeacon=true&v=2.9.7&debug=true&skipad=false";

    /**
     * Null until onCreateView runs, which is why every control method checks it before sending a
     * script.
     */
    private WebView slWebPlayer;
    private Stream stream;
    private MediaConfig config;
    private ConfigResolver resolver;
    private EventManager eventManager = null;
    /**
     * Latest JSON message from the page, replaced whole by each state or progress callback; it
     * stays null until the first message arrives.
     */
    private JSONObject playerData;
    /**
     * Chooses which event showFullscreen raises; it starts false.
     */
    private boolean isFullscreen = false;

    public WebPlayer() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.slike_web_view, container, false);
        slWebPlayer = view.findViewById(R.id.slWebPlayer);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard keeps a single EventManager for this fragment instance even when its view is
        // created again.
        if (null == eventManager) {
            eventManager = new EventManager(this);
            eventManager.enableTimer(false);
        }

        resolver = ConfigResolver.get();
        slWebPlayer.setWebViewClient(webViewClient);
        // Settings, the JavaScript bridge and the client are applied before the load is posted, so
        // they are in place when the page starts.
        enableHTML5AppCache(slWebPlayer.getContext());

        // Requires that playMedia has already set stream; otherwise stream.getId() throws here.
        String WEBURL_t = String.format(WEBURL, ConfigLoader.get().getConfig().getApikey(), stream.getId(), ConfigLoader.get().getPlayerConfig().isSkipAd());
        loadWebURL(WEBURL_t);
    }

    /**
     * Enable HTML 5 Cache
     */
    private void enableHTML5AppCache(Context context) {
        if (slWebPlayer == null) {
            return;
        }
        //Enable DOM storage for HTML 5
        slWebPlayer.getSettings().setDomStorageEnabled(true);

        //Set the app cache size and path for HTML5
        slWebPlayer.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

        String dbPath = context.getFilesDir().getPath() + context.getPackageName() + "/cache";
        slWebPlayer.getSettings().setAppCachePath(dbPath);

        //Enable cache database for HTML5
        slWebPlayer.getSettings().setAllowFileAccess(true);
        slWebPlayer.getSettings().setAppCacheEnabled(true);
        slWebPlayer.setWebViewClient(webViewClient);
        slWebPlayer.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        slWebPlayer.setWebChromeClient(new WebChromeClient());
        slWebPlayer.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they have expired and goes to
        // the network only for resources missing from the cache.
        slWebPlayer.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The page's script reaches the JSInterface callbacks of this fragment through the global
        // name JSReceiver. This only works because JavaScript is enabled just above.
        slWebPlayer.addJavascriptInterface(new JSReceiver(this), "JSReceiver");
        // Hardware layers are used from KitKat on and software layers below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            slWebPlayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            slWebPlayer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        slWebPlayer.setLongClickable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWebContentsDebuggingEnabled is static, so this turns off remote debugging for
            // every WebView in the process, not just this one.
            WebView.setWebContentsDebuggingEnabled(false);
        }
    }

    /**
     * Created when the fragment is constructed, so it exists before onViewCreated installs it.
     * Each override only defers to the default WebViewClient behaviour.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    private void loadWebURL(String WEBURL_t) {
        if (slWebPlayer != null) {
            // Posting queues the load on the view's message queue, so it runs on the UI thread
            // after the current work finishes. Any exception is printed and the page simply stays
            // unloaded.
            slWebPlayer.post(() -> {
                try {
                    slWebPlayer.loadUrl(WEBURL_t);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void getVideoState(String state) {
        try {
            // A string that fails to parse leaves the previous playerData in place.
            playerData = new JSONObject(state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void videoProgress(String progress) {
        try {
            // Progress messages overwrite the same field as state messages, so whichever arrived
            // last is what getPosition and getDuration read.
            playerData = new JSONObject(progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the following page-event callbacks through videoResumed have empty bodies, so those
     * reports from the page change nothing here.
     */
    @Override
    public void videoComplete() {
    }

    @Override
    public void videoStarted() {
    }

    @Override
    public void videoEnded() {
    }

    @Override
    public void videoError(String error) {
    }

    @Override
    public void videoPaused() {
    }

    @Override
    public void videoPrev() {
    }

    @Override
    public void videoNext() {
    }

    @Override
    public void videoSeeking() {
    }

    @Override
    public void videoSeeked() {
    }

    @Override
    public void videoMuted() {
    }

    @Override
    public void videoFullScreen() {
    }

    @Override
    public void videoWaiting() {
    }

    @Override
    public void videoStalled() {
    }

    @Override
    public void videoResumed() {
    }

    private void invokeErrorFromOutside(SAException exception) {
        if (null != eventManager) {
            eventManager.invokeErrorFromOutside(config, exception);
        }
    }

    private void invokeEventFromOutside(int event) {
        // Does nothing until onViewCreated has created the event manager.
        if (null != eventManager) {
            eventManager.invokeEventFromOutside(event);
        }
    }

    @Override
    public boolean addListener(IMediaStatus status) {
        // Before the view is created there is no manager, so the listener is not registered and
        // false is returned.
        if (null != eventManager) {
            return eventManager.addListener(status, "");
        }
        return false;
    }

    @Override
    public void removeListener(IMediaStatus status) {
        if (null != eventManager) {
            eventManager.removeListener(status);
        }
    }

    @Override
    public Status getLastStatus() {
        // Returns null until onViewCreated has run.
        if (null == eventManager) {
            return null;
        }
        return eventManager.getLastStatus();
    }

    @Override
    public void playMedia(MediaConfig config, RenderingObjects render, Pair<Integer, Long> playback, IMediaStatus statusHook) {
        this.config = config;
        // Only records the config and its stream; playback starts when the view loads the page, so
        // this must precede onViewCreated.
        stream = ConfigLoader.get().getStream(config.getId());
    }

    @Override
    public long getBufferedPosition() {
        // Always reports 0 buffered.
        return 0;
    }

    @Override
    public void onMediaCompleted(IGenericListener genericListener) {
        SLPlayerBaseHelper.notifyListenerLoaded(this,genericListener);
    }

    @Override
    public void updateChapterPlayback(String chapter) {
        SLPlayerHelper.setPlayerUrl(this,chapter);
    }

    @Override
    public void playMedia(MediaConfig[] playlist, RenderingObjects render, Pair playback, IMediaStatus statusHook) {
        SLPlayerBaseHelper.configurePlayer(this,playlist,render,playback,statusHook);
    }

    @Override
    public long getPosition() {
        try {
            // Reads currentTime from the last page message. It returns 0 when no message has
            // arrived or the key is missing, since the JSONException is caught; getLong truncates
            // a fractional value, so 12.8 becomes 12.
            if (playerData!= null)
            return playerData.getLong("currentTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        try {
            // Same lookup as getPosition but for the duration key, again with 0 as the fallback.
            if (playerData!= null)
            return playerData.getLong("duration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void previous() {
        SLPlayerBaseHelper.releasePlayerBase(this);
    }

    @Override
    public int getPlayerType() {
        // Fixed player-type code reported to callers.
        return 12;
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
    public boolean hasNext() {
        return SLPlayerBaseHelper.isPlayerLive(this);
    }

    @Override
    public boolean hasPrevious() {
        return SLPlayerBaseHelper.isPlayerSeekable(this);
    }

    @Override
    public void close() {
    }

    @Override
    public void playSimulive(MediaConfig mConfig) {
        SLPlayerHelper.loadPlayerConfig(this, mConfig);
    }

    @Override
    public String[] getAvailableBitrates() {
        return SLPlayerBaseHelper.getAvailableQualities(this);
    }

    @Override
    public void setRenderingObject(RenderingObjects render) {
        SLPlayerHelper.attachRenderingObjects(this,render);
    }

    @Override
    public boolean setSpeed(String speed) {
        return SLPlayerBaseHelper.isCodecSupported(this,speed);
    }

    @Override
    public String getSpeed() {
        return SLPlayerBaseHelper.getPlayerVersion(this);
    }

    @Override
    public void restart() {
        // seek(0) moves the page's player to the start without reloading the page.
        if (slWebPlayer != null)
            slWebPlayer.loadUrl("javascript:seek(0)");
    }

    @Override
    public void fastForward() {
        int forward = ConfigLoader.get().getPlayerConfig().getForward();
        // Converts the configured milliseconds to whole seconds: a 10000 setting gives 10, so at
        // currentTime 42 the page receives seek(52). A setting below 1000 becomes 0, and the check
        // below then skips the seek.
        forward = forward / 1000;
        if (slWebPlayer != null && playerData != null && forward > 0) {
            try {
                slWebPlayer.loadUrl("javascript:seek(" + (playerData.getLong("currentTime") + forward) + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void rewind() {
        int rewind = ConfigLoader.get().getPlayerConfig().getRewind();
        // Same conversion as fastForward: with a 10000 setting and currentTime 42, the page
        // receives seek(32).
        rewind = rewind / 1000;
        if (slWebPlayer != null && playerData != null && rewind > 0) {
            try {
                slWebPlayer.loadUrl("javascript:seek(" + (playerData.getLong("currentTime") - rewind) + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void play() {
        // Each of these commands runs the named function in the loaded page through loadUrl;
        // nothing is sent before the WebView exists.
        if (slWebPlayer != null)
            slWebPlayer.loadUrl("javascript:play()");
    }

    @Override
    public void pause() {
        if (slWebPlayer != null)
            slWebPlayer.loadUrl("javascript:pause()");
    }

    @Override
    public void retry() {
        // Calls the page's restore() function.
        if (slWebPlayer != null)
            slWebPlayer.loadUrl("javascript:restore()");
    }

    @Override
    public void stop() {
        // Calls the page's destroy() function. The WebView and its page stay loaded.
        if (slWebPlayer != null)
            slWebPlayer.loadUrl("javascript:destroy()");
    }

    @Override
    public void setVolume(int volume) {
        // The integer is written into the script unchanged.
        if (slWebPlayer != null)
            slWebPlayer.loadUrl("javascript:setVolume(" + volume + ")");
    }

    @Override
    public int getVolume() {
        // Reports the device's music-stream volume rather than the page's volume, and returns 0
        // when the fragment is not attached to an activity.
        if (getActivity() == null) {
            return 0;
        }
        try {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Percent of the stream maximum, truncated: 7 of 15 gives 700 / 15 = 46.67,
                // returned as 46.
                float percent = 100f * currentVolume / maxVolume;
                return (int) percent;
            }
        } catch (Exception ignored) {

        }
        return 0;
    }

    @Override
    public void share() {
    }

    @Override
    public void showFullscreen() {
        // Raises event 18 when isFullscreen is set and event 19 otherwise. Both go through the
        // event manager, so nothing is raised before the view exists.
        if (isFullscreen) {
            invokeEventFromOutside(18);
        } else {
            invokeEventFromOutside(19);
        }
    }

    @Override
    public void seekTo(long time) {
        // time is inserted as given, with no conversion, unlike fastForward and rewind, which turn
        // milliseconds into seconds first.
        if (slWebPlayer != null)
            slWebPlayer.loadUrl("javascript:seek(" + time + ")");
    }

    @Override
    public MediaConfig getCurrent() {
        // The config stored by the single-item playMedia; null before it is called.
        return config;
    }

    @Override
    public void next() {
        SLPlayerBaseHelper.resetPlayerBase(this);
    }

    @Override
    public boolean setBitrate(String bitrate) {
        return SLPlayerBaseHelper.isQualitySupported(this,bitrate);
    }

    @Override
    public String getCurrentBitrate() {
        return SLPlayerBaseHelper.getQualityMode(this);
    }

    @Override
    public void seekToEdge() {
        SLPlayerHelper.releasePlayer(this);
    }

    @Override
    public void mute(boolean mute) {
        SLPlayerHelper.setPlayerAutoplay(this,mute);
    }

    @Override
    public boolean isMuted() {
        return SLPlayerHelper.isPlayerReady(this);
    }

    @Override
    public int getState() {
        // Always returns the same constant, whatever the page reports.
        return -10;
    }

    @Override
    public Object getPlayer() {
        // Exposes the WebView itself, or null before onCreateView.
        return slWebPlayer;
    }

}
