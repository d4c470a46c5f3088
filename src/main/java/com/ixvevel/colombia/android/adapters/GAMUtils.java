/*
 * Converts the SDK's own ad sizes to Google Mobile Ads sizes, extracts a key=value targeting pair
 * from an ItemResponse, and delivers a loaded item to its listener on the main thread. GAMRequest
 * uses these helpers while building and completing a load.
 */
package com.ixvevel.colombia.android.adapters;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;
import com.ixvevel.colombia.android.service.AdListener;
import com.ixvevel.colombia.android.service.BaseAdRequest;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.ItemResponse;

public class GAMUtils {
    /**
     * Named sizes map by equals to the matching Google constants; any other size becomes a custom
     * size from its width and height. For example, a 300x600 size that matches no listed constant
     * yields new AdSize(300, 600). Null maps to null.
     */
    public static AdSize getAdSize(com.ixvevel.colombia.android.service.AdSize adSize) {
        if (adSize == null) {
            return null;
        }
        if (com.ixvevel.colombia.android.service.AdSize.BANNER.equals(adSize)) {
            return AdSize.BANNER;
        }
        if (com.ixvevel.colombia.android.service.AdSize.FULL_BANNER.equals(adSize)) {
            return AdSize.FULL_BANNER;
        }
        if (com.ixvevel.colombia.android.service.AdSize.LARGE_BANNER.equals(adSize)) {
            return AdSize.LARGE_BANNER;
        }
        if (com.ixvevel.colombia.android.service.AdSize.LEADERBOARD.equals(adSize)) {
            return AdSize.LEADERBOARD;
        }
        if (com.ixvevel.colombia.android.service.AdSize.MEDIUM_RECTANGLE.equals(adSize)) {
            return AdSize.MEDIUM_RECTANGLE;
        }
        if (com.ixvevel.colombia.android.service.AdSize.FLUID.equals(adSize)) {
            return AdSize.FLUID;
        }
        return new AdSize(adSize.getWidth(), adSize.getHeight());
    }

    /**
     * Returns null for a null or empty array, which GAMRequest treats as an invalid size. Null
     * elements are kept as null entries.
     */
    public static AdSize[] getAdSizeFromGAM(com.ixvevel.colombia.android.service.AdSize[] adSizeArr) {
        if (adSizeArr == null || adSizeArr.length <= 0) {
            return null;
        }
        AdSize[] googleSizes = new AdSize[adSizeArr.length];
        for (int i = 0; i < adSizeArr.length; i++) {
            googleSizes[i] = getAdSize(adSizeArr[i]);
        }
        return googleSizes;
    }

    public static String[] getGam(ItemResponse itemResponse) {
        // The first paid item's value is used when the response is successful and that item has
        // one. Otherwise the response-level value is used, which may itself be null.
        String gam = (!itemResponse.isSuccessful() || itemResponse.getPaidItems() == null || itemResponse.getPaidItems().size() <= 0 || itemResponse.getPaidItems().get(0).getGam() == null) ? itemResponse.getGam() != null ? itemResponse.getGam() : null : itemResponse.getPaidItems().get(0).getGam();
        if (gam != null && gam.contains("=")) {
            // split drops trailing empty strings, so "k=v" gives two parts but "k=" gives just
            // ["k"].
            return gam.split("=");
        }
        return null;
    }

    public static void onItemLoadedOnMainThread(final BaseAdRequest adRequest, final ItemResponse itemResponse) {
        // The listener is read now, on the caller's thread, before the work is posted; if it is
        // null, nothing is delivered.
        final AdListener adListener = itemResponse.getAdListener();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from the listener, including a ClassCastException when adRequest
                // is not a ColombiaAdRequest, is swallowed so it cannot reach the main looper.
                try {
                    if (adListener != null) {
                        adListener.onItemLoaded((ColombiaAdRequest) adRequest, itemResponse);
                    }
                    // This handler is created per call, so clearing its queue does not touch other
                    // deliveries.
                    handler.removeCallbacksAndMessages(null);
                } catch (Throwable unused) {
                }
            }
        });
    }
}
