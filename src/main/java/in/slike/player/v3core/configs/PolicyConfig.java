/*
 * Holds five integer policy codes, each -10 until set. They are filled by the full constructor, by
 * individual setters, or by parseRules, which reads them from a string array by position. Parsing
 * is lenient: a bad entry leaves only its own field as it was and does not fail the whole parse.
 */
package in.slike.player.v3core.configs;

import java.io.Serializable;

public final class PolicyConfig implements Serializable {

    private static final long serialVersionUID = -200082035708790424L;

    private int blocked = -10, adProvider = -10, mediaRules = -10, adRules = -10, otherRules = -10;

    public PolicyConfig() {
    }

    public PolicyConfig(int blocked, int adProvider, int mediaRules, int adRules, int otherRules) {
        this.blocked = blocked;
        this.adProvider = adProvider;
        this.mediaRules = mediaRules;
        this.adRules = adRules;
        this.otherRules = otherRules;
    }

    public int getAdProvider() {
        return adProvider;
    }

    public int getAdRules() {
        return adRules;
    }

    public int getBlocked() {
        return blocked;
    }

    public int getMediaRules() {
        return mediaRules;
    }

    public int getOtherRules() {
        return otherRules;
    }

    /**
     * Returns the same stored field as getAdRules; no separate raw value is kept, and the same
     * holds for the other getRaw methods.
     */
    public int getRawAdRules() {
        return adRules;
    }

    public int getRawBlocked() {
        return blocked;
    }

    public int getRawMediaRules() {
        return mediaRules;
    }

    public int getRawOtherRules() {
        return otherRules;
    }

    /**
     * Does nothing for null or for arrays shorter than five, and entries past index 4 are ignored.
     * Positions 0, 2, 3 and 4 are parsed as integers independently, each catching its own failure,
     * including a null entry. Example: {"1","x","bad","4","5"} sets blocked to 1, adRules to 4 and
     * otherRules to 5, and keeps mediaRules and adProvider unchanged.
     */
    public void parseRules(String[] rules) {
        if (rules != null)
            if (rules.length >= 5) {
                try {
                    blocked = Integer.parseInt(rules[0]);
                } catch (Exception ignored) {
                }

                // Three provider names are matched case-insensitively to codes 1, 3 and 2, the
                // last accepting two spellings; a null or unknown name keeps the previous
                // adProvider.
                if (rules[1] != null)
                    if (rules[1].equalsIgnoreCase("ima")) {
                        adProvider = 1;
                    } else if (rules[1].equalsIgnoreCase("fan")) {
                        adProvider = 3;
                    } else if (rules[1].equalsIgnoreCase("columbia") || rules[1].equalsIgnoreCase("colambia")) {
                        adProvider = 2;
                    }

                try {
                    mediaRules = Integer.parseInt(rules[2]);
                } catch (Exception ignored) {
                }

                try {
                    adRules = Integer.parseInt(rules[3]);
                } catch (Exception ignored) {
                }

                try {
                    otherRules = Integer.parseInt(rules[4]);
                } catch (Exception ignored) {
                }
            }
    }

    public void setAdProvider(int adProvider) {
        this.adProvider = adProvider;
    }

    public void setAdRules(int adRules) {
        this.adRules = adRules;
    }

    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public void setMediaRules(int mediaRules) {
        this.mediaRules = mediaRules;
    }

    public void setOtherRules(int otherRules) {
        this.otherRules = otherRules;
    }
}
