// Part of the play-services-ads stand-in (not served): how its loads answer, on the main thread,
// with no fill unless a test arranged an ad in MobileAds.arrangedAd.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public final class StubAnswers {
    private StubAnswers() {}

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    static NativeAd arrangedNative() {
        Object ad = MobileAds.arrangedAd;
        return ad instanceof NativeAd ? (NativeAd) ad : null;
    }
}
