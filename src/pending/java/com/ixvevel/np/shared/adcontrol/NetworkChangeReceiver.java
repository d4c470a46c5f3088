package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.net.NetworkInfo;

import com.ixvevel.np.core.base.BaseComponent;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.prefs.PrefsHelper;
import com.ixvevel.np.shared.utils.ConnectivityTask;
import com.ixvevel.np.shared.utils.WifiUserScheduler;

/**
 * Reacts to connectivity changes by starting the Wi-Fi user and connectivity tasks, but only after
 * the EULA is accepted.
 */
public class NetworkChangeReceiver
        extends BaseComponent
        implements NetworkManager.NetworkListener {

    public NetworkChangeReceiver(Context context) {
        super(context);
    }

    private void checkNetworkOnStart() {
        onNetworkChanged(null,NetworkManager.getInstance().isReady());
        NetworkManager.getInstance().addListener(this);
    }
    @Override
    protected void onStartInternal() {
        super.onStartInternal();
        // The first check runs 5 seconds after start; only then does the component subscribe to
        // later changes.
        postToMainDelayed(this::checkNetworkOnStart,5000L);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void onNetworkChanged(NetworkInfo ninfo, boolean isGood) {
        AppLogger.error("NetworkChangeReceiver","NetworkChangeReceiver");
        boolean eula=PrefsHelper.configure(getContext()).
                getBoolean("eulaAccepted",!getContext().getResources().getBoolean(R.bool.eula_required));
        if(!eula){
            return;
        }
        new WifiUserScheduler(getContext(),isGood);
        new ConnectivityTask(getContext(),isGood);

    }
}
