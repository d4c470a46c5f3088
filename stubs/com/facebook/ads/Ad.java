// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry serves: the ad
// network is not rebuilt.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
