// Stand-in for play-services-ads (not served): a banner view. A load answers no fill, on the
// main thread, unless a test arranged an ad in MobileAds.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Unlike the real banner, which requests an ad, a load here reports onAdLoaded whenever
 * MobileAds.arrangedAd holds any object of whatever type, and pause and resume do nothing.
 */
public class BaseAdView extends ViewGroup {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;
    private AdRequest request;

    public BaseAdView(Context context) {
        super(context);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String id) { adUnitId = id; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdSize(AdSize size) { adSize = size; }

    public AdSize getAdSize() { return adSize; }

    public void setAdListener(AdListener listener) { adListener = listener; }

    public AdListener getAdListener() { return adListener; }

    /** The request of the last load: what the ad network would be sent. */
    public AdRequest getRequest() { return request; }

    public void loadAd(AdRequest request) {
        this.request = request;
        final boolean fill = MobileAds.arrangedAd != null;
        StubAnswers.post(() -> {
            if (destroyed || adListener == null) return;
            if (fill) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(StubAnswers.noFill());
        });
    }

    public void pause() {}

    public void resume() {}

    public void destroy() { destroyed = true; }

    /** Takes its ad size, as the real banner does; a full-width size takes the width it is given. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = adSize == null ? 0 : adSize.getWidth() < 0 ? MeasureSpec.getSize(widthSpec) : adSize.getWidthInPixels(getContext());
        int h = adSize == null || adSize.getHeight() < 0 ? 0 : adSize.getHeightInPixels(getContext());
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).layout(0, 0, r - l, b - t);
    }
}
