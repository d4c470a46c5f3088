/*
 * Wraps a PubMatic OpenWrap banner behind AdSourceCallback. Callers set the unit id, sizes,
 * targeting and sections before load, because load reads them when it builds the handler `a` and
 * the c_2 object, registers this instance as the c_2 listener and calls f0. Every request builder
 * from the handler passes through applyRequest, which adds the targeting extras. The overridden c
 * reports an error code to the listener, while e hands the loaded view to notifyLoaded, which
 * defers onAdLoaded through the shared component.
 */
package com.ixvevel.np.shared.ui.ads.nativeads;

import android.content.Context;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.pubmatic.sdk.openwrap.eventhandler.dfp.a;
import com.ixvevel.np.core.base.DebouncedComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.ui.ads.AdListener2;
import com.ixvevel.np.shared.ui.ads.AdSourceCallback;
import com.ixvevel.np.shared.ui.ads.targeting.NimbusAdHelper;

import java.util.HashMap;

public class AdMobOpenWrapAd extends com.pubmatic.sdk.openwrap.a.c_2.a implements AdSourceCallback {

    private String adUnitId;
    private AdSize[] adSizes;
    private int adDuration;
    private final HashMap<String, String> customParams = new HashMap<>();
    private com.pubmatic.sdk.openwrap.a.c_2 openWrapAd;
    private AdListener2 listener;
    private String sections;
    /**
     * Obtained lazily from ServiceLocator by initCore and then reused; notifyLoaded depends on it,
     * so load must have run with a non-null context first.
     */
    private DebouncedComponent connection;

    private void applyTargeting(AdManagerAdRequest.Builder requestBuilder) {
        if (NimbusAdHelper.enabled) {
            NimbusAdHelper.addBannerExtras(requestBuilder, adDuration);
        }
        requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, NimbusAdHelper.toBundle(customParams));
    }

    private void notifyLoaded(final View view) {
        connection.postWhenIdle(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                // When the component is busy the runnable posts itself again, so onAdLoaded is
                // delivered only on a run that finds it idle; a listener that is null at run time
                // drops the callback.
                if (connection.isBusy())
                    connection.postWhenIdle(this);
                else {
                    AppLogger.debug("AdmobAds_OPENWRAP", "AdLoaded " + adUnitId);
                    listener.onAdLoaded(AdMobOpenWrapAd.this, view);
                }
            }
        });
    }

    private void initCore(Context context) {
        if (context == null) return;
        if (connection == null) {
            connection = ServiceLocator.getInstance(context).getAdsComponentWrapper();
        }
    }

    @Override
    public void load(Context context, AdListener2 cb) {
        listener = cb;
        initCore(context);
        a gamEventHandler = new a(context, adUnitId, adSizes);
        // Every builder from the handler goes through applyRequest, so each request carries
        // whatever setTargeting last stored.
        gamEventHandler.r((adView, builder, request) -> applyRequest(adView, builder, request));
        openWrapAd = new com.pubmatic.sdk.openwrap.a.c_2(
                context, NimbusAdHelper.adTag, NimbusAdHelper.counter,
                adUnitId, gamEventHandler);
        openWrapAd.setListener(this);
        openWrapAd.f0();
        AppLogger.debug("AdmobAds_OPENWRAP", "AdRequested " + adUnitId + " Sections:" + sections);
    }

    @Override
    public void c(com.pubmatic.sdk.openwrap.a.c_2 openWrapBannerAd, com.pubmatic.sdk.common.f_2 error) {
        super.c(openWrapBannerAd, error);
        if (listener == null) {
            return;
        }

        AppLogger.debug("AdmobAds_OPENWRAP", "Failed " + adUnitId + " " + error.c());
        // The listener gets the int from error.b(), while the log line uses error.c().
        listener.onAdFailed(AdMobOpenWrapAd.this, error.b());
    }

    @Override
    public void e(com.pubmatic.sdk.openwrap.a.c_2 openWrapBannerAd) {
        super.e(openWrapBannerAd);
        notifyLoaded(openWrapBannerAd);
    }

    @Override
    public void destroy() {
        if (openWrapAd != null) {
            openWrapAd.N();
        }
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize[] adSizes) {
        this.adSizes = adSizes;
    }

    public void setTargeting(int adDuration, HashMap<String, String> params) {
        this.adDuration = adDuration;
        // Clearing first keeps keys from an earlier call out of later requests; a null map makes
        // putAll throw after the old entries are already gone.
        customParams.clear();
        customParams.putAll(params);
    }

    /**
     * Only the builder is used; the view and request arguments are ignored.
     */
    private void applyRequest(AdManagerAdView adView, AdManagerAdRequest.Builder builder, com.pubmatic.sdk.openwrap.core.d_2 request) {
        applyTargeting(builder);
    }

    public void setSections(String sections) {
        this.sections = sections;
    }
}
