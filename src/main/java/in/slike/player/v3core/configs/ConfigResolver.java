/*
 * Singleton that answers playback questions by reading the current player and policy configs from
 * ConfigLoader on every call, so answers follow config changes without caching. Title and
 * description fall back from the media config to the loaded stream. The two rule checks ask the
 * media listener for a PolicyConfig and return 0 for allowed or a positive rule number.
 */
package in.slike.player.v3core.configs;

import android.text.TextUtils;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Stream;

/** Answers the player's questions from the loaded configs: autoplay, volume, titles and rules. */
public final class ConfigResolver {
    private static final ConfigResolver INSTANCE = new ConfigResolver();

    private ConfigResolver() {}

    public static ConfigResolver get() {
        return INSTANCE;
    }

    public boolean autoPlay() {
        return ConfigLoader.get().getPlayerConfig().isAutoPlay();
    }

    public boolean autoPlayList() {
        return ConfigLoader.get().getPlayerConfig().autoPlayList;
    }

    public int getVolume() {
        return ConfigLoader.get().getPlayerConfig().getPlayerVolume();
    }

    /** Analytics may be sent unless the user is under the consent rules. */
    /** The bitrate mode chosen in the player config. */
    public String getBitrateMode() {
        return ConfigLoader.get().getPlayerConfig().getBitrateModes();
    }

    /** A live stream that falls behind its live edge jumps back to it. */
    public boolean seekToEdge() {
        // Returns true for every stream without reading any config.
        return true;
    }

    public boolean canSendData() {
        return !ConfigLoader.get().getPolicyEnforceConfig().isGDPREnabled();
    }

    public boolean useMediaSession() {
        // Any non-zero mode turns sessions on, so a mode of 2 alone both enables the session and
        // turns off seeking from it.
        return ConfigLoader.get().getPlayerConfig().getMediaSessionModes() != 0;
    }

    /** Media session modes (bit 0 turns sessions on): bit 1 turns off seeking from the session, bit 2 shows the media image on the lock screen. */
    public boolean disableSessionSeek() {
        return (ConfigLoader.get().getPlayerConfig().getMediaSessionModes() & 2) != 0;
    }

    public boolean enableWallCover() {
        // E.g. mode 6 gives seeking off and the lock-screen image on; mode 1 gives neither.
        return (ConfigLoader.get().getPlayerConfig().getMediaSessionModes() & 4) != 0;
    }

    public boolean isLiveEvent() {
        return false;
    }

    public long getAdGap() {
        return ConfigLoader.get().getPlayerConfig().getMinGapInAd();
    }

    public String getMediaTitle(MediaConfig config) {
        // A null config gives an empty string. A non-empty title on the config wins; otherwise the
        // name of the stream loaded under the config's id is used; otherwise the result is empty.
        if (config == null) return "";
        if (!TextUtils.isEmpty(config.getTitle())) return config.getTitle();
        Stream stream = ConfigLoader.get().getStream(config.getId());
        return stream == null || stream.getName() == null ? "" : stream.getName();
    }

    public String getMediaDesc(MediaConfig config) {
        if (config == null) return "";
        if (!TextUtils.isEmpty(config.getDesc())) return config.getDesc();
        Stream stream = ConfigLoader.get().getStream(config.getId());
        return stream == null || stream.getDesc() == null ? "" : stream.getDesc();
    }

    /** 0 when the media may play, else the policy rule that blocks it. */
    public int canPlay(MediaConfig config, boolean checkBlocked, IMediaStatus status) {
        // No listener, or no policy for this media, means allowed. Blocked is checked first, and
        // only when asked: with blocked 3 and checkBlocked true the result is 3. With checkBlocked
        // false and media rules -2 the result is max(-2, 0), which is 0.
        PolicyConfig policy = status == null ? null : status.onPolicyConfig(config);
        if (policy == null) return 0;
        if (checkBlocked && policy.getBlocked() > 0) return policy.getBlocked();
        return Math.max(policy.getMediaRules(), 0);
    }

    /** 0 when an ad may play for this media and section, else the rule that stops it. */
    public int canPlayAd(MediaConfig config, String section, int adType, IMediaStatus status) {
        // The global skip-ad flag stops every ad with rule 1 before the listener is asked.
        // Otherwise a negative ad rule counts as 0, which means allowed.
        if (ConfigLoader.get().getPolicyEnforceConfig().isSkipAd()) return 1;
        PolicyConfig policy = status == null ? null : status.onPolicyConfig(config);
        return policy == null ? 0 : Math.max(policy.getAdRules(), 0);
    }
}
