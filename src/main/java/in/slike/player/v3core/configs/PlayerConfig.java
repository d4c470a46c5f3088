/*
 * Holds playback settings: public flags read and written directly, plus private values whose
 * setters clamp or replace out-of-range input. Skip-ad state is not stored here; isSkipAd and
 * skipAds forward to the policy-enforce config shared through ConfigLoader. Public fields such as
 * resizeMode bypass any checks, so range rules apply only to values changed through setters.
 */
package in.slike.player.v3core.configs;

import in.slike.player.v3core.ConfigLoader;

public final class PlayerConfig {

    public boolean autoRepeatList = false;
    public boolean autoRepeat = false;
    public boolean shuffleMode = false;
    public boolean retainCurrentMedia = true;
    public boolean useCustomCache = false;
    public boolean encrypted = false;
    public boolean useInternalAds = false;
    public boolean isMute = false;
    public int resizeMode = 0;
    public boolean isGestureEnable = true;
    public boolean autoPlayList = true;
    private boolean autoPlay = true;
    private boolean enablePrefetch = false;
    private int errorHandlingModes = 0;
    private int mediaSessionModes = 0;
    private int criticalMode = 0;
    private String bitrateModes = "AUTO";
    private String speedModes = "1.0";
    private String fbid = "";
    /**
     * The forward default of 5000 lies below the 10000 minimum setForward enforces, so it holds
     * only until that setter is first called.
     */
    private int rewind = 5000;
    private int forward = 5000;
    /**
     * Stays -1 by default; setPlayerVolume caps only the upper end, so negative values can still
     * be set.
     */
    private int playerVolume = -1;
    private int preferredVideoType = -10;
    private int controlTimeout = 6000;
    private int minGapInAd = -1;
    private int previewMode = 2;
    /**
     * Long.MAX_VALUE is also what setGifMemeDuration stores for durations under 5000.
     */
    private long gifMemeDuration = Long.MAX_VALUE;

    public PlayerConfig() {
    }

    public String getBitrateModes() {
        return bitrateModes;
    }

    public int getControlTimeout() {
        return controlTimeout;
    }

    public int getCriticalMode() {
        return criticalMode;
    }

    public int getErrorHandlingModes() {
        return errorHandlingModes;
    }

    public String getFbid() {
        return fbid;
    }

    public int getForward() {
        return forward;
    }

    public long getGifMemeDuration() {
        return gifMemeDuration;
    }

    public int getMediaSessionModes() {
        return mediaSessionModes;
    }

    public int getMinGapInAd() {
        return minGapInAd;
    }

    public int getPlayerVolume() {
        return playerVolume;
    }

    public int getPreferredVideoType() {
        return preferredVideoType;
    }

    public int getPreviewMode() {
        return previewMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public int getRewind() {
        return rewind;
    }

    public String getSpeedModes() {
        return speedModes;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isSkipAd() {
        return ConfigLoader.get().getPolicyEnforceConfig().isSkipAd();
    }


    public void setAutoPlay(boolean autoPlay) {
        // Also sets autoPlayList, so turning autoplay off stops list autoplay too; assigning
        // autoPlayList directly afterwards can make the two differ again.
        this.autoPlayList = this.autoPlay = autoPlay;
    }

    public void setBitrateModes(String bitrateModes) {
        this.bitrateModes = bitrateModes;
    }

    public void setControlTimeout(int controlTimeout) {
        // Out-of-range values are reset to 6000 rather than clamped to the nearest bound: 40000
        // becomes 6000, while 12000 is kept.
        this.controlTimeout = (controlTimeout < 6000 || controlTimeout > 30000) ? 6000 : controlTimeout;
    }

    public void setCriticalMode(int criticalMode) {
        this.criticalMode = criticalMode;
    }

    public void setErrorHandlingModes(int errorHandlingModes) {
        this.errorHandlingModes = errorHandlingModes;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public void setForward(int forward) {
        // Clamps to 10000..50000: 3000 becomes 10000 and 60000 becomes 50000.
        this.forward = forward = (forward < 10000) ? 10000 : (forward > 50000) ? 50000 : forward;
    }

    public void setGifMemeDuration(long gifMemeDuration) {
        // Values under 5000, including zero and negatives, become Long.MAX_VALUE.
        this.gifMemeDuration = gifMemeDuration < 5000 ? Long.MAX_VALUE : gifMemeDuration;
    }

    public void setMediaSessionModes(int mediaSessionModes) {
        this.mediaSessionModes = mediaSessionModes;
    }

    public void setMinGapInAd(int minGapInAd) {
        // Negatives become 0, so the -1 default can only be seen before this is called.
        this.minGapInAd = minGapInAd < 0 ? 0 : minGapInAd;
    }

    public void setPlayerVolume(int playerVolume) {
        this.playerVolume = playerVolume > 100 ? 100 : playerVolume;
    }

    public void setPreferredVideoType(int trackType) {
        this.preferredVideoType = trackType;
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }

    public void setResizeMode(int newResizeMode) {
        this.resizeMode = newResizeMode;
    }

    public void setRewind(int rewind) {
        // Clamps to 5000..50000: 1000 becomes 5000 and 70000 becomes 50000.
        this.rewind = rewind = (rewind < 5000) ? 5000 : (rewind > 50000) ? 50000 : rewind;
    }

    public void setSpeedModes(String speedModes) {
        this.speedModes = speedModes;
    }

    /**
     * Setter and getter share the name shouldPrefetch and are told apart by the boolean argument.
     */
    public void shouldPrefetch(boolean shouldPrefetch) {
        enablePrefetch = shouldPrefetch;
    }

    public void skipAds(boolean skipAd) {
        ConfigLoader.get().getPolicyEnforceConfig().skipAds(skipAd);
    }

    public boolean shouldPrefetch() {
        return enablePrefetch;
    }
}
