// Stand-in for the OpenWrap SDK (com.pubmatic.sdk, its short names as the code imports them),
// which no registry serves: the header-bidding network is not rebuilt. The Ad Manager banner event handler: with no
// bid, it loads the Ad Manager banner itself, letting r()'s listener add targeting first.
package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.pubmatic.sdk.openwrap.core.d_2;

public class a {
    private final Context context;
    private final String adUnitId;
    private final AdSize[] sizes;
    private b configListener;

    public interface b {
        void configure(AdManagerAdView view, AdManagerAdRequest.Builder builder, d_2 bid);
    }

    /** What the banner view hears of the Ad Manager load. */
    public interface Result {
        void loaded(AdManagerAdView view);

        void failed(LoadAdError error);
    }

    public a(Context context, String adUnitId, AdSize... sizes) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.sizes = sizes;
    }

    public void r(b listener) { configListener = listener; }

    public AdManagerAdView load(final Result result) {
        final AdManagerAdView view = new AdManagerAdView(context);
        view.setAdUnitId(adUnitId);
        view.setAdSizes(sizes);
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        // The configure listener always gets a null bid, while the real handler passes the winning
        // OpenWrap bid for targeting.
        if (configListener != null) configListener.configure(view, builder, null);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { result.loaded(view); }

            @Override
            public void onAdFailedToLoad(LoadAdError error) { result.failed(error); }
        });
        view.loadAd(builder.build());
        return view;
    }
}
