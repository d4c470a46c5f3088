/*
 * Refreshes the stored network type when a connectivity broadcast arrives, then reports the
 * current connected state to the one listener given at construction.
 */
package ads.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.net.image.NetworkUtil;

import com.ixvevel.colombia.android.internal.Log;

public class ConnectivityReceiver extends BroadcastReceiver {

    public final ConnectivityListener listener;

    public interface ConnectivityListener{
        void onConnectivityChanged(boolean isNetworkConnected);
    }

    public ConnectivityReceiver(ConnectivityListener listener){
        this.listener=listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Locking on the receiver keeps overlapping broadcasts from interleaving the network-type
        // update with the callback.
        synchronized (this) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                Log.internal("Col:aos:5.6.0","Received CONNECTIVITY BROADCAST");
                try{
                    ClientSettings.getInstance().setNetworkType(NetworkUtil.getNetworkType( AdFeatureFlags.getAppContext()));
                }catch (Exception e){
                    Log.internal("Col:aos:5.6.0","",e);
                }
            }

            // Runs for every received intent, not only the connectivity action, and outside the
            // try, so its exceptions reach the caller.
            listener.onConnectivityChanged(NetworkUtil.isNetworkConnected(AdFeatureFlags.getAppContext()));
        }
    }
}
