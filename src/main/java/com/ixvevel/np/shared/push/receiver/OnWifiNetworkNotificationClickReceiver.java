/*
 * Stores the click time under a preference key, then starts the app's launcher activity in a new
 * task.
 */
package com.ixvevel.np.shared.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvevel.np.shared.ui.PrefsHelper;

/**
 * A tap on the Wi-Fi notification: remembers when (UserOnWifiNotificationHelper's click interval
 * reads it) and opens the app.
 */
public class OnWifiNetworkNotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The time is wall-clock epoch milliseconds, and apply writes it without blocking the
        // launch.
        PrefsHelper.getPreferences(context).edit()
                .putLong("userLastOnWifiNotificationClick", System.currentTimeMillis()).apply();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher intent nothing opens, but the click time is still saved.
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
