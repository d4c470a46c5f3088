/*
 * Picks a layout for a native ad, inflates it into a container and binds the ad data with a binder
 * chosen from the ad's item type. bindAdToGroup is one entry path; createAdHolder followed by
 * bindHolderAd is the other. Both end in bindAdView, and on the holder path borders are also
 * hidden for paid ads.
 */
package com.ixvevel.np.shared.ui.ads.render;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.utils.NativeAdBinder;

public class AdBinder extends SingleItemAdapter {
    protected AdBinder() {
        super(0);
    }

    private static int getLayoutId(AdItem item) {
        return NativeAdBinder.getAdLayoutId(item);
    }

    private static int getLayoutForType(int ct) {
        return NativeAdBinder.getDetailLayout(ct);
    }

    public static int getItemLayout(int type, AdItem item) {
        // A null item maps to the empty layout; otherwise the result is the sum of the two
        // NativeAdBinder lookups.
        return item != null ? getLayoutForType(type) + getLayoutId(item) : R.layout.ad_empty;
    }

    public static void bindAdToGroup(ViewGroup parent, AdController adController, AdItem adData) {
        inflateInto(adData, parent);
        bindAdView(adController, adData, parent);
    }

    public static void bindHolderAd(AdContainerViewHolder holder, AdController adController,
                                    AdItem adData) {
        // Null ad data leaves the holder untouched.
        if (adData != null)
            bindHolder(adController, adData, holder);
    }

    private static void bindHolder(AdController adController, AdItem adData,
                                   AdContainerViewHolder holder) {
        // INVISIBLE rather than GONE keeps the space of the top and bottom views; both must exist
        // for either to be hidden.
        if (adData.isPaid() && holder.dataContainer != null) {
            View top = holder.dataContainer.findViewById(R.id.vw_top);
            View bottom = holder.dataContainer.findViewById(R.id.vw_bottom);
            if (top != null && bottom != null) {
                top.setVisibility(View.INVISIBLE);
                bottom.setVisibility(View.INVISIBLE);
            }
        }
        bindAdView(adController, adData, holder.parentContainer);
    }

    public static void inflateLayout(Context context, AdItem adData, ViewGroup parent) {
        // Removing the old views first leaves exactly one ad layout in the parent; a null parent
        // or null data does nothing.
        if (parent == null || adData == null) return;

        int id = getLayoutId(adData);
        View view = View.inflate(context, id, null);
        parent.removeAllViews();
        parent.addView(view);
    }

    public static void inflateInto(AdItem adData, ViewGroup parent) {
        // parent must not be null here, since its context is read before inflateLayout checks it.
        Context context = parent.getContext();
        inflateLayout(context, adData, parent);
    }

    public static View bindAdView(AdController adController, AdItem adData, ViewGroup parent) {
        // The carousel check runs before the item type, so a carousel response always uses the
        // carousel binder; any type not listed falls back to the content binder.
        ColombiaAdManager.ITEM_TYPE source = adData.getPrimaryItem().getItemType();
        if (adData.getResponse().isCarousel()) {
            return NativeAdBinder.bindCarouselAd(adData, parent);
        } else if (source == ColombiaAdManager.ITEM_TYPE.ADX_UNIFIED) {
            return NativeAdBinder.bindGoogleAd(adData, parent);
        } else if (source == ColombiaAdManager.ITEM_TYPE.FB_NATIVE
                || source == ColombiaAdManager.ITEM_TYPE.FB_NATIVE_BANNER) {
            return NativeAdBinder.bindFacebookAd(adData, parent);
        } else if (source == ColombiaAdManager.ITEM_TYPE.PARALLAX) {
            return NativeAdBinder.bindParallaxAd(adController, adData, parent);
        } else if (source == ColombiaAdManager.ITEM_TYPE.SURVEY) {
            return NativeAdBinder.bindSurveyAd(adController, adData, parent);
        } else if (source == ColombiaAdManager.ITEM_TYPE.VIDEO) {
            return NativeAdBinder.bindVideoAd(adController, adData, parent);
        } else if (source == ColombiaAdManager.ITEM_TYPE.BANNER) {
            return NativeAdBinder.bindBannerAd(adController, adData, parent);
        } else {
            return NativeAdBinder.bindContentAd(adData, parent, true);
        }
    }

    public static AdContainerViewHolder createAdHolder(Context context, ViewGroup parent, int id,
                                                       AdItem adData, int adSlotType) {
        // No holder is made for the empty layout, so callers must handle null.
        if (id == R.layout.ad_empty) return null;

        int type = getLayoutForType(adSlotType);
        AdContainerViewHolder holder = new AdContainerViewHolder(type, context, parent);
        inflateInto(adData, holder.parentContainer);
        return holder;
    }

    public static class AdContainerViewHolder extends SingleTypeAdapter.ItemHolder
            implements com.ixvevel.np.shared.interstitial.AdController.AdView2 {
        ViewGroup dataContainer = (ViewGroup) findView(R.id.ll_data);
        ViewGroup parentContainer = (ViewGroup) findView(R.id.ll_parent);

        private AdContainerViewHolder(int i, Context context, ViewGroup parent) {
            super(i, context, parent);
        }

        @Override
        public void onAdLoaded(AdController adController, Object data) {
            // Only AdItem data is bound; other results are ignored, and onAdUnavailable does
            // nothing.
            if (data instanceof AdItem)
                AdBinder.bindHolderAd(this, adController, (AdItem) data);
        }

        @Override
        public void onAdUnavailable() {
        }
    }
}
