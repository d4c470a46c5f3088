/*
 * Mutable policy state read during playback. ConfigResolver reads its skip-ad and consent flags on
 * every check. The policy object is created once and returned as is, so changes made to it are
 * seen by every reader.
 */
package in.slike.player.v3core;

import in.slike.player.v3core.configs.PolicyConfig;

/** Policy the SDK enforces while playing: ad skipping, consent and the chapter to start at. */
public final class PolicyEnforceConfig {
    /**
     * Public and written from outside; an empty string means no chapter, and resetChapterId
     * restores it.
     */
    public String chapterId = "";
    private boolean skipAd = false;
    private boolean gdprEnabled = false;
    private PolicyConfig policy = new PolicyConfig();

    public boolean isSkipAd() {
        return skipAd;
    }

    public void skipAds(boolean skipAd) {
        this.skipAd = skipAd;
    }

    public void setGDPREnabled(boolean enabled) {
        this.gdprEnabled = enabled;
    }

    public boolean isGDPREnabled() {
        return gdprEnabled;
    }

    public PolicyConfig getPolicy() {
        return policy;
    }

    public void resetChapterId() {
        chapterId = "";
    }
}
