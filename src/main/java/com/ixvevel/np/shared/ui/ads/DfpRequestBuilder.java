/*
 * AdRequest2 for Google Ad Manager. It collects extras, position, unit id and sizes, adds keywords
 * straight to an AdManagerAdRequest.Builder, and build produces a DirectAdSource. At build time
 * the extras become the AdMob network-extras bundle, and the Nimbus banner extras are added when
 * NimbusAdHelper.enabled is set. The source's section string is built from the extras, not from
 * the section field. Refresh interval and referer go to AdRequestHelper.
 */
package com.ixvevel.np.shared.ui.ads;

import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.ixvevel.np.shared.ui.ads.targeting.NimbusAdHelper;

import java.util.HashMap;

public class DfpRequestBuilder implements AdRequest2 {
    public static AdSize[] toAdSizes(AdSizeSpec[] sizeSpecs, AdSize adSize) {
        // The single adSize, when given, comes first, followed by one AdSize per spec in order.
        // Example: adSize A with specs 300x250 and 320x50 gives [A, 300x250, 320x50]; with no
        // adSize and no specs the result is null rather than an empty array.
        int index = 0;
        int length = sizeSpecs != null ? sizeSpecs.length : 0;
        if (adSize != null) {
            length++;
        }
        if (length <= 0) {
            return null;
        }
        AdSize[] as = new AdSize[length];
        if (adSize != null) {
            as[index++] = adSize;
        }
        if (sizeSpecs != null) {
            for (AdSizeSpec size : sizeSpecs) {
                as[index++] = new AdSize(size.width, size.height);
            }
        }
        return as;
    }

    private final AdManagerAdRequest.Builder builder;
    private final int slotId;
    private final HashMap<String, String> extras;
    private String section;
    private int position;
    private String adUnitId;
    private AdSize adSize;
    private AdSizeSpec[] adSizes;
    private boolean videoEnabled = false;

    public DfpRequestBuilder(int slotId) {
        this.extras = new HashMap<>();
        this.slotId = slotId;
        builder = new AdManagerAdRequest.Builder();
    }

    @Override
    public HashMap<String, String> addSectionParam(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // An existing Section value wins; otherwise the section is added with its spaces turned
        // into underscores.
        String sec = params.get("Section");
        if (!TextUtils.isEmpty(section) && TextUtils.isEmpty(sec)) {
            params.put("Section", section.replaceAll(" ", "_"));
        }
        return params;
    }

    @Override
    public int getSlotId() {
        return slotId;
    }

    @Override
    public AdSourceCallback build() {
        // The position from setPosition is used only here, for the Nimbus banner extras.
        if (NimbusAdHelper.enabled) {
            NimbusAdHelper.addBannerExtras(builder, position);
        }

        // The extras bundle and the request are fixed here, so addExtras calls made after build
        // don't reach the built source.
        builder.addNetworkExtrasBundle(AdMobAdapter.class,
                NimbusAdHelper.toBundle(extras));
        DirectAdSource adSource = new DirectAdSource(builder.build(), adUnitId, toAdSizes(adSizes, adSize));

        String sectionArg = NimbusAdHelper.buildSectionTargeting(extras);
        adSource.setSection(sectionArg);

        return adSource;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;

    }

    @Override
    public void addExtras(HashMap<String, String> extras) {
        // Values pass through NimbusAdHelper.removeEmptyValues, and a later value replaces an
        // earlier one under the same key.
        this.extras.putAll(NimbusAdHelper.removeEmptyValues(extras));

    }

    @Override
    public void setVideoEnabled(boolean enable) {
        this.videoEnabled = enable;

    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void setAdSizes(AdSizeSpec[] adSpecs) {
        this.adSizes = adSpecs;
    }

    @Override
    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    @Override
    public void setSection(String section) {
        this.section = section;
    }

    @Override
    public void setRefreshInterval(int interval) {
        AdRequestHelper.setRefreshInterval(this, interval);
    }

    @Override
    public void setReferer(String referer) {
        AdRequestHelper.setReferer(this, referer);
    }

    @Override
    public void addKeyword(String keyword) {
        builder.addKeyword(keyword);
    }
}
