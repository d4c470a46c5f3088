package com.ixvevel.np.core.base;

import android.content.Context;

/**
 * Component for an analytics back end: tasks queued before it is ready are held and handed to
 * processTask once markReady has been called.
 */
public abstract class AnalyticsComponent extends BufferedListComponent<Object> {

    public AnalyticsComponent(Context context) {
        super(context);
    }

    @Override
    public void onStarted() {
        onStart();
    }

    public void onStart() {
    }

    protected void markReady() {
        markStarted();
    }

    protected void enqueueTask(Object task) {
        dispatch(task);
    }

    @Override
    protected void onItemReady(Object item) {
        processTask(item);
    }

    protected abstract void processTask(Object task);
}
