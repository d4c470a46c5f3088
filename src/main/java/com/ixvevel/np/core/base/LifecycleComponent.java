/*
 * Adds a started flag to BaseComponent. start() reaches onStarted only while the component is
 * startable and not yet started. The flag is set by markStarted, not by onStartInternal. It is
 * volatile so other threads see the change.
 */
package com.ixvevel.np.core.base;

import android.content.Context;

import com.ixvevel.np.nplogger.AppLogger;

public abstract class LifecycleComponent extends BaseComponent {

    public LifecycleComponent(Context context) {
        super(context);
    }

    protected volatile boolean started;

    @Override
    protected final void onStartInternal() {
        super.onStartInternal();
        if (isStartable() && !isStarted()) {
            onStarted();
        }
    }


    public boolean isStarted() {
        return started;
    }

    protected void markStarted() {
        started = true;
        AppLogger.debug("AppComponents", "" + getClass().getSimpleName());
    }

    public boolean isStartable() {
        return true;
    }

    public void onStarted() {

    }
}
