/*
 * Shared executor that holds a main-thread Handler and a fixed pool of ten worker threads, and is
 * obtained through the ServiceLocator. SerialTaskQueue adds ordered, one-at-a-time execution on
 * top of that pool.
 */
package com.ixvevel.np.core.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvevel.np.core.di.ServiceLocator;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private final Handler mainHandler;
    private final ExecutorService executor;

    public static TaskExecutor from(Context context) {
        return ServiceLocator.getInstance(context).getAppTaskManager();
    }

    public TaskExecutor() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newFixedThreadPool(10);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public SerialTaskQueue newSerialTaskQueue() {
        return new SerialTaskQueue();
    }

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postToMainDelayed(Runnable runnable, long millis) {
        mainHandler.postDelayed(runnable, millis);
    }

    /**
     * This is an inner class, so execute refers to the enclosing executor's pool. Instances come
     * only from newSerialTaskQueue.
     */
    public class SerialTaskQueue {

        private final ConcurrentLinkedQueue<Runnable> tasks;
        private final Runnable drainTask;
        private boolean running;

        /**
         * running is read and written only under this queue's lock, so at most one drainTask is
         * live. A task added while a drain is live is picked up by that drain, either by poll or
         * by the locked size check.
         */
        public synchronized void enqueue(Runnable runnable) {
            if (runnable == null)
                return;

            this.tasks.add(runnable);

            if (running)
                return;
            running = true;
            execute(drainTask);

        }

        private SerialTaskQueue() {
            this.tasks = new ConcurrentLinkedQueue<>();
            this.drainTask = new Runnable() {
                @Override
                public void run() {

                    // Each pass runs one task and then resubmits itself, so queued tasks share
                    // pool threads with other work. The finally block keeps the queue draining
                    // even when a task throws.
                    Runnable runnable = tasks.poll();

                    if (runnable != null) {
                        try {
                            runnable.run();
                        } finally {
                            execute(this);
                        }
                        return;
                    }

                    synchronized (SerialTaskQueue.this) {
                        if (tasks.size() == 0) {
                            SerialTaskQueue.this.running = false;
                        } else {
                            execute(this);
                        }
                    }
                }
            };
        }
    }
}
