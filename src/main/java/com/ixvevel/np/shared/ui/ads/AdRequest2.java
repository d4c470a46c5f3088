/*
 * Contract for building an ad request. A few setters are abstract, and each builder stores those
 * its own way; most default methods turn a value into a one-entry map and pass it to addExtras.
 * build turns the collected state into an AdSourceCallback that loads the ad. Repeated calls under
 * one key depend on how addExtras merges; ColombiaRequestBuilder and DfpRequestBuilder let the
 * later value replace the earlier one.
 */
package com.ixvevel.np.shared.ui.ads;

import java.util.HashMap;

public interface AdRequest2 {
    /**
     * Plain width and height pair; DfpRequestBuilder.toAdSizes turns each one into an AdSize.
     */
    public static class AdSizeSpec {
        public final int width;
        public final int height;

        public AdSizeSpec(int width, int height) {
            this.width = width;
            this.height = height;
        }

    }

    int getSlotId();

    AdSourceCallback build();

    void setPosition(int position);

    void addExtras(HashMap<String, String> extras);

    /**
     * Both implementations return the given map, or a new one when it is null, with a Section
     * entry added when it is missing.
     */
    HashMap<String, String> addSectionParam(HashMap<String, String> params);

    void setVideoEnabled(boolean enabled);

    void setRefreshInterval(int interval);

    void setAdUnitId(String adUnitId);

    void setAdSizes(AdSizeSpec[] adSizes);

    void setReferer(String referer);

    boolean isVideoEnabled();

    void setSection(String section);

    void addKeyword(String keyword);

    /**
     * Targeting of the request: each value goes into the request's extras under its key.
     */
    default void setTargeting(HashMap<String, String> targeting) {
        addExtras(targeting);
    }

    default void setNetworkState(String networkState) {
        addExtras(singleExtra("network", networkState));
    }

    /**
     * Numbers are stored as text; for example, setFormat(3) adds format="3".
     */
    default void setFormat(int format) {
        addExtras(singleExtra("format", String.valueOf(format)));
    }

    default void setPlacement(String placement) {
        addExtras(singleExtra("placement", placement));
    }

    default void setSource(String source) {
        addExtras(singleExtra("source", source));
    }

    /**
     * The page the ad is shown beside is the request's referer.
     */
    default void setContentUrl(String contentUrl) {
        setReferer(contentUrl);
    }

    /**
     * Slot, ad code and ad unit all name the unit the request loads.
     */
    default void setSlotId(String slotId) {
        // Of setSlotId, setAdCode and setAdUnit, whichever is called last sets the ad unit.
        setAdUnitId(slotId);
    }

    default void setAdCode(String adCode) {
        setAdUnitId(adCode);
    }

    default void setAdUnit(String adUnit) {
        setAdUnitId(adUnit);
    }

    default void setSectionName(String sectionName) {
        setSection(sectionName);
    }

    /**
     * The whole string goes in as one section; nothing splits it.
     */
    default void setSections(String sections) {
        setSection(sections);
    }

    default void setAdUrl(String adUrl) {
        addExtras(singleExtra("adUrl", adUrl));
    }

    default void setAdType(int adType) {
        addExtras(singleExtra("adType", String.valueOf(adType)));
    }

    default void setRequestType(int requestType) {
        addExtras(singleExtra("requestType", String.valueOf(requestType)));
    }

    default void setLayoutType(int layoutType) {
        addExtras(singleExtra("layoutType", String.valueOf(layoutType)));
    }

    default void setPriority(int priority) {
        addExtras(singleExtra("priority", String.valueOf(priority)));
    }

    default void setRefreshType(int refreshType) {
        addExtras(singleExtra("refreshType", String.valueOf(refreshType)));
    }

    default void setCustomSizes(boolean customSizes) {
        addExtras(singleExtra("customSizes", String.valueOf(customSizes)));
    }

    default void setScreenName(String screenName) {
        addExtras(singleExtra("screen", screenName));
    }

    default void setPageName(String pageName) {
        addExtras(singleExtra("page", pageName));
    }

    default void setAdsLocation(String adsLocation) {
        addExtras(singleExtra("location", adsLocation));
    }

    /**
     * Overload of the abstract setPosition(int): this String form only adds a position extra and
     * never reaches setPosition(int).
     */
    default void setPosition(String position) {
        addExtras(singleExtra("position", position));
    }

    default void setAdPosition(String adPosition) {
        addExtras(singleExtra("adPosition", adPosition));
    }

    default void setNonce(String nonce) {
        addExtras(singleExtra("nonce", nonce));
    }

    default void setContentSource(String contentSource) {
        addExtras(singleExtra("contentSource", contentSource));
    }

    /**
     * A new map is built on each call, so no two addExtras calls share one.
     */
    static HashMap<String, String> singleExtra(String key, String value) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put(key, value);
        return extras;
    }
}
