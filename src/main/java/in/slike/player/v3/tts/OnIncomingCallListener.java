/*
 * Callbacks for the three phone call states: idle, ringing and call in progress.
 */
package in.slike.player.v3.tts;

/** Phone call states that pause and resume reading aloud. */
public interface OnIncomingCallListener {
    void stateIdle();

    void stateRinging();

    void stateCallInProgress();
}
