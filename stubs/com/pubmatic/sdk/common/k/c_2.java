// Stand-in for the OpenWrap SDK (com.pubmatic.sdk, its short names as the code imports them),
// which no registry serves: the header-bidding network is not rebuilt. The application info: f() sets the store URL.
package com.pubmatic.sdk.common.k;

import java.net.URL;

public class c_2 {
    private URL storeUrl;

    public void f(URL url) { storeUrl = url; }

    public URL getStoreUrl() { return storeUrl; }
}
