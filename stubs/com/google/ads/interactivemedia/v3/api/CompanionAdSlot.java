// Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), which no
// registry serves: the video ad network is not rebuilt.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public interface CompanionAdSlot {
    void setContainer(ViewGroup container);

    void setSize(int width, int height);
}
