package com.ixvevel.np.networking;

import android.content.Context;
import android.net.NetworkInfo;

import app.network.connectivity.monitor.ConnectivityMonitor;

/**
 * Singleton facade over the shared ConnectivityMonitor; it registers itself as a listener but
 * ignores the callbacks.
 */
public class NetworkManager implements ConnectivityMonitor.ConnectivityListener {

    private static NetworkManager instance;
    private final ConnectivityMonitor manager;

    private NetworkManager() {
        manager = ConnectivityMonitor.getInstance();
        manager.addListener(this);
    }

    /**
     * Lazy init without synchronization, so two threads calling first at once can each build an
     * instance and register twice with the monitor.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }


    public void initialize() {
        manager.initialize();
    }


    public String getCacheKey() {
        return manager.getCacheKey();
    }


    public int getCount() {
        return manager.getCount();
    }


    public boolean isReady() {
        return manager.isReady();
    }


    public void reset() {
        manager.reset();
    }


    public void setEnabled(boolean isEnabled) {
        manager.setEnabled(isEnabled);
    }


    public void configure(Context context) {
        manager.configure(context);
    }


    /**
     * Listeners go straight to the monitor, so removal needs the same instance that was added.
     */
    public void addListener(NetworkListener listener) {
        manager.addListener(listener);
    }


    public void removeListener(NetworkListener listener) {
        manager.removeListener(listener);
    }

    @Override
    public void onConnectivityChanged(NetworkInfo networkInfo, boolean isNetworkChanged) {
    }


    public interface NetworkListener extends ConnectivityMonitor.ConnectivityListener {
        /** What the screens and managers override. */
        void onNetworkChanged(NetworkInfo networkInfo, boolean connected);

        @Override
        default void onConnectivityChanged(NetworkInfo networkInfo, boolean isNetworkChanged) {
            // the screens and managers take the second argument as "connected"
            onNetworkChanged(networkInfo, networkInfo != null && networkInfo.isConnected());
        }
    }
}
