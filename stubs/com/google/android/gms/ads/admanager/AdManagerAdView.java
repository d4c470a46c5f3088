// Stand-in for play-services-ads (not served): the Ad Manager banner view with several sizes.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class AdManagerAdView extends BaseAdView {
    private AdSize[] adSizes;
    private AppEventListener appEventListener;

    public AdManagerAdView(Context context) { super(context); }

    public AdManagerAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdSizes(AdSize... sizes) {
        adSizes = sizes;
        if (sizes != null && sizes.length > 0) setAdSize(sizes[0]);
    }

    public AdSize[] getAdSizes() { return adSizes; }

    /**
     * The listener is only stored; unlike the real view, no creative ever sends it events.
     */
    public void setAppEventListener(AppEventListener l) { appEventListener = l; }

    public AppEventListener getAppEventListener() { return appEventListener; }
}
