/*
 * Static holder of fixed option lists and label builders; it cannot be instantiated. Each array
 * method builds a new array on every call, so a caller may change its array without affecting
 * other callers.
 */
package in.slike.player.v3core;

/** Names and value lists the SDK shows or sends. */
public final class K {
    private K() {}

    /** Bitrate modes the player offers; the player factory maps each to a bitrate cap. */
    public static String[] getBitrateValues() {
        return new String[]{"AUTO", "HIGH", "MEDIUM", "LOW"};
    }

    /** Playback speeds the player offers, as the player factory reads them. */
    public static String[] getSpeedModes() {
        return new String[]{"0.5", "1.0", "1.5", "2.0", "2.5", "3.0"};
    }

    /** Text of the policy rule that stopped a media or an ad. */
    public static String getRulesName(int rule) {
        // E.g. rule 3 gives "Blocked by policy rule 3".
        return "Blocked by policy rule " + rule;
    }

    /** Prefix of the media id made for a URL or third-party media of this source type. */
    public static String getVideoSourceType(int streamType) {
        // E.g. type 5 gives "s5".
        return "s" + streamType;
    }

    /** Log name of a player state. */
    public static String getPlayerStateName(int state) {
        return "state " + state;
    }
}
