/*
 * Static helpers for configuring, releasing, resetting and querying an SLPlayerBase. The
 * configure, release and reset methods take no action, and the queries return constants that do
 * not depend on the player. As a result, codec and quality checks always fail and the quality mode
 * always reads as AUTO.
 */
package in.slike.player.v3;

import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;

public final class SLPlayerBaseHelper {

  public static void configurePlayer(
      SLPlayerBase player,
      MediaConfig[] mediaConfig,
      RenderingObjects roSnapshot,
      Pair userConfigPair,
      IMediaStatus userEvents) {}

  public static void releasePlayerBase(SLPlayerBase player) {}

  public static void resetPlayerBase(SLPlayerBase player) {}

  public static String getPlayerVersion(SLPlayerBase player) {
    return "1.0";
  }

  public static boolean isCodecSupported(SLPlayerBase player, String codec) {
    return false;
  }

  public static boolean isQualitySupported(SLPlayerBase player, String quality) {
    return false;
  }

  public static String getQualityMode(SLPlayerBase player) {
    return "AUTO";
  }

  /**
   * Returns a new empty array rather than null, so callers can loop over the result without a null
   * check.
   */
  public static String[] getAvailableQualities(SLPlayerBase player) {
    return new String[0];
  }

  public static boolean isPlayerSeekable(SLPlayerBase player) {
    return false;
  }

  public static boolean isPlayerLive(SLPlayerBase player) {
    return false;
  }

  /**
   * Passes null for both loaded arguments, so the listener must accept nulls; a null listener is
   * skipped.
   */
  public static void notifyListenerLoaded(SLPlayerBase player, IGenericListener listener) {
    if (listener != null) {
      listener.onLoaded(null, null);
    }
  }
}
