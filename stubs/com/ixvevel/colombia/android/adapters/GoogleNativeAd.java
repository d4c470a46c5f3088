// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. A Google native or banner ad as an item.
package com.ixvevel.colombia.android.adapters;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.NativeItem;

public class GoogleNativeAd extends NativeItem {
    private final Object ad;

    public GoogleNativeAd(NativeAd ad, ColombiaAdManager.ITEM_TYPE type) { this(ad, type, Boolean.FALSE); }

    public GoogleNativeAd(NativeAd ad, ColombiaAdManager.ITEM_TYPE type, Boolean gam) {
        super(type);
        this.ad = ad;
        title = ad.getHeadline();
        description = ad.getBody();
        ctaText = ad.getCallToAction();
        brand = ad.getAdvertiser();
        price = ad.getPrice();
        starRating = ad.getStarRating();
    }

    public GoogleNativeAd(AdManagerAdView view, ColombiaAdManager.ITEM_TYPE type, Boolean gam) {
        super(type);
        this.ad = view;
        bannerType = ColombiaAdManager.BANNER_TYPE.DFP_GPA;
    }

    public AdManagerAdView getAdManagerAdView() { return ad instanceof AdManagerAdView ? (AdManagerAdView) ad : null; }

    @Override
    public Object thirdPartyAd() { return ad; }
}
