/*
 * An HttpStack that can also be told, through onNetworkChanged, that the device's network changed.
 */
package com.ixvevel.np.android.volley.toolbox;

/**
 * A stack of the app's request queues; onNetworkChanged() runs when the network changes, to drop
 * what the stack keeps open on the old network.
 */
public interface NetworkAwareHttpStack extends com.android.volley.toolbox.HttpStack {
    void onNetworkChanged();
}
