/*
 * Owns the app's VolleyRequestManager, which createNetworkManager builds once. Static helpers
 * expose it by looking the component up in the ServiceLocator. On start the component registers
 * with ActivityTracker, so foreground changes enable or disable the NetworkManager singleton and
 * each session start resets it.
 */
package com.ixvevel.np.core.base;

import android.content.Context;

import com.ixvevel.np.core.di.ActivityTracker;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.networking.VolleyRequestManager;

public abstract class NetworkComponent extends BaseComponent implements ActivityTracker.TrackerListener {
    private final VolleyRequestManager networkManager;

    public NetworkComponent(Context context) {
        super(context);
        // createNetworkManager runs inside this constructor, before any subclass constructor body,
        // so an override cannot rely on subclass fields being set.
        this.networkManager = createNetworkManager(context);
    }

    @Override
    public int getPriority() {
        // Priority 0, below BaseComponent's default of 2.
        return 0;
    }

    /**
     * Clears the request manager's image cache. If there is no manager, this does nothing.
     */
    public static void cancelNetwork(Context context) {

        VolleyRequestManager volleyRequestManager = getNetworkManager(context);

        if (volleyRequestManager == null) return;

        volleyRequestManager.clearImageCache();
    }


    public static void startNetwork(Context context) {

        VolleyRequestManager volleyRequestManager = getNetworkManager(context);

        if (volleyRequestManager == null) return;

        volleyRequestManager.trimMemory();
    }

    public static VolleyRequestManager getNetworkManager(Context context) {
        return getInstance(context).networkManagerOf();
    }

    public static NetworkComponent getInstance(Context context) {
        return ServiceLocator.getInstance(context).getNetworkWrapper();
    }


    protected abstract VolleyRequestManager createNetworkManager(Context context);

    @Override
    public void onForegroundChanged(Context context, boolean foreground) {
        NetworkManager.getInstance().setEnabled(foreground);
    }

    @Override
    public void onSessionStart(Context context, boolean renew) {
        NetworkManager.getInstance().reset();
    }


    @Override
    protected void onStartInternal() {
        super.onStartInternal();
        ActivityTracker.getInstance(getContext()).addListener(this);
    }

    public VolleyRequestManager networkManagerOf() {
        return networkManager;
    }
}
