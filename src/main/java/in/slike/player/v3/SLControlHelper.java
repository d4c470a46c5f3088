/*
 * Entry points for driving an SLControl through its lifecycle and display states: initialization
 * with a media config, player and listener, then start, pause, stop, release, lock, show or hide.
 * As written, each void method performs no action and isControlReady reports false for any
 * control. Callers therefore get no effect from these calls and must treat a control as never
 * ready.
 */
package in.slike.player.v3;

import in.slike.player.v3core.configs.MediaConfig;

public final class SLControlHelper {

  public static void initControl(
      SLControl control, MediaConfig mediaConfig, SLPlayer slPlayer, SLControlListener listener) {}

  public static void startControl(SLControl control) {}

  public static void pauseControl(SLControl control) {}

  public static void stopControl(SLControl control) {}

  public static void releaseControl(SLControl control) {}

  public static void clearControl(SLControl control) {}

  public static boolean isControlReady(SLControl control) {
    return false;
  }

  public static void setControlActive(SLControl control, boolean active) {}

  public static void setControlEnabled(SLControl control, boolean enabled) {}

  public static void setControlFullscreen(SLControl control, boolean fullscreen) {}

  public static void setControlMuted(SLControl control, boolean muted) {}

  public static void lockControl(SLControl control) {}

  public static void unlockControl(SLControl control) {}

  public static void showControl(SLControl control) {}

  public static void hideControl(SLControl control) {}

  public static void prepareControl(SLControl control) {}
}
