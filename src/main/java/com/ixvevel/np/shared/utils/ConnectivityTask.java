/*
 * All work happens in the constructor. With a context and shouldExecute true, it sends one
 * explicit broadcast with the app-continue action, addressed to AppContinueBroadcastReceiver by
 * class. Otherwise it does nothing.
 */
package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Runs once, at construction, when the network comes up: asks AppContinueBroadcastReceiver for the
 * app-continue notification, which that receiver shows only once and only while no language is
 * selected.
 */
public class ConnectivityTask {

    public ConnectivityTask(Context context, boolean shouldExecute) {
        if (context == null || !shouldExecute) {
            return;
        }
        Intent intent = new Intent(context, AppContinueBroadcastReceiver.class);
        intent.setAction("com.ixvevel.calvebex.ACTION_APP_CONTINUE_NOTIFICATION");
        context.sendBroadcast(intent);
    }
}
