/*
 * Holds items passed to dispatch before the component has started, then replays them once it has.
 * markStarted sets the started flag and posts flushOrDiscard to the main thread. That step runs
 * the beforeFlush hook, then replays the buffer through dispatch, or drops the buffer if the
 * component is not startable.
 */
package com.ixvevel.np.core.base;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public abstract class BufferedListComponent<T> extends LifecycleComponent {

    public BufferedListComponent(Context context) {
        super(context);
    }

    private List<T> pendingItems;

    private synchronized void flushPending() {
        if (pendingItems == null)
            return;

        for (T item : pendingItems) {
            dispatch(item);
        }

        pendingItems.clear();
        this.pendingItems = null;

    }

    private void clearPending() {
        if (pendingItems != null && pendingItems.size() > 0) {
            pendingItems.clear();
            pendingItems = null;
        }
    }

    protected void beforeFlush() {
    }

    /**
     * beforeFlush runs first on the main thread, so any subclass work there comes before every
     * replayed item.
     */
    private void flushOrDiscard() {

        beforeFlush();

        if (isStartable()) {
            flushPending();
        } else {
            clearPending();
        }
    }

    private synchronized void addPending(T item) {
        if (item == null)
            return;

        if (pendingItems == null) {
            pendingItems = new LinkedList<>();
        }

        pendingItems.add(item);
    }


    @Override
    protected void markStarted() {
        super.markStarted();
        postToMain(() -> flushOrDiscard());
    }

    /**
     * Items that arrive while the component is not startable are dropped. During a replay, started
     * is already true, so each buffered item goes straight to onItemReady.
     */
    public void dispatch(T item) {

        if (!isStartable()) {
            return;
        }

        if (!started) {
            addPending(item);
        } else {
            onItemReady(item);
        }
    }

    protected void onItemReady(Object item) {
        // default no-op
    }
}
