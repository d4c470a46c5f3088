package in.slike.player.v3core;

/** Names and value lists the SDK shows or sends. */
public final class K {
    private K() {}

    /** Bitrate choices of the player config, "AUTO" first. */
    public static String[] getBitrateValues() {
        return ConfigLoader.get().getPlayerConfig().getBitrateModes().split(",");
    }

    /** Playback speed choices of the player config. */
    public static String[] getSpeedModes() {
        return ConfigLoader.get().getPlayerConfig().getSpeedModes().split(",");
    }

    /** Text of the policy rule that stopped a media or an ad. */
    public static String getRulesName(int rule) {
        return "Blocked by policy rule " + rule;
    }

    /** Prefix of the media id made for a URL or third-party media of this source type. */
    public static String getVideoSourceType(int streamType) {
        return "s" + streamType;
    }

    /** Log name of a player state. */
    public static String getPlayerStateName(int state) {
        return "state " + state;
    }
}
