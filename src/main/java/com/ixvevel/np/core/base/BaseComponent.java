/*
 * Base for app-wide components. It keeps the application context and sends work to the shared
 * TaskExecutor found through the ServiceLocator, either to the background pool or to the main
 * thread. start() is final and only calls the onStartInternal hook, which subclasses fill in.
 */
package com.ixvevel.np.core.base;

import android.content.Context;

import java.util.Objects;

public abstract class BaseComponent {
    protected final Context appContext;

    public BaseComponent(Context context) {
        Objects.requireNonNull(context);
        this.appContext = context.getApplicationContext();
    }

    public final void post(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public Context getContext() {
        return appContext;
    }

    protected TaskExecutor getExecutor() {
        return TaskExecutor.from(getContext());
    }

    public final void start() {
        this.onStartInternal();
    }

    protected void onStartInternal() {

    }

    public final void postToMain(Runnable runnable) {
        getExecutor().postToMain(runnable);
    }


    public final void postToMainDelayed(Runnable runnable, long millis) {
        getExecutor().postToMainDelayed(runnable, millis);
    }

    public int getPriority() {
        return 2;
    }
}
