/*
 * Holds the player configuration: identifiers, timing intervals, time sync URLs, cue and ad
 * settings, a media URL map and ad lists per key. Package-private fields are filled in directly by
 * CLWorker during parsing. Public getters and a few setters serve the rest of the player. The GA
 * id carries a preference level: setGaID will not let a server-supplied value (1) replace one set
 * through the public setter (2). mergeConfig carries over only such a publicly set id.
 */
package in.slike.player.v3core;

import android.text.TextUtils;

import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.medialoader.utils.Util;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Config implements Serializable {
    private static final long serialVersionUID = -299482035708790440L;

    /**
     * Package-private, so CLWorker writes these directly while it parses the server response.
     */
    String apikey = "", channel = "",product="", platform="", business = "";
    int retry = 30 * 1000;
    String analyticsUrl = "";
    int gifInterval = 5 * 1000;
    int interval = 8000;
    /**
     * The default time sync URLs, replaced by a non-empty "tsu" list from the server config.
     */
    String[] tsu = {"https://timesync.example/time", "http://timesync.example/time"};
    String meta = "";
    int adTimeout = 6000;
    boolean packageBlocking = false;
    int adPlayed = 2000, videoPlayed = 3000;
    int maxAdRequests = 100;
    long cueExpTime = 13 * 1000, minCueTrigTime = 11 * 1000;
    int maxCueLen = 30;

    boolean enableCue = true;
    boolean enableCueBackupPoll = true;
    boolean enableEvtStatHandling = true;

    public long[] arrMidRoll;
    /**
     * Replaced as a whole by sethIntervArray, which CLWorker fills from "hintervals".
     */
    public int[] hIntervArray = {10, 3, 6, 30};
    public String thumbPreviewUrl = "https://images.example/";
    /**
     * first is the id's preference: 0 for the initial empty value, 1 when it comes from server
     * config, 2 when set through the public setGaID.
     */
    private Pair<Byte,String> gaID = Pair.create((byte)0, "");
    HashMap<String, String> mediaMap = new HashMap<>();
    /**
     * Keyed by the names under the config's "ads" object. It is read by getAds only while
     * externalAdsMap is empty.
     */
    HashMap<String, Ads> adsMap = new HashMap<>();
    public HashMap<String, Ads> externalAdsMap = new HashMap<>();
    HashMap<String, String> extraMeta = new HashMap<>();

    /**
     * lastUpdated is set to the parse time by CLWorker after a successful parse.
     */
    public long lastUpdated = 0, lConfLoadTime = 0;

    public int adInterval = -1;
    public long deferredPreroll = 0, deferredMidroll = 5 * 1000;
    public long midOverlayDisplayTime = 10000, midOverlayInterval = 20000;
    public boolean isMute = false;
    public long simuLiveSyncTimeDiff = 8 * 1000;

    public long getCueExpTime() {
        return cueExpTime;
    }

    public long getDeferredPreroll() {
        return deferredPreroll;
    }

    public long getDeferredMidroll() {
        return deferredMidroll;
    }

    public int getAdTimeout() {
        return adTimeout;
    }

    public int getAdPlayed() {
        return adPlayed;
    }

    public int getVideoPlayed() {
        return videoPlayed;
    }

    public Map<String, Ads> getAdsMap() {
        return adsMap;
    }
    public Map<String, Ads> getExternalAdsMap() {
        return externalAdsMap;
    }

    /**
     * If externalAdsMap is not empty then it is used, otherwise the general adsMap.
     * */
    public List<AdObject> getAds(int adType, String midroll) {
        Ads ads;
        // There is no fallback: once externalAdsMap has any entry, a key found only in adsMap
        // yields an empty list.
        if(externalAdsMap.size()==0)
        {
            ads = adsMap.get(midroll);
        }else {
            ads = externalAdsMap.get(midroll);
        }

        if(ads == null){
            return new ArrayList<AdObject>();
        }
        return ads.getAdsList(adType);
    }

    /**
     * Public callers always set with preference 2, which outranks server-supplied ids.
     */
    public void setGaID(String gaID) {
        setGaID(gaID, (byte)2);
    }

    public long getSimuLiveSyncTimeDiff() {
        return simuLiveSyncTimeDiff;
    }

    public void setSimuLiveSyncTimeDiff(long simuLiveSyncTimeDiff) {
        this.simuLiveSyncTimeDiff = simuLiveSyncTimeDiff;
    }

    public String getThumbPreviewUrl() {
        return thumbPreviewUrl;
    }

    public void setThumbPreviewUrl(String thumbPreviewUrl) {
        this.thumbPreviewUrl = thumbPreviewUrl;
    }

    public void sethIntervArray(int[] hIntervArray) {
        this.hIntervArray = hIntervArray;
    }

    @Override
    public String toString() {
        // Builds a query-string fragment. skipAds is true when the enforced policy's ad rules
        // equal 0. channel and product are encoded here, while meta is appended as is because
        // addMeta has already encoded it. The user config string comes last.
        return String.format(Locale.getDefault(), "&skipAds=%s&ch=%s%s&tpr=%s%s",
                (ConfigLoader.get().policyEnforceConfig.getPolicy().getAdRules() == 0),
                CoreUtilsBase.encode(channel), meta,
                CoreUtilsBase.encode(product), ConfigLoader.get().getUserConfig().toString());
    }

    public String getGaID() {
        return gaID.second;
    }

    Pair<Byte,String> getRawGaID() {
        return gaID;
    }

    /**
     * Ignores empty ids and ids equal to the current one, ignoring case. In that case even the
     * preference stays as it was. For example, current (2,"A") with ("B",1) is left unchanged, and
     * current (1,"A") with ("a",2) also stays at (1,"A").
     */
    void setGaID(String gaID, Byte preference) {
        if(TextUtils.isEmpty(gaID))return;

        Pair<Byte,String> latestGaId = this.gaID;

        if((latestGaId.first == 2) && (preference == 1))return;
        if(latestGaId.second.equalsIgnoreCase(gaID))return;

        this.gaID = Pair.create(preference, gaID);
    }

    /**
     * Only a GA id with preference 2 is taken from the newer config. All other fields of cLatest
     * are ignored.
     */
    void mergeConfig(Config cLatest) {
        if(cLatest.gaID.first ==2){
            setGaID(cLatest.gaID.second);
        }
    }

    public int getRetry() {
        return retry;
    }

    public boolean isPackageBlocking() {
        return packageBlocking;
    }

    public String getBusiness() {
        return business;
    }

    public String getApikey() {
        return apikey;
    }


    public int getMaxCueLen() {
        return maxCueLen;
    }

    public int getInterval() {
        return interval;
    }

    public int getGifInterval() {
        return gifInterval;
    }

    public String[] getTsu() {
        return tsu;
    }

    public long getMinCueTrigTime() {
        return minCueTrigTime;
    }

    public int getCuePollInterval() {
        return cuePollInterval;
    }

    /**
     * Cue poll interval in milliseconds.
     */
    int cuePollInterval = 3000;

    public boolean isEnableCue() {
        return enableCue;
    }

    public boolean isEnableCueBackupPoll() {
        return enableCueBackupPoll;
    }

    public boolean isEnableEvtStatHandling() {
        return enableEvtStatHandling;
    }

    /**
     * Same-name entries overwrite earlier ones. Each call re-encodes the whole extraMeta map into
     * meta. An empty name or a null value is ignored.
     */
    public void addMeta(String name, String value) {
        if (!TextUtils.isEmpty(name) && value != null) {
            extraMeta.put(name, value);
            meta = Util.urlEncodeUTF8(extraMeta);
        }
    }

    public int[] gethIntervArray() {
        return hIntervArray;
    }

    public long getMidOverlayDisplayTime() {
        return midOverlayDisplayTime;
    }

    public long getMidOverlayInterval() {
        return midOverlayInterval;
    }

}
