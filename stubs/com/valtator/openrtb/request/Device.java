// Stand-in for the missing core of the bundled Nimbus ad SDK (com.valtator; the exchange it bids on
// and its entry classes are not in the tree): the ad network is not rebuilt. The OpenRTB device object.
package com.valtator.openrtb.request;

public class Device {
    public String ua;
    public String ifa;
    public int lmt;
    public int connectiontype;
    public int w;
    public int h;
    public String os;
    public String osv;
    public String make;
    public String model;
    public int devicetype;
}
