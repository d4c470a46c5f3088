// Stand-in for the missing core of the bundled Nimbus ad SDK (com.valtator; the exchange it bids on
// and its entry classes are not in the tree): the ad network is not rebuilt. The OpenRTB bid request.
package com.valtator.openrtb.request;

public class BidRequest {
    public Imp[] imp;
    public App app;
    public Device device;
    public Format format;
    public User user;
    public Regs regs;
    public String[] badv;
    public int test;
    public BidExt ext;

    public static class BidExt {
        public String session_id;
    }
}
