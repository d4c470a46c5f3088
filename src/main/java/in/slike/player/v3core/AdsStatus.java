/*
 * A mutable record of one ad's state: identity, provider, type, timing, retry count, prefetch
 * data, position in the ad sequence and any error. A new instance stamps its creation time. The
 * copy constructor takes every field, including that timestamp, so a copy keeps the source's
 * creation time and does not get a new one. toString lists every field except id.
 */
package in.slike.player.v3core;

import in.slike.player.v3core.utils.SAException;

public final class AdsStatus {
    public String id = "";
    public String adId = "";
    public String title = "";
    public String creativeId = "";
    public String advertiser = "";
    public String contentType = "";
    public boolean skippable = false;
    public int adType = 1;
    public String campaignId = "";
    public int duration;
    public int position;
    public int retryCount = 0;
    public int adsProvider = 1;
    /**
     * Starts at -10 until a state is assigned.
     */
    public int currentState = -10;
    public boolean isPrefetch = false;
    public int totalAds;
    public int currentAdsIndex;
    public int adDataFetchTime;
    public int adMediaLoadTime;
    /**
     * Null when no error has occurred; the copy constructor keeps that null.
     */
    public SAException adError = null;
    public String prefetchID = "";
    public int adSeq = 0;
    /**
     * Package-private creation time in milliseconds, set only by the constructors and printed by
     * toString.
     */
    long timestamp = 0;

    /**
     * Copied across by the copy constructor and printed by toString; nothing else in this class
     * reads or writes it.
     */
    public long adResumeTime = 0;

    /**
     * The timestamp is taken from System.currentTimeMillis() at construction.
     */
    public AdsStatus() {
        timestamp = System.currentTimeMillis();
    }

    /**
     * String fields are immutable, so sharing their references between source and copy is
     * harmless. adError is the only field rebuilt as a new object.
     */
    public AdsStatus(AdsStatus adsStatus) {
        // skippable is copied, so the copy keeps the source's skippable state.
        this.id = adsStatus.id;
        this.adId = adsStatus.adId;
        this.title = adsStatus.title;
        this.creativeId = adsStatus.creativeId;
        this.advertiser = adsStatus.advertiser;
        this.contentType = adsStatus.contentType;
        this.skippable = adsStatus.skippable;
        this.adType = adsStatus.adType;
        this.campaignId = adsStatus.campaignId;
        this.duration = adsStatus.duration;
        this.position = adsStatus.position;
        this.retryCount = adsStatus.retryCount;
        this.adsProvider = adsStatus.adsProvider;
        this.currentState = adsStatus.currentState;
        this.isPrefetch = adsStatus.isPrefetch;
        this.totalAds = adsStatus.totalAds;
        this.currentAdsIndex = adsStatus.currentAdsIndex;
        this.adDataFetchTime = adsStatus.adDataFetchTime;
        this.adMediaLoadTime = adsStatus.adMediaLoadTime;
        // A new SAException is built from the source's, so the copy does not hold the source's
        // exception instance.
        this.adError = (adsStatus.adError != null) ? new SAException(adsStatus.adError) : null;
        this.timestamp = adsStatus.timestamp;
        this.prefetchID = adsStatus.prefetchID;
        this.adResumeTime = adsStatus.adResumeTime;
        this.adSeq = adsStatus.adSeq;
    }

    @Override
    public String toString() {
        return "AdsStatus{" +
                "adId='" + adId + '\'' +
                ", title='" + title + '\'' +
                ", creativeId='" + creativeId + '\'' +
                ", advertiser='" + advertiser + '\'' +
                ", contentType='" + contentType + '\'' +
                ", skippable=" + skippable +
                ", adType=" + adType +
                ", campaignId='" + campaignId + '\'' +
                ", duration=" + duration +
                ", position=" + position +
                ", retryCount=" + retryCount +
                ", adsProvider=" + adsProvider +
                ", currentState=" + currentState +
                ", isPrefetch=" + isPrefetch +
                ", totalAds=" + totalAds +
                ", currentAdsIndex=" + currentAdsIndex +
                ", adDataFetchTime=" + adDataFetchTime +
                ", adMediaLoadTime=" + adMediaLoadTime +
                ", adError=" + adError +
                ", prefetchID='" + prefetchID + '\'' +
                ", timestamp=" + timestamp +
                ", adResumeTime=" + adResumeTime +
                ", adseq=" + adSeq +
                '}';
    }
}
