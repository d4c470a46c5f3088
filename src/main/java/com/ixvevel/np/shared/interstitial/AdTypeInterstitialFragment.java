/*
 * Picks the layout and binder for an interstitial ad from its AdItem. setAdItem stores the item
 * after the base class is configured with the controller and delay. When the base fragment builds
 * its view it calls bindContent, which inflates one layout into adParentView and hands that view
 * to a NativeAdBinder method. A carousel response takes priority over the primary item's type, and
 * any type not listed falls back to the content ad layout.
 */
package com.ixvevel.np.shared.interstitial;

import android.view.ViewGroup;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.utils.NativeAdBinder;

public class AdTypeInterstitialFragment extends InterstitialAdFragment {
    private AdItem adItem;

    /**
     * Must run before the view is created, since onCreateView calls bindContent, which reads
     * adItem and the controller.
     */
    public void setAdItem(AdController adController, AdItem adItem, int delaySeconds) {
        super.configure(adController, delaySeconds);
        this.adItem = adItem;
    }

    @Override
    protected void bindContent() {
        if (adItem == null) {
            dismissIfAllowed();
            return;
        }
        // The carousel check comes first, so a carousel's primary item type is never consulted.
        if (adItem.getResponse().isCarousel()) {
            showCarouselAd(adItem, adParentView);
        } else {
            switch (adItem.getPrimaryItem().getItemType()) {
                case VIDEO -> showVideoAd(adItem, adParentView);
                case BANNER -> showBannerAd(adItem, adParentView);
                case SURVEY -> showSurveyAd(adItem, adParentView);
                case PARALLAX -> showParallaxAd(adItem, adParentView);
                case ADX_UNIFIED -> showGoogleAd(adItem, adParentView);
                case FB_NATIVE, FB_NATIVE_BANNER -> showFacebookAd(adItem, adParentView);
                default -> showContentAd(adItem, adParentView);
            }
        }
    }

    private void showContentAd(AdItem adItem, ViewGroup parent) {
        // inflateInto clears the parent before adding, so the new layout replaces whatever was
        // shown there.
        inflateInto(parent, R.layout.interstitial_ctn_ad_content);
        NativeAdBinder.bindContentAd(adItem, parent, true);
    }

    private void showVideoAd(AdItem adItem, ViewGroup parent) {
        inflateInto(parent, R.layout.interstitial_ctn_ad_video);
        // The video, banner, survey and parallax binders also get the controller, which the base
        // fragment pauses, resumes and destroys along with its own lifecycle.
        NativeAdBinder.bindVideoAd(adController, adItem, parent);
    }

    private void showBannerAd(AdItem adItem, ViewGroup parent) {
        inflateInto(parent, R.layout.interstitial_ctn_ad_banner);
        NativeAdBinder.bindBannerAd(adController, adItem, parent);
    }

    private void showFacebookAd(AdItem adItem, ViewGroup parent) {
        inflateInto(parent, R.layout.interstitial_ctn_ad_facebook);
        NativeAdBinder.bindFacebookAd(adItem, parent);
    }

    private void showGoogleAd(AdItem adItem, ViewGroup parent) {
        inflateInto(parent, R.layout.interstitial_ctn_ad_google);
        NativeAdBinder.bindGoogleAd(adItem, parent);
    }

    private void showCarouselAd(AdItem adItem, ViewGroup parent) {
        inflateInto(parent, R.layout.interstitial_ctn_ad_carousal);
        NativeAdBinder.bindCarouselAd(adItem, parent);
    }

    private void showSurveyAd(AdItem adItem, ViewGroup parent) {
        inflateInto(parent, R.layout.colomobia_ad_survey);
        NativeAdBinder.bindSurveyAd(adController, adItem, parent);
    }

    private void showParallaxAd(AdItem adItem, ViewGroup parent) {
        inflateInto(parent, R.layout.colomobia_ad_parallex);
        NativeAdBinder.bindParallaxAd(adController, adItem, parent);
    }
}
