/*
 * Static helpers for attaching rendering objects, loading a config, setting the URL or autoplay
 * flag and releasing an SLPlayer, plus state queries. The setters and release take no action, and
 * every state query returns false, so through these calls a player never reads as playing, paused
 * or ready.
 */
package in.slike.player.v3;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;

public final class SLPlayerHelper {

  public static void attachRenderingObjects(SLPlayer player, RenderingObjects roSnapshot) {}

  public static void loadPlayerConfig(SLPlayer player, MediaConfig mediaConfig) {}

  public static boolean isPlayerPlaying(SLPlayer player) {
    return false;
  }

  public static boolean isPlayerPaused(SLPlayer player) {
    return false;
  }

  public static boolean isPlayerReady(SLPlayer player) {
    return false;
  }

  public static void releasePlayer(SLPlayer player) {}

  public static void setPlayerUrl(SLPlayer player, String url) {}

  public static void setPlayerAutoplay(SLPlayer player, boolean autoplay) {}
}
