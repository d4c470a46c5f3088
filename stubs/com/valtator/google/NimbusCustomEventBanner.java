// Stand-in for the missing core of the bundled Nimbus ad SDK (com.valtator; the exchange it bids on
// and its entry classes are not in the tree): the ad network is not rebuilt. The Ad Manager custom event that renders a
// Nimbus banner: its request parameters are a position name and an ad type.
package com.valtator.google;

import android.os.Bundle;

public class NimbusCustomEventBanner {
    public static Bundle newRequestParameters(String position, int adType) {
        Bundle b = new Bundle();
        b.putString("position", position);
        b.putInt("type", adType);
        return b;
    }
}
