// Stand-in for the missing core of the bundled Nimbus ad SDK (com.valtator; the exchange it bids on
// and its entry classes are not in the tree): the ad network is not rebuilt. The OpenRTB app object.
package com.valtator.openrtb.request;

public class App {
    public String name;
    public String bundle;
    public String domain;
    public String storeurl;
    public String ver;
}
