// Stand-in for the OpenWrap SDK (com.pubmatic.sdk, its short names as the code imports them),
// which no registry serves: the header-bidding network is not rebuilt. The SDK entry: b() sets the application info.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.k.c_2;

public final class a {
    private static c_2 applicationInfo;

    public static void b(c_2 info) { applicationInfo = info; }

    public static c_2 getApplicationInfo() { return applicationInfo; }
}
