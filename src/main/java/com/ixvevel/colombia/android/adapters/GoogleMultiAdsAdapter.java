/*
 * Fetches Google native ads in batches of up to four for a Colombia ad request and reports the
 * outcome to the response's listener on the main thread. requestAd creates a
 * GoogleAdLoaderRequest, whose constructor derives a Google ad unit id from the response's ad unit
 * id, configures an AdLoader and starts the load. The native-ad callback collects items into a
 * list shared across callbacks and decides success or failure once the loader stops loading. Both
 * outcome paths post to the main looper and discard any exception thrown by the listener. Feed
 * requests are completed at once without a network call.
 */
package com.ixvevel.colombia.android.adapters;

import android.os.Handler;
import android.os.Looper;

import ads.adapter.BaseAdapter;
import ad.request.AdRequestInfo;
import feed.callback.EntityListener;
import ads.core.AdFeatureFlags;
import ads.core.AdUnitParser;
import app.util.common.StringUtils;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.ixvevel.colombia.android.service.AdListener;
import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;

import java.util.LinkedList;
import java.util.List;

public class GoogleMultiAdsAdapter extends BaseAdapter {

    @Override
    public void requestFeedAd(CmEntity feedEntity, final EntityListener entityListener) {
        // Feed entities are not loaded by this adapter; the listener is completed immediately with
        // false.
        entityListener.onComplete(feedEntity, false);
    }

    @Override
    public void requestAd(final AdRequestInfo requestInfo, final ItemResponse itemResponse) {
        // All loading starts inside the constructor, so the instance is not kept here.
        new GoogleAdLoaderRequest(requestInfo, itemResponse);
    }

    private void onItemLoadedOnMainThread(final AdRequestInfo requestInfo, final ItemResponse response) {
        final AdListener adListener = response.getAdListener();
        // Posting to the main looper puts the listener call on the UI thread, whatever thread the
        // Google SDK callback runs on; any Throwable from the listener is swallowed so it cannot
        // escape into the looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onItemLoaded((ColombiaAdRequest) requestInfo, response);

                    }

                } catch (Throwable t) {
                }
            }
        });

    }

    private void onItemFailedOnMainThread(final AdRequestInfo requestInfo, final ItemResponse itemResponse){
        final AdListener adListener = itemResponse.getAdListener();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        // Every caller of this method gets this same message, whatever the cause
                        // of the failure.
                        Exception ex = new Exception(
                                "failed with errorCode : empty google ad code");
                        adListener.onItemRequestFailed((ColombiaAdRequest) requestInfo, itemResponse, ex);
                    }
                } catch (Throwable t) {
                }
            }
        });
    }

    public class GoogleAdLoaderRequest {

        /**
         * Assigned only after the callbacks are registered; the callbacks read it to see whether
         * more ads are coming, and set it to null once a batch finishes or fails.
         */
        public AdLoader adLoader;

        public GoogleAdLoaderRequest(final AdRequestInfo requestInfo, final ItemResponse itemResponse) {
            final List<Item> nativeAds = new LinkedList();
            // If no Google id can be derived, failure is reported at once and Google is never
            // contacted.
            String googleAdCode = AdUnitParser.getGoogleDimId(itemResponse.getAdUnitId());

            if (!StringUtils.isEmpty(googleAdCode)) {
                AdLoader.Builder builder = new AdLoader.Builder(AdFeatureFlags.getAppContext(), googleAdCode);

                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd adData) {
                        // While the loader is still loading, more ads will follow, so this one is
                        // only collected.
                        if (adLoader.isLoading()) {
                            // a template has been loaded, let's add it to our
                            // list.
                            Item item = new GoogleNativeAd(adData, ColombiaAdManager.ITEM_TYPE.ADX_UNIFIED);
                            nativeAds.add(item);
                        } else {

                            //new native template the last one that was
                            // loaded.
                            Item item = new GoogleNativeAd(adData, ColombiaAdManager.ITEM_TYPE.ADX_UNIFIED);
                            nativeAds.add(item);


                            // Only a full batch counts as success: if three ads arrive and loading
                            // ends, failure is reported and the three collected items are not
                            // handed to the response.
                            if (nativeAds.size() == 4) {
                                itemResponse.setAdNtwkId("3793");
                                itemResponse.setPaidItems(nativeAds);
                                // Each item gets a reference to the response after the response
                                // holds the batch.
                                for (Item item1 : nativeAds) {
                                    ((GoogleNativeAd) item1).setItemResponse(itemResponse);
                                }
                                onItemLoadedOnMainThread(requestInfo, itemResponse);
                            } else {
                                onItemFailedOnMainThread(requestInfo, itemResponse);
                            }

                        // Released after the last ad of the batch has been handled.
                        adLoader = null;
                    }
                }
            });

            if (adLoader != null && adLoader.isLoading()) {
                onItemFailedOnMainThread(requestInfo, itemResponse);
                return;
            }

            com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // An SDK load error goes down the same failure path as a short batch.
                    onItemFailedOnMainThread(requestInfo, itemResponse);
                    adLoader = null;
                }
            };

            // Image URLs are returned instead of downloaded images when the request wants neither
            // image nor icon downloaded; one image per ad is requested, and loadAds asks for up to
            // four ads.
            adLoader = builder.withAdListener(adListener)
                    .withNativeAdOptions(
                            new NativeAdOptions.Builder().setReturnUrlsForImageAssets(!(requestInfo.downloadImage() || requestInfo.downloadIcon()))
                                    .setRequestMultipleImages(false).build())
                    .build();

            // Make the request for up to 4 ads
            adLoader.loadAds(new AdRequest.Builder().build(), 4);

            } else {
                onItemFailedOnMainThread(requestInfo, itemResponse);
            }

        }

    }

}
