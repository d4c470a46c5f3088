package com.valtator.request;

import com.valtator.openrtb.request.BidRequest;
import com.valtator.openrtb.request.Format;
import com.valtator.renderer.CompanionAd;

/**
 * This class is used to format the ad request for dispatch to the ad servers.
 * Build valid requests with {@link #createRequest(String, Format, int)} or
 * {@link #createDefaultRequest(String)}
 */
public abstract class AdRequest2 {
    public final BidRequest bidRequest;

    public final String position;

    protected String url;

    protected int adType;

    protected CompanionAd[] companions;

    AdRequest2(String position, BidRequest bidRequest) {
        // position must be non-null; it is interned, so equal position strings share one instance.
        this.position = position.intern();
        this.bidRequest = bidRequest;
    }

    /**
     * Builds a banner request at the given ad position and size.
     */
    public static AdRequest2 createRequest(String position, Format format, int adPosition) {
        return AdRequestImpl.createBannerRequest(position, format, adPosition);
    }

    /**
     * Builds an interstitial request of type 0, which gets both banner and video imps.
     */
    public static AdRequest2 createDefaultRequest(String position) {
        return AdRequestImpl.createInterstitialRequest(position, 0);
    }

    public CompanionAd[] getCompanions() {
        return companions;
    }

    public String getUrl() {
        return url;
    }

}
