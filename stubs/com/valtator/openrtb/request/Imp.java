// Stand-in for the missing core of the bundled Nimbus ad SDK (com.valtator; the exchange it bids on
// and its entry classes are not in the tree): the ad network is not rebuilt. The OpenRTB impression.
package com.valtator.openrtb.request;

public class Imp {
    public Banner banner;
    public Video video;
    public Integer instl;
    public ImpExt ext;

    public static class ImpExt {
        public String position;
    }
}
