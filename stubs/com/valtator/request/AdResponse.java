// Stand-in for the missing core of the bundled Nimbus ad SDK (com.valtator; the exchange it bids on
// and its entry classes are not in the tree): the ad network is not rebuilt. The exchange's answer to a bid request.
package com.valtator.request;

public class AdResponse {
    public String type;
    public String auction_id;
    public String network;
    public String markup;
    public int width;
    public int height;

    public interface Listener {
        void onAdResponse(AdResponse response);
    }
}
