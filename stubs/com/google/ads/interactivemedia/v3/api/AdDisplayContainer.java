// Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), which no
// registry serves: the video ad network is not rebuilt.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Collection;

public interface AdDisplayContainer {
    ViewGroup getAdContainer();

    void setAdContainer(ViewGroup container);

    void setPlayer(VideoAdPlayer player);

    void setCompanionSlots(Collection<CompanionAdSlot> slots);
}
