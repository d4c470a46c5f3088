/*
 * Enum with two constants, CUEPOINT and SUBTITLE, used to tag cue streams.
 */
package in.slike.player.v3.cues;

/** What a cue stream carries: cue points for the host, or subtitle text. */
public enum CueType {
    CUEPOINT, SUBTITLE
}
