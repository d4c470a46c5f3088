// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. A request for one or more ad slots.
package com.ixvevel.colombia.android.service;

import android.location.Location;

import ad.request.AdRequestInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ColombiaAdRequest extends BaseAdRequest implements AdRequestInfo {
    private final Builder b;

    ColombiaAdRequest(Builder b) { this.b = b; }

    public ColombiaAdManager getAdManager() { return b.manager; }

    public Set<AdRequestResponse> getAdRequests() { return b.requests; }

    public HashMap<String, String> getCustomAudience() { return b.audience; }

    public String getReferer() { return b.referer; }

    public boolean isPlayInlineAsInterstitial() { return b.inlineAsInterstitial; }

    public Boolean shouldVideoAutoPlay() { return b.autoPlay; }

    public HashMap<Long, String> getPlacementId() {
        HashMap<Long, String> m = new HashMap<>();
        if (b.gamPlacementId != null) for (Long id : getAdUnitofPlacement()) m.put(id, b.gamPlacementId);
        return m;
    }

    public ArrayList<Long> getAdUnitofPlacement() {
        ArrayList<Long> ids = new ArrayList<>();
        for (AdRequestResponse r : b.requests) ids.add(r.getRequest().getAdUnitId());
        return ids;
    }

    public HashMap<Long, AdSize> getGamAdsizeType() {
        HashMap<Long, AdSize> m = new HashMap<>();
        if (b.gamSize != null) for (Long id : getAdUnitofPlacement()) m.put(id, b.gamSize);
        return m;
    }

    public HashMap<Long, List<AdSize>> getGamAdsizes() {
        HashMap<Long, List<AdSize>> m = new HashMap<>();
        for (Long id : getAdUnitofPlacement()) m.put(id, b.gamSizes);
        return m;
    }

    public String getPageNo() { return null; }

    public String getReqNo() { return null; }

    public boolean getSavers() { return false; }

    public boolean downloadIcon() { return false; }

    public boolean downloadImage() { return false; }

    public Location getLocation() { return null; }

    public ColombiaAdManager.GENDER getGender() { return null; }

    public Date getBirthDay() { return null; }

    public String getCId() { return null; }

    public String getGamPlacementId() { return b.gamPlacementId; }

    public AdSize getAdSize() { return b.gamSize; }

    public List<AdSize> getGamAdSizes() { return b.gamSizes; }

    public static class Builder {
        final ColombiaAdManager manager;
        final Set<AdRequestResponse> requests = new LinkedHashSet<>();
        final HashMap<String, String> audience = new HashMap<>();
        String referer;
        boolean inlineAsInterstitial;
        Boolean autoPlay;
        String gamPlacementId;
        AdSize gamSize;
        List<AdSize> gamSizes = new ArrayList<>();

        public Builder(ColombiaAdManager manager) { this.manager = manager; }

        public Builder addRequest(PublisherAdRequest request) {
            requests.add(new AdRequestResponse(request));
            return this;
        }

        public Builder addCustomAudience(String key, String value) {
            audience.put(key, value);
            return this;
        }

        public Builder playInlineAsInterstitial(boolean b) {
            inlineAsInterstitial = b;
            return this;
        }

        public Builder gamPlacementId(String id, AdSize size, List<AdSize> sizes) {
            gamPlacementId = id;
            gamSize = size;
            gamSizes = sizes;
            return this;
        }

        public String getReferer() { return referer; }

        public Builder addReferer(String r) {
            referer = r;
            return this;
        }

        public Builder addVideoAutoPlay(boolean b) {
            autoPlay = b;
            return this;
        }

        public ColombiaAdRequest build() { return new ColombiaAdRequest(this); }
    }
}
