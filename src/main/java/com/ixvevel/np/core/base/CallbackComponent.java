/*
 * Holds callbacks registered before start and runs each once on the main thread, in the
 * beforeFlush step that follows markStarted. Callbacks registered after start run at once, or
 * through a main-thread post.
 */
package com.ixvevel.np.core.base;

import android.content.Context;

import com.ixvevel.np.nplogger.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CallbackComponent extends BufferedListComponent {

    public CallbackComponent(Context context) {
        super(context);
    }

    private Set<Callback> listeners;

    /**
     * The set is copied and then emptied before any callback runs, so each callback fires once. An
     * exception from one callback is logged and the rest still run. Because this is a HashSet, the
     * run order is unspecified, and an instance added twice runs once.
     */
    private void notifyListeners() {
        if (listeners != null && !listeners.isEmpty()) {
            final List<Callback> items = new ArrayList<>(listeners);
            listeners.clear();
            for (Callback callback : items) {
                try {
                    callback.onEvent();
                } catch (Exception ex) {
                    AppLogger.printException(ex);
                }
            }
            items.clear();
        }
    }

    private void ensureListeners() {
        if (listeners != null)
            return;

        listeners = new HashSet<>();
    }


    @Override
    protected void beforeFlush() {
        super.beforeFlush();
        notifyListeners();
    }

    public final void addCallback(Callback runnable) {
        addCallback(false, runnable);
    }

    public final void addCallback(boolean sync, Callback runnable) {
        if (runnable == null)
            return;

        if (isStarted()) {
            if (sync) {
                runnable.onEvent();
            } else {
                getExecutor().postToMain(() -> runnable.onEvent());
            }
        } else {
            ensureListeners();
            listeners.add(runnable);
        }
    }

}
