/*
 * Runs a started Android service that does not accept binding. It forwards each incoming intent's
 * extras as a message to an IbeatEventServiceHandler on a shared background thread. onCreate must
 * build the handler before onStartCommand can queue messages. The thread and handler are static,
 * so every instance of the service in the process shares them.
 */
package com.ixvevel.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.webkit.WebView;

public class IbeatEventService extends Service {

    private static final String CLASS_NAME = IbeatEventService.class.getName();

    private static IbeatEventServiceHandler mServiceHandler;

    private static HandlerThread mBackgroundThread;


    public IbeatEventService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        // Because the thread is static, a later service instance reuses it. A new one is built
        // only when none exists or when the previous thread has quit, as onDestroy makes it do.
        if (mBackgroundThread == null || !mBackgroundThread.isAlive()) {
            mBackgroundThread = new HandlerThread("IBEAT_TRACKER_THREAD",
                Process.THREAD_PRIORITY_BACKGROUND);

            mBackgroundThread.start();
        }


        // The user agent is read from a WebView's settings
        String userAgent = (new WebView(this)).getSettings()
            .getUserAgentString();

        // Each onCreate replaces the static handler and binds it to the current thread's looper.
        mServiceHandler = new IbeatEventServiceHandler(
            IbeatEventService.this, mBackgroundThread.getLooper(), userAgent);


    }

    @Override
    public void onDestroy() {
        mBackgroundThread.quit();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Hand the intent's extras to the background handler
        if (intent != null) {
            // A null intent, which a sticky restart can deliver, is skipped.
            Message msg = mServiceHandler.obtainMessage();
            msg.setData(intent.getExtras());
            mServiceHandler.sendMessage(msg);
        }


        return START_STICKY;
    }

}
