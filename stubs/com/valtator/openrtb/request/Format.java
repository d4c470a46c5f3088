// Stand-in for the missing core of the bundled Nimbus ad SDK (com.valtator; the exchange it bids on
// and its entry classes are not in the tree): the ad network is not rebuilt. An OpenRTB size.
package com.valtator.openrtb.request;

public class Format {
    public static final Format PORTRAIT = new Format(320, 480);
    public static final Format LANDSCAPE = new Format(480, 320);

    public final int w;
    public final int h;

    public Format(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
