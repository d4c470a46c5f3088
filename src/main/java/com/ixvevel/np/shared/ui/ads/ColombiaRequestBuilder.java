/*
 * AdRequest2 for the Colombia ad service. It collects the unit id, refresh interval, section and
 * extras, and passes referer and video autoplay straight to the Colombia request builder. build
 * hands all of this to ColombiaAdListener.create. Position, video, sizes and keywords go to
 * AdRequestHelper.
 */
package com.ixvevel.np.shared.ui.ads;

import android.text.TextUtils;

import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.np.shared.ui.ads.targeting.NimbusAdHelper;

import java.util.HashMap;

public class ColombiaRequestBuilder implements AdRequest2 {

    private final HashMap<String, String> extras;
    private final ColombiaAdRequest.Builder requestBuilder;
    private int refreshInterval;
    private String adUnitId;
    private String section;
    private boolean preferCache = false;
    private boolean autoPlay = true;

    public ColombiaRequestBuilder(ColombiaAdManager manager) {
        this.extras = new HashMap<>();
        requestBuilder = new ColombiaAdRequest.Builder(manager);
    }

    @Override
    public HashMap<String, String> addSectionParam(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // An existing Section value wins; otherwise the builder's section is added with spaces
        // turned into underscores, so "Top News" becomes "Top_News".
        String sec = params.get("Section");
        if (!TextUtils.isEmpty(section) && TextUtils.isEmpty(sec)) {
            params.put("Section", section.replaceAll(" ", "_"));
        }
        return params;
    }

    @Override
    public int getSlotId() {
        // Colombia requests report slot 0.
        return 0;
    }

    @Override
    public AdSourceCallback build() {
        // Spaces and underscores are stripped, so "Top News" gives "TopNews" and "top_news" gives
        // "topnews"; a null or empty section gives "Top-news".
        String sec = TextUtils.isEmpty(section) ? "Top-news" : section.replaceAll(
                " ", "").replaceAll("_", "");

        return ColombiaAdListener.create(requestBuilder, adUnitId,
                refreshInterval, sec, extras, preferCache);
    }

    @Override
    public void setPosition(int position) {
        AdRequestHelper.setPosition(this, position);
    }

    @Override
    public void addExtras(HashMap<String, String> extras) {
        // Values pass through NimbusAdHelper.removeEmptyValues, and putAll lets a later value
        // replace an earlier one under the same key.
        this.extras.putAll(NimbusAdHelper.removeEmptyValues(extras));

    }

    @Override
    public void setVideoEnabled(boolean enable) {
        AdRequestHelper.setVideoEnabled(this, enable);
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void setAdSizes(AdSizeSpec[] adSpecs) {
        AdRequestHelper.setAdSizes(this, adSpecs);
    }

    @Override
    public boolean isVideoEnabled() {
        return AdRequestHelper.isVideoEnabled(this);
    }

    @Override
    public void addKeyword(String keyword) {
        AdRequestHelper.addKeyword(this, keyword);
    }

    @Override
    public void setSection(String section) {
        this.section = section;
    }

    @Override
    public void setRefreshInterval(int interval) {
        this.refreshInterval = interval;
    }

    @Override
    public void setReferer(String referer) {
        // Only the first referer is kept; once the Colombia builder has one, later calls are
        // ignored.
        if (TextUtils.isEmpty(requestBuilder.getReferer()))
            requestBuilder.addReferer(referer);
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setPreferCache(boolean preferCache) {
        this.preferCache = preferCache;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.requestBuilder.addVideoAutoPlay(autoPlay);
    }
}
