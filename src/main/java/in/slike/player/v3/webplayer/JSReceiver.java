/*
 * Bridge object that a WebView exposes to page script. Each annotated method can be called from
 * the page under its own name and forwards its arguments unchanged to the JSInterface given at
 * construction. It does no parsing, checking or thread switching. The target therefore receives
 * calls on the thread WebView uses for bridge calls, not on the UI thread.
 */
package in.slike.player.v3.webplayer;

import android.webkit.JavascriptInterface;

/** The page's bridge object ("JSReceiver"): hands each call of the page to the player. */
public class JSReceiver {
    /**
     * Set once and never null-checked, so every page call depends on a target having been passed
     * in.
     */
    private final JSInterface target;

    public JSReceiver(JSInterface target) {
        this.target = target;
    }

    /**
     * The annotation makes a method reachable from the page; a public method without it cannot be
     * called from script.
     */
    @JavascriptInterface
    public void getVideoState(String state) {
        target.getVideoState(state);
    }

    @JavascriptInterface
    public void videoProgress(String progress) {
        target.videoProgress(progress);
    }

    @JavascriptInterface
    public void videoComplete() {
        target.videoComplete();
    }

    @JavascriptInterface
    public void videoStarted() {
        target.videoStarted();
    }

    @JavascriptInterface
    public void videoEnded() {
        target.videoEnded();
    }

    @JavascriptInterface
    public void videoError(String error) {
        target.videoError(error);
    }

    @JavascriptInterface
    public void videoPaused() {
        target.videoPaused();
    }

    @JavascriptInterface
    public void videoPrev() {
        target.videoPrev();
    }

    @JavascriptInterface
    public void videoNext() {
        target.videoNext();
    }

    @JavascriptInterface
    public void videoSeeking() {
        target.videoSeeking();
    }

    @JavascriptInterface
    public void videoSeeked() {
        target.videoSeeked();
    }

    @JavascriptInterface
    public void videoMuted() {
        target.videoMuted();
    }

    @JavascriptInterface
    public void videoFullScreen() {
        target.videoFullScreen();
    }

    @JavascriptInterface
    public void videoWaiting() {
        target.videoWaiting();
    }

    @JavascriptInterface
    public void videoStalled() {
        target.videoStalled();
    }

    @JavascriptInterface
    public void videoResumed() {
        target.videoResumed();
    }
}
