// Stand-in for play-services-ads (not served): options of banners loaded through AdLoader.
package com.google.android.gms.ads.formats;

public final class AdManagerAdViewOptions {
    public static final class Builder {
        public AdManagerAdViewOptions build() { return new AdManagerAdViewOptions(); }
    }
}
