// Stand-in for the OpenWrap SDK (com.pubmatic.sdk, its short names as the code imports them),
// which no registry serves: the header-bidding network is not rebuilt. A bid; with no bidder here, there is none.
package com.pubmatic.sdk.openwrap.core;

/**
 * Empty, unlike the real bid.
 */
public class d_2 {
}
