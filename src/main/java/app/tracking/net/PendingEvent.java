/*
 * Mutable record of one queued payload with its queue priority and attempt count; the retry path
 * in TrackingUtils resets the priority to 10 and raises the count before resending the same
 * object.
 */
package app.tracking.net;

public class PendingEvent {

    private String payload;
    private int priority;
    private int retryCount;

    public PendingEvent(String payload, int priority, int retryCount) {
        super();
        this.payload = payload;
        this.priority = priority;
        this.retryCount = retryCount;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public PendingEvent setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public String getPayload() {
        return payload;
    }

}
