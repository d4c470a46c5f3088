/*
 * Loads Facebook Audience Network native ads from a server-supplied bid token and reports the
 * outcome to callers. Both load paths parse the token as a JSON object holding a placement id and
 * a bid payload, build an SDK ad object for that placement, and load it with the payload through
 * the SDK's load config builder. loadBannerAd reports to an EntityListener straight from the SDK
 * callbacks. loadBidItem sends success through dispatchLoaded and failure through notifyFailed,
 * and both post to the main thread. On success the wrapped ad is stored on the entity or response
 * before the listener is told.
 */
package ad.request;

import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.ixvevel.colombia.android.adapters.FbNativeAd;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.service.AdListener;
import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.ItemResponse;

import app.util.common.StringUtils;
import ads.core.AdFeatureFlags;
import ads.core.AdUnitParser;
import feed.callback.EntityListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FbBidLoader {

    private static final String TAG = "a.a.a.a.f.d";

    public static String getTag() {
        return TAG;
    }

    /**
     * The SDK listeners in loadBidItem use this to hand a filled response to postItemLoaded on the
     * given loader, which delivers it on the main thread.
     */
    public static void dispatchLoaded(FbBidLoader fbBidLoader, AdListener listener, AdRequestInfo adRequestInfo, ItemResponse response) {
        fbBidLoader.postItemLoaded(listener, adRequestInfo, response);
    }

    /**
     * Reports a failed bid load. If updateResponseFromBackup returns true for this request, no
     * failure is reported at all. Otherwise the listener held by the response is called later on
     * the main thread, and a null listener is skipped. The request must be a ColombiaAdRequest, or
     * the cast throws inside the posted task.
     */
    public static void notifyFailed(final AdRequestInfo adRequestInfo, final ItemResponse response, final Exception e) {
        if (response.updateResponseFromBackup(adRequestInfo)) {
            return;
        }
        // Posting to the main looper runs the failure callback on the UI thread, whichever thread
        // the SDK error or parse failure happened on.
        new  Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (response.getAdListener() != null) {
                    response.getAdListener().onItemRequestFailed((ColombiaAdRequest) adRequestInfo, response, e);
                }
            }
        });
    }

    /**
     * Delivers onItemLoaded on the main thread and skips a null listener. Anything the listener
     * throws is caught and dropped, so it never leaves the posted task.
     */
    private void postItemLoaded(final AdListener listener, final AdRequestInfo adRequestInfo, final ItemResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    if (listener != null) {
                        listener.onItemLoaded((ColombiaAdRequest) adRequestInfo, response);
                    }
                } catch (Throwable ignored) {
                }

            }
        });
    }

    /**
     * Loads a native banner ad for a feed entity. It calls onComplete(entity, true) once the ad is
     * attached to the entity. It calls onComplete(entity, false) on an empty bid, on a token
     * without either key, on a setup exception, or on an SDK error. The bid must be a JSON object
     * string such as {"platformPlacementId":"p1","payload":"x"}, where both fields are strings.
     */
    public void loadBannerAd(final CmEntity entity, final String bid, final EntityListener listener) {

        try {
            if (StringUtils.isEmpty(bid)) {
                listener.onComplete(entity,false);
            }else {
                // Text that is not a JSON object throws a JSONException, and so does getString on
                // a missing key; the catch below turns either into onComplete false.
                JSONObject dataJson = new JSONObject(bid);
                String placementId = dataJson.getString("platformPlacementId");
                String bidData = dataJson.getString("payload");


                final NativeBannerAd nativeBannerAd = new NativeBannerAd(AdFeatureFlags.getContext(), placementId);
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        listener.onComplete(entity,false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The entity gets the network id and the wrapped ad before
                        // onComplete(true), so the listener can read them from the entity.
                        entity.setAdNtwkId("16293");
                        FbNativeAd fbNativeAd = new FbNativeAd((nativeBannerAd));
                        fbNativeAd.setItemResponse(entity);
                        entity.setPaidItem(fbNativeAd);

                        listener.onComplete(entity,true);

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.internal(FbBidLoader.getTag(), "Native Fb ad clicked!");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.internal(FbBidLoader.getTag(), "Native Fb ad impression logged!");
                    }
                };
                // The listener is attached through the load config, and the payload goes to
                // withBid so the SDK loads the ad for that bid.
                NativeAdBase.NativeAdLoadConfigBuilder configBuilder = nativeBannerAd.buildLoadAdConfig();
                configBuilder.withAdListener(nativeAdListener);

                configBuilder.withBid(bidData);
                NativeAdBase.NativeLoadAdConfig nativeAdLoadConfig = configBuilder.build();
                nativeBannerAd.loadAd(nativeAdLoadConfig);
            }
        }catch (Exception e){
            // Only synchronous setup failures reach this catch; errors after loadAd returns arrive
            // through onError instead.
            Log.internal(TAG,"Exception",e);
            listener.onComplete(entity,false);
        }
    }

    /**
     * Loads a bid item into an ItemResponse for a Colombia request. The token is parsed as in
     * loadBannerAd, and AdUnitParser.getFbFlag on the placement id picks the ad class; for
     * example, code 23 builds a NativeBannerAd. Any code other than 0 or 23 fails with "not
     * suported". Every failure goes through notifyFailed, and success goes through dispatchLoaded
     * with the listener held by the response.
     */
    public void loadBidItem(final ColombiaAdRequest request, final ItemResponse response, String bidToken) {

        // An empty token fails before any JSON parsing or SDK object is created.
        if (StringUtils.isEmpty(bidToken)) {
            notifyFailed(request, response, new Exception("Fb biditem : bid data empty"));
            return;
        }
        JSONObject dataJson;

        String placementId;
        String bidData;
        try {
            dataJson = new JSONObject(bidToken);
            placementId = dataJson.getString("platformPlacementId");
            bidData = dataJson.getString("payload");
        } catch (JSONException e) {
            notifyFailed(request, response, new Exception("Fb biditem : "+e.getMessage()));
            return;
        }

        // 0 loads a native ad, 23 a native banner ad
        int adNumCode = AdUnitParser.getFbFlag(placementId);
        if (adNumCode == 0) {
            final NativeAd nativeAd1 = new NativeAd(AdFeatureFlags.getContext(), placementId);

            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    notifyFailed(request, response, new Exception("Fb biditem : "+adError.getErrorMessage()));
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The network id and paid item are set before dispatch, so the listener
                    // receives a filled response. setItemResponse links the wrapper back to that
                    // response.
                    FbNativeAd nativeAd = new FbNativeAd((nativeAd1));
                    response.setAdNtwkId("16293");
                    response.setPaidItem(nativeAd);
                    nativeAd.setItemResponse(response);
                    dispatchLoaded(FbBidLoader.this,response.getAdListener(),request,response);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.internal(FbBidLoader.getTag(), "Native Fb ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.internal(FbBidLoader.getTag(),"Native Fb ad impression logged!");
                }
            };
            // Held as NativeAdBase, so the load steps are the same calls as in the banner branch.
            com.facebook.ads.NativeAdBase nativeAd;

            nativeAd = nativeAd1;
            com.facebook.ads.NativeAdBase.NativeAdLoadConfigBuilder nativeAdBuilder = nativeAd.buildLoadAdConfig();
            com.facebook.ads.NativeAdBase.NativeLoadAdConfig nativeAdLoadConfig =nativeAdBuilder.withAdListener(nativeAdListener).withBid(bidData).build();
            nativeAd.loadAd(nativeAdLoadConfig);
        } else if (adNumCode == 23) {
            // Same flow as code 0, but with a NativeBannerAd; FbNativeAd wraps either type.
            final NativeBannerAd nativeAd1 = new NativeBannerAd(AdFeatureFlags.getContext(), placementId);

            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    notifyFailed(request, response, new Exception("Fb biditem : "+adError.getErrorMessage()));
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    FbNativeAd nativeAd = new FbNativeAd((nativeAd1));
                    response.setAdNtwkId("16293");
                    response.setPaidItem(nativeAd);
                    nativeAd.setItemResponse(response);
                    dispatchLoaded(FbBidLoader.this,response.getAdListener(),request,response);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.internal(FbBidLoader.getTag(),"Native Fb ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.internal(FbBidLoader.getTag(), "Native Fb ad impression logged!");
                }
            };
            com.facebook.ads.NativeAdBase nativeAd;

            nativeAd = nativeAd1;
            com.facebook.ads.NativeAdBase.NativeAdLoadConfigBuilder nativeAdBuilder = nativeAd.buildLoadAdConfig();
            com.facebook.ads.NativeAdBase.NativeLoadAdConfig nativeAdLoadConfig = nativeAdBuilder.withAdListener(nativeAdListener).withBid(bidData).build();
            nativeAd.loadAd(nativeAdLoadConfig);


        } else {
            // Any other code ends here, without creating an SDK ad object.
            notifyFailed(request, response, new Exception("Fb biditem : not suported"));

        }
    }
}
