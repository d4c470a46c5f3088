/*
 * Callback that receives a pending tracking event and its result when the load succeeds or fails.
 */
package app.loader.callback;

import app.tracking.net.EventResult;
import app.tracking.net.PendingEvent;

public interface ItemLoadCallback {

    public void onSuccess(PendingEvent pendingEvent, EventResult result);

    public void onFailure(PendingEvent pendingEvent, EventResult result);
}
