/*
 * Sends tracking payloads through one shared pool of 15 threads whose waiting tasks are ordered by
 * priority. enqueue URL-encodes the payload, wraps it in a PendingEvent with retry count 1 and
 * passes it to dispatch, which queues a DispatchTask at the event's priority.
 */
package app.tracking.net;

import app.loader.callback.ItemLoadCallback;
import app.util.common.UrlEncoder;

import java.util.concurrent.ExecutorService;

public class EventDispatcher {

    private static volatile EventDispatcher instance;
    private ExecutorService executor;

    private EventDispatcher() {
        executor = PriorityExecutor.createPool(15);
    }

    /**
     * The unlocked check returns an already published instance cheaply; the volatile field and the
     * second check under the class lock keep two threads from each building a pool.
     */
    public static EventDispatcher getInstance() {
        if (instance != null)
            return instance;

        synchronized (EventDispatcher.class) {
            if (instance == null) {
                instance = new EventDispatcher();
            }
        }
        return instance;
    }

    public static void enqueue(String payload, int priority, ItemLoadCallback itemLoadCallback) {

        // If encoding throws, the raw payload is sent unchanged.
        try {
            payload = UrlEncoder.encode(payload);
        } catch (Exception e) {
        }
        PendingEvent event = new PendingEvent(payload, priority, 1);

        getInstance().dispatch(event, itemLoadCallback);
    }


    public void dispatch(PendingEvent pendingEvent, ItemLoadCallback listener) {
        ((PriorityExecutor) executor).execute(new DispatchTask(pendingEvent, listener), pendingEvent.getPriority());
    }


    public void execute(Runnable runnable, int priority) {
        if (runnable != null)
            ((PriorityExecutor) executor).execute(runnable, priority);
    }

    public int getQueueSize() {
        return ((PriorityExecutor) executor).getQueueSize();
    }

}
