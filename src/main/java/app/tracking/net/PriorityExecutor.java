/*
 * Thread pool whose work queue is a PriorityBlockingQueue, so tasks waiting for a free thread
 * leave in priority order. execute(command, priority) wraps each command in a PriorityTask that
 * compares by its int priority, and the newTaskFor overrides return their argument instead of
 * wrapping it.
 */
package app.tracking.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor extends ThreadPoolExecutor {

    private BlockingQueue<Runnable> queue;

    public PriorityExecutor(int corePoolSize, int maxThreads, long keepAlive, TimeUnit timeUnit, BlockingQueue<Runnable> queue) {
        super(corePoolSize, maxThreads, keepAlive, timeUnit, queue);
        this.queue = queue;
    }

    /**
     * Core and maximum size are equal, so the first nThreads tasks start threads at once and later
     * ones queue; with all threads busy, a queued task of priority 1 runs before one of priority
     * 10.
     */
    public static ExecutorService createPool(int nThreads) {
        return new PriorityExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
    }

    @Override
    public <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // Anything passed to submit must already be a RunnableFuture, because the argument is
        // cast, not wrapped.
        return (RunnableFuture<T>) callable;
    }

    @Override
    public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return (RunnableFuture<T>) runnable;
    }


    public int getQueueSize() {
        if (queue != null)
            return queue.size();
        return 0;
    }

    public void execute(Runnable command, int priority) {
        super.execute(new PriorityTask(command, null, priority));
    }

    public static class PriorityTask<T> extends FutureTask<T> implements Comparable<PriorityTask<T>> {

        public volatile int priority = 0;

        public PriorityTask(Runnable r, T result, int priority) {
            super(r, result);
            this.priority = priority;
        }

        public int compareTo(PriorityTask<T> other) {
            return (Integer.valueOf(priority).compareTo(Integer.valueOf(other.priority)));
        }
    }


}
