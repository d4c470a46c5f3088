// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry serves: the ad
// network is not rebuilt. There is no bidder here, so the token is empty.
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return "";
    }
}
