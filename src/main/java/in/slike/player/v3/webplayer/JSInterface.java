/*
 * Callbacks the player implements for events of the web player page. JSReceiver forwards each page
 * call to the same-named method here, passing state, progress and error as strings.
 */
package in.slike.player.v3.webplayer;

/** Events that the web player page reports, each as the page names it. */
public interface JSInterface {
    void getVideoState(String state);

    void videoProgress(String progress);

    void videoComplete();

    void videoStarted();

    void videoEnded();

    void videoError(String error);

    void videoPaused();

    void videoPrev();

    void videoNext();

    void videoSeeking();

    void videoSeeked();

    void videoMuted();

    void videoFullScreen();

    void videoWaiting();

    void videoStalled();

    void videoResumed();
}
