// Stand-in for the missing core of the bundled Nimbus ad SDK (com.valtator; the exchange it bids on
// and its entry classes are not in the tree): the ad network is not rebuilt. A companion ad size of a video request.
package com.valtator.renderer;

public class CompanionAd {
    public final int width;
    public final int height;

    public CompanionAd(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
