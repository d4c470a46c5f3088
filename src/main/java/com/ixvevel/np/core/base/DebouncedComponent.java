/*
 * Keeps a short busy flag that markBusy raises for 200 ms. While the flag is set, postWhenIdle
 * delays main-looper work by 100 ms.
 */
package com.ixvevel.np.core.base;

import android.content.Context;
import android.os.Handler;

import com.ixvevel.np.core.di.ServiceLocator;

public abstract class DebouncedComponent extends CallbackComponent {
    /**
     * new Handler() binds to the Looper of the constructing thread, so that thread must have one.
     */
    private final Handler handler = new Handler();
    private final Runnable resetBusyRunnable = new Runnable() {
        @Override
        public void run() {
            busy = false;
        }
    };

    public DebouncedComponent(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * The pending reset is removed first, so repeated calls push the end of the window to 200 ms
     * after the last call.
     */
    private void startBusyWindow() {
        busy = true;
        handler.removeCallbacks(resetBusyRunnable);
        handler.postDelayed(resetBusyRunnable, 200L);
    }

    public static void markBusy(Context context) {
        if (context == null)
            return;

        ServiceLocator.getInstance(context).getAdsComponentWrapper().startBusyWindow();
    }

    public boolean isBusy() {
        return busy;
    }

    private boolean busy;

    public void postWhenIdle(Runnable runnable) {
        if (busy) {
            handler.postDelayed(runnable, 100);
        } else {
            handler.post(runnable);
        }
    }

}
