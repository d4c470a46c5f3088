/*
 * Answers whether a control listener is attached to an event type, can handle it or should be
 * notified of it; each method answers false for any listener and event.
 */
package in.slike.player.v3;

public final class SLControlListenerHelper {

  public static boolean isListenerAttached(SLControlListener listener, int eventType) {
    return false;
  }

  public static boolean canHandleListenerEvent(SLControlListener listener, int eventType) {
    return false;
  }

  public static boolean shouldNotifyListener(SLControlListener listener, int eventType) {
    return false;
  }
}
