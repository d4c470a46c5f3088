// Stand-in for the OpenWrap SDK (com.pubmatic.sdk, its short names as the code imports them),
// which no registry serves: the header-bidding network is not rebuilt. The banner view: f0() loads through its event
// handler and tells its listener (a) the result; N() destroys it.
package com.pubmatic.sdk.openwrap.a;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.pubmatic.sdk.common.f_2;

public class c_2 extends FrameLayout {
    private final com.pubmatic.sdk.openwrap.eventhandler.dfp.a handler;
    private a listener;
    private AdManagerAdView adView;
    private boolean destroyed;

    public abstract static class a {
        public void c(c_2 view, f_2 error) {}

        public void e(c_2 view) {}
    }

    /**
     * publisherId, profileId and adUnitId are ignored here, though the real banner view uses them
     * to request bids.
     */
    public c_2(Context context, String publisherId, int profileId, String adUnitId, com.pubmatic.sdk.openwrap.eventhandler.dfp.a handler) {
        super(context);
        this.handler = handler;
    }

    public void setListener(a l) { listener = l; }

    public void f0() {
        // Goes straight to the event handler, while the real banner first runs an OpenWrap bid
        // auction.
        adView = handler.load(new com.pubmatic.sdk.openwrap.eventhandler.dfp.a.Result() {
            public void loaded(AdManagerAdView view) {
                if (destroyed) return;
                removeAllViews();
                addView(view);
                if (listener != null) listener.e(c_2.this);
            }

            public void failed(LoadAdError error) {
                if (!destroyed && listener != null) listener.c(c_2.this, new f_2(error.getCode(), error.getMessage()));
            }
        });
    }

    public void N() {
        destroyed = true;
        if (adView != null) adView.destroy();
        removeAllViews();
    }
}
