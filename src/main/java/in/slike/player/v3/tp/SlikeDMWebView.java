/*
 * Embeds a web video player. load builds the embed URL for a video id with extra parameters,
 * command turns each control call into a player.api script call, and the Bridge receives events
 * from the page. The page pushes duration and position through the bridge, where they are cached
 * for the getters, and each event is then posted to the listener on the UI thread. The mute flag
 * only tracks the last mute or unmute call. release drops the listener and blanks the page.
 */
package in.slike.player.v3.tp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Map;

/**
 * Web view that plays a video-site embed: it loads the embed page for a video id, drives the
 * page's player with script calls and hands the page's events back through the listener.
 */
public class SlikeDMWebView extends WebView {
    private static final String EMBED_URL = "https://www.dailymotion.com/embed/video/";
    private EventListener listener;
    private boolean muted;
    private double duration;
    private long position;

    /** An event of the embedded player, with its values. */
    public interface EventListener {
        void onEvent(String event, Map<String, String> data);
    }

    public SlikeDMWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public SlikeDMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The embed page runs script and must start playback without a tap.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The page calls triggerEvent on the object it finds under this name.
        addJavascriptInterface(new Bridge(), "dmpNativeBridge");
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void load(String videoId, Map<String, Object> params, Map<String, String> headers) {
        // Parameters are appended unencoded as key=value in the map's iteration order, so params
        // {autoplay=1, mute=true} give ?api=nativeBridge&autoplay=1&mute=true.
        StringBuilder url = new StringBuilder(EMBED_URL).append(videoId).append("?api=nativeBridge");
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) url.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        // Headers, when given, are sent with the page request.
        if (headers != null) loadUrl(url.toString(), headers);
        else loadUrl(url.toString());
    }

    private void command(String name, Object... args) {
        StringBuilder js = new StringBuilder("javascript:player.api('").append(name).append('\'');
        // Strings are wrapped in single quotes as they are, and other values use their string
        // form, so command("seek", 52.0) builds player.api('seek',52.0).
        for (Object a : args) js.append(',').append(a instanceof String ? "'" + a + "'" : a);
        // The javascript: prefix is stripped because evaluateJavascript takes the bare script.
        evaluateJavascript(js.append(")").toString().substring("javascript:".length()), null);
    }

    public void play() {
        command("play");
    }

    public void pause() {
        command("pause");
    }

    public void setPlayWhenReady(boolean play) {
        if (play) play();
        else pause();
    }

    /** Seeks by the given seconds from the current position. */
    public void seek(long seconds) {
        // Position is in milliseconds and the page wants seconds, so at 42000 ms seek(10) sends
        // 52.0.
        command("seek", position / 1000.0 + seconds);
    }

    public void mute() {
        muted = true;
        command("mute", true);
    }

    public void unmute() {
        muted = false;
        command("mute", false);
    }

    public boolean isMuted() {
        return muted;
    }

    public void setVolume(float volume) {
        command("volume", volume);
    }

    public void setFullscreenButton(boolean fullscreen) {
        command("notifyFullscreenChanged", fullscreen);
    }

    /** Duration in seconds, as the page last reported it. */
    public double getDuration() {
        return duration;
    }

    /** Position in milliseconds, as the page last reported it. */
    public long getPosition() {
        return position;
    }

    public void release() {
        listener = null;
        // Loading a blank page stops the embedded player.
        loadUrl("about:blank");
    }

    private class Bridge {
        @JavascriptInterface
        public void triggerEvent(String event, String value) {
            Map<String, String> data = new java.util.HashMap<>();
            if (value != null) data.put("value", value);
            try {
                // A null or non-numeric value makes parseDouble throw. The cached value is then
                // left unchanged, and the event still goes out.
                if ("durationchange".equals(event)) duration = Double.parseDouble(value);
                // timeupdate arrives in seconds, so "12.345" is stored as 12345 ms.
                if ("timeupdate".equals(event)) position = (long) (Double.parseDouble(value) * 1000);
            } catch (Exception ignored) {
            }
            // Posting moves the listener call onto the UI thread. The listener is read there,
            // after release may already have cleared it.
            post(() -> {
                if (listener != null) listener.onEvent(event, data);
            });
        }
    }
}
