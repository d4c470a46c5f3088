// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. An Audience Network native ad as an item.
package com.ixvevel.colombia.android.adapters;

import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeBannerAd;
import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.NativeItem;

public class FbNativeAd extends NativeItem {
    private final NativeAdBase ad;
    private CmEntity entity;

    public FbNativeAd(NativeAdBase ad) {
        super(ad instanceof NativeBannerAd ? ColombiaAdManager.ITEM_TYPE.FB_NATIVE_BANNER : ColombiaAdManager.ITEM_TYPE.FB_NATIVE);
        this.ad = ad;
        title = ad.getAdHeadline();
        description = ad.getAdBodyText();
        ctaText = ad.getAdCallToAction();
        brand = ad.getAdvertiserName();
    }

    public void setItemResponse(CmEntity e) { entity = e; }

    public CmEntity getEntity() { return entity; }

    @Override
    public Object thirdPartyAd() { return ad; }
}
