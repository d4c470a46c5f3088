// Stand-in for a missing internal of the bundled Colombia ad SDK (its ad server and trackers are not
// in the tree): the ad network is not rebuilt. Sends one tracking event: a GET of its URL.
package app.tracking.net;

import app.loader.callback.ItemLoadCallback;

import java.net.HttpURLConnection;
import java.net.URL;

public class DispatchTask implements Runnable {
    private final PendingEvent event;
    private final ItemLoadCallback listener;

    public DispatchTask(PendingEvent event, ItemLoadCallback listener) {
        this.event = event;
        this.listener = listener;
    }

    @Override
    public void run() {
        EventResult result;
        boolean ok;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(event.getPayload()).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            TrackingUtils.addCookieHeader(c);
            int code = c.getResponseCode();
            c.disconnect();
            ok = code >= 200 && code < 400;
            result = new EventResult("HTTP " + code, code);
        } catch (Exception e) {
            ok = false;
            result = new EventResult(String.valueOf(e.getMessage()), -1);
        }
        if (listener == null) return;
        if (ok) listener.onSuccess(event, result);
        else listener.onFailure(event, result);
    }
}
