/*
 * Each start creates a new helper whose completion stops the service for that start id, and the
 * current helper is released when the service is destroyed.
 */
package com.ixvevel.np.shared.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixvevel.np.shared.notification2.UserOnWifiNotificationHelper;

/**
 * Before Android O, WifiUserScheduler starts this service instead of the job; it stops itself once
 * the helper reports completion.
 */
public class UserOnWifiNotificationService extends Service {

    private UserOnWifiNotificationHelper helper;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) stops the service only if this was the latest start, so a newer start
        // keeps it alive; the field always holds the newest helper.
        helper = new UserOnWifiNotificationHelper(() -> stopSelf(startId), this);
        // With NOT_STICKY the check is not re-run if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            helper.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
