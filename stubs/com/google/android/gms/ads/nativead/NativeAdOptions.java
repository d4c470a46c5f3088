// Stand-in for play-services-ads (not served): options of a native load.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    public static final class Builder {
        /**
         * Both setters ignore their argument, unlike the real builder.
         */
        public Builder setReturnUrlsForImageAssets(boolean b) { return this; }

        public Builder setRequestMultipleImages(boolean b) { return this; }

        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
