// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. Keeps the views of a screen's ad items.
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ColombiaAdManager {
    public enum ITEM_TYPE {
        GENERAL, PRODUCT, APP, CONTENT, VIDEO, BANNER, LEADGEN, SURVEY, PARALLAX, ADX_UNIFIED,
        FB_NATIVE, FB_NATIVE_BANNER, GAM_NATIVE, AUDIO_BANNER, INTERSTITIAL_VIDEO, VIDEO_INCENTIVE;

        /** The type's number in ad unit settings. */
        public int getIntVal() { return ordinal(); }
    }

    public enum BANNER_TYPE { STATIC_IMAGE, HTML, ADX, DFP_GPA, COL_GPA }

    public enum PARALLAX_TYPE { UNKNOWN, STATIC_IMAGE, HTML }

    public enum VIEW_TYPE { MID, FULLSCREEN }

    public enum URL_TYPE { AD_IMAGE_, MEDIA_, PRE_IMAGE_ }

    public enum GENDER { MALE, FEMALE, OTHER }

    private final Context context;
    private final Map<String, View> views = new HashMap<>();
    private boolean paused;

    private ColombiaAdManager(Context context) { this.context = context; }

    public static ColombiaAdManager create(Context context) {
        return new ColombiaAdManager(context);
    }

    public Context getContext() { return context; }

    public void addView(String uid, View view) { views.put(uid, view); }

    public View getView(String uid) { return views.get(uid); }

    /** The video ad view kept for the item with this uid, if any. */
    public ColombiaNativeVideoAdView getColombiaNativeVideoAdView(String uid) {
        View v = views.get(uid);
        return v instanceof ColombiaNativeVideoAdView ? (ColombiaNativeVideoAdView) v : null;
    }

    public void onPause() { paused = true; }

    public void onResume() { paused = false; }

    public boolean isPaused() { return paused; }

    public void reset() { views.clear(); }

    public void destroy() { views.clear(); }
}
