/*
 * Keeps one process-wide monitor. Once configure registers its receiver, each connectivity
 * broadcast or initialize call re-reads the network type, compares it with the stored type to
 * decide isNetworkChanged, and tells the listeners unless the monitor is disabled. The stored type
 * is the shared state: getCacheKey and getCount read it, reset clears it, and each broadcast
 * replaces it. configure must run first; before it, initialize does nothing, isReady is false and
 * the type reads as undefined.
 */
package app.network.connectivity.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.net.image.NetworkUtil;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the device's connectivity and tells its listeners when it changes. The network is
 * described by its type name ("wifi", "2G" ... as NetworkUtil names it) and by a code that the
 * request queue picks its timeouts with.
 */
public class ConnectivityMonitor {

    /** Told on each connectivity broadcast; isNetworkChanged is true when the network type changed. */
    public interface ConnectivityListener {
        void onConnectivityChanged(NetworkInfo networkInfo, boolean isNetworkChanged);
    }

    private static ConnectivityMonitor instance;

    /**
     * A copy-on-write list lets a listener add or remove listeners during a notification; the loop
     * keeps walking the snapshot it started with.
     */
    private final CopyOnWriteArrayList<ConnectivityListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private BroadcastReceiver receiver;
    private boolean enabled = true;
    private String networkType;

    public static synchronized ConnectivityMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectivityMonitor();
        }
        return instance;
    }

    /** Starts following connectivity with the application context; later calls with the same application change nothing. */
    public synchronized void configure(Context context) {
        // && binds before ||, so the call returns on a null context, or when a receiver already
        // exists for the same application context.
        if (context == null || receiver != null && this.context == context.getApplicationContext()) {
            return;
        }
        this.context = context.getApplicationContext();
        networkType = NetworkUtil.getNetworkType(this.context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onConnectivityBroadcast();
            }
        };
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Reads the current network again and tells the listeners, as a broadcast does (an error view's retry asks for this). */
    public void initialize() {
        if (context != null) {
            onConnectivityBroadcast();
        }
    }

    private void onConnectivityBroadcast() {
        String type = NetworkUtil.getNetworkType(context);
        // Objects.equals treats null as a value: null to wifi is a change, while null to null is
        // not.
        boolean changed = !Objects.equals(type, networkType);
        // The type is stored even while the monitor is disabled, so changes in that time are not
        // reported later: wifi, then 4G while disabled, then a 4G broadcast after enabling gives
        // false.
        networkType = type;
        if (!enabled) {
            return;
        }
        NetworkInfo info = NetworkUtil.getNetworkInfo(context);
        for (ConnectivityListener listener : listeners) {
            listener.onConnectivityChanged(info, changed);
        }
    }

    /** The current network's type name; "undefined" before configure or when offline. */
    public String getCacheKey() {
        return networkType == null ? "undefined" : networkType;
    }

    /** 1 wifi, 2 4G, 3 2G, 4 3G, 7 5G, 0 unknown or offline. */
    public int getCount() {
        // Names are matched exactly, so any other name, including undefined, gives 0.
        switch (getCacheKey()) {
            case "wifi":
                return 1;
            case "4G":
                return 2;
            case "2G":
                return 3;
            case "3G":
                return 4;
            case "5G":
                return 7;
            default:
                return 0;
        }
    }

    /** True once configured and connected. */
    public boolean isReady() {
        // Connectedness is asked of the system on each call, not taken from the stored type.
        return context != null && NetworkUtil.isNetworkConnected(context);
    }

    /** Forgets the last network, so the next broadcast counts as a change. */
    public void reset() {
        networkType = null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addListener(ConnectivityListener listener) {
        // Null listeners and listeners already registered (by equals) are ignored, so each
        // listener is told once per broadcast.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
    }
}
