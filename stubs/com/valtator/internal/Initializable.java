// Stand-in for the missing core of the bundled Nimbus ad SDK (com.valtator; the exchange it bids on
// and its entry classes are not in the tree): the ad network is not rebuilt. A component that the SDK initializes.
package com.valtator.internal;

public interface Initializable {
    void initialize();
}
