// Stand-in for play-services-ads (not served): the older Ad Manager banner view.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.admanager.AdManagerAdView;

public class PublisherAdView extends AdManagerAdView {
    public PublisherAdView(Context context) { super(context); }

    public PublisherAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void loadAd(PublisherAdRequest request) { super.loadAd(request.request); }
}
