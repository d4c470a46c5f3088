// Stand-in for the missing core of the bundled Nimbus ad SDK (com.valtator; the exchange it bids on
// and its entry classes are not in the tree): the ad network is not rebuilt. The OpenRTB user object.
package com.valtator.openrtb.request;

public class User {
    public String id;
}
