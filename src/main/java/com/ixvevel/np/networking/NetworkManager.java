/*
 * Wraps the shared connectivity monitor in a lazily created singleton that forwards setup, state
 * queries and listener registration to it. The constructor registers the manager itself with the
 * monitor, but the manager's own callback does nothing. Listeners implement NetworkListener, whose
 * default bridge turns the monitor's callback into onNetworkChanged with a connected flag computed
 * from the NetworkInfo.
 */
package com.ixvevel.np.networking;

import android.content.Context;
import android.net.NetworkInfo;

import app.network.connectivity.monitor.ConnectivityMonitor;

public class NetworkManager implements ConnectivityMonitor.ConnectivityListener {

    private static NetworkManager instance;
    private final ConnectivityMonitor monitor;

    private NetworkManager() {
        monitor = ConnectivityMonitor.getInstance();
        monitor.addListener(this);
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }


    public void initialize() {
        monitor.initialize();
    }


    public String getCacheKey() {
        return monitor.getCacheKey();
    }


    /**
     * NetworkRequest.addWithRetryPolicy reads this value to pick its timeouts and retry counts.
     */
    public int getCount() {
        return monitor.getCount();
    }


    public boolean isReady() {
        return monitor.isReady();
    }


    public void reset() {
        monitor.reset();
    }


    public void setEnabled(boolean isEnabled) {
        monitor.setEnabled(isEnabled);
    }


    public void configure(Context context) {
        monitor.configure(context);
    }


    public void addListener(NetworkListener listener) {
        monitor.addListener(listener);
    }


    public void removeListener(NetworkListener listener) {
        monitor.removeListener(listener);
    }

    /**
     * Does nothing; reactions to connectivity changes come from the listeners added through
     * addListener.
     */
    @Override
    public void onConnectivityChanged(NetworkInfo networkInfo, boolean isNetworkChanged) {
    }


    public interface NetworkListener extends ConnectivityMonitor.ConnectivityListener {
        /** What the screens and managers override. */
        void onNetworkChanged(NetworkInfo networkInfo, boolean connected);

        /**
         * The monitor's isNetworkChanged flag is dropped here, and a null NetworkInfo is reported
         * as not connected.
         */
        @Override
        default void onConnectivityChanged(NetworkInfo networkInfo, boolean isNetworkChanged) {
            // the screens and managers take the second argument as "connected"
            onNetworkChanged(networkInfo, networkInfo != null && networkInfo.isConnected());
        }
    }
}
