/*
 * Plays one social-network video inside a WebView. initialize builds an HTML page that holds the
 * video plugin's element with the autoplay, captions and text flags, and loads it; the page script
 * then keeps the plugin's player as window.video. The control methods inject script that acts only
 * once window.video exists, so calls made before the plugin is ready do nothing. Player events
 * come back through the "FBBridge" object and are posted to the UI thread before they reach the
 * listener. The flag setters take effect only if they are called before initialize, because the
 * flags are read only when the page is built.
 */
package in.slike.player.v3.tp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Web view that plays a social-network video through its embedded video plugin: the page holds
 * the plugin, script calls drive it and the plugin's events come back to the listener.
 */
public class SlikeFBWebView extends WebView {
    /**
     * Starts the plugin, keeps its player as window.video and hands its events to the bridge; the
     * duration, position, volume and mute state go over each second in which they changed.
     */
    private static final String PLUGIN_SCRIPT = "<script>function send(e, v) { FBBridge.onEvent(e, String(v)); }"
            + "window.fbAsyncInit = function() { FB.init({xfbml: true, version: 'v18.0'});"
            + " FB.Event.subscribe('xfbml.ready', function(msg) { if (msg.type != 'video') return; window.video = msg.instance;"
            + " ['startedPlaying', 'paused', 'startedBuffering', 'finishedBuffering', 'finishedPlaying', 'error'].forEach(function(e) {"
            + " video.subscribe(e, function(v) { send(e, v); }); });"
            + " var last = {}; setInterval(function() { var now = {duration: video.getDuration(), position: video.getCurrentPosition(),"
            + " volume: video.getVolume(), muted: video.isMuted()};"
            + " for (var k in now) { var v = String(now[k]); if (v !== last[k]) send(k, last[k] = v); } }, 1000);"
            + " send('loaded', ''); }); };</script>"
            + "<script async defer src='https://connect.facebook.net/en_US/sdk.js'></script>";
    /**
     * Set by initialize and read on the UI thread inside the bridge's posted block; while it is
     * null, every event is dropped.
     */
    private FacebookListener listener;
    /**
     * All three default to true and are written into the page's data attributes only when
     * initialize runs, so a later change needs another initialize call.
     */
    private boolean autoPlay = true, showCaptions = true, showText = true;

    /** Events of the embedded video. */
    public interface FacebookListener {
        void onLoaded();

        void onStartPlaying();

        void onPaused();

        void onStartBuffer();

        void onFinishBuffering();

        void onFinishPlaying();

        void onDuration(long duration);

        void onPosition(long position);

        void onVolume(int percentage);

        void onMuted(boolean muted);

        void onError(Exception e);
    }

    public SlikeFBWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public SlikeFBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Lets the plugin's autoplay start playback without a user tap.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The name must match the object the page script calls in send, or no event ever reaches
        // the listener.
        addJavascriptInterface(new Bridge(), "FBBridge");
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setShowCaptions(boolean showCaptions) {
        this.showCaptions = showCaptions;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    /** Loads the plugin page for the video URL and reports its events to the listener. */
    public void initialize(String videoUrl, FacebookListener listener) {
        this.listener = listener;
        // htmlEncode escapes quotes, so the URL cannot close the single-quoted data-href
        // attribute; the booleans print as "true" or "false".
        String html = "<html><body style='margin:0'><div class='fb-video' data-href='" + TextUtils.htmlEncode(videoUrl)
                + "' data-autoplay='" + autoPlay + "' data-show-captions='" + showCaptions
                + "' data-show-text='" + showText + "'></div>" + PLUGIN_SCRIPT + "</body></html>";
        // The page is given the network's site as its base URL, so the plugin and its SDK load
        // under that origin instead of the blank origin of plain data.
        loadDataWithBaseURL("https://www.facebook.com", html, "text/html", "UTF-8", null);
    }

    private void call(String script) {
        // The window.video guard makes a call sent before the ready event a silent no-op; the null
        // callback discards the script's result.
        evaluateJavascript("if (window.video) video." + script + ";", null);
    }

    public void play() {
        call("play()");
    }

    public void pause() {
        call("pause()");
    }

    public void mute() {
        call("mute()");
    }

    public void unmute() {
        call("unmute()");
    }

    /** Seeks by the given seconds from the current position. */
    public void seek(long seconds) {
        // The target is computed inside the page: at position 40, seek(-10) becomes seek(30), so a
        // negative value seeks backwards.
        call("seek(video.getCurrentPosition() + " + seconds + ")");
    }

    public void setVolume(int percentage) {
        // Float division turns the percentage into the player's fraction: 50 becomes 0.5 and 100
        // becomes 1.0.
        call("setVolume(" + percentage / 100f + ")");
    }

    /** Fits the plugin to the view's width. */
    public void setSize() {
        // Only updates the plugin element's data-width to the current pixel width; before layout
        // getWidth() is 0.
        evaluateJavascript("document.querySelector('.fb-video').setAttribute('data-width', '" + getWidth() + "');", null);
    }

    private class Bridge {
        @JavascriptInterface
        public void onEvent(String event, String value) {
            // Methods marked JavascriptInterface are called off the UI thread, so handling is
            // posted to it; setActivated and the listener then run on the view's thread.
            post(() -> {
                if (listener == null) return;
                switch (event) {
                    case "loaded": listener.onLoaded(); break;
                    // The view's activated state mirrors playback: on when playing starts, off on
                    // pause or when playback finishes.
                    case "startedPlaying": setActivated(true); listener.onStartPlaying(); break;
                    case "paused": setActivated(false); listener.onPaused(); break;
                    case "startedBuffering": listener.onStartBuffer(); break;
                    case "finishedBuffering": listener.onFinishBuffering(); break;
                    case "finishedPlaying": setActivated(false); listener.onFinishPlaying(); break;
                    // Values arrive as strings made by String(v) in the page; fractional seconds
                    // are cut off, so "12.7" gives 12.
                    case "duration": listener.onDuration((long) Double.parseDouble(value)); break;
                    case "position": listener.onPosition((long) Double.parseDouble(value)); break;
                    // Turns the player's 0–1 volume string back into a percentage, so "0.5" gives
                    // 50.
                    case "volume": listener.onVolume((int) (Double.parseDouble(value) * 100)); break;
                    case "muted": listener.onMuted(Boolean.parseBoolean(value)); break;
                    // The page sends the error payload as a string, and it becomes the exception's
                    // message.
                    case "error": listener.onError(new Exception(value)); break;
                    default: break;
                }
            });
        }
    }
}
