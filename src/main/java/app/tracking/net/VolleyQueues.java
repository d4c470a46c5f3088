/*
 * Keeps two lazily built Volley request queues. The feed queue uses a disk cache, or no cache when
 * caching is disabled, and its connections carry the user agent and the ad-server cookie header
 * from TrackingUtils; the click queue never caches and does not follow redirects. enqueueClick
 * tags its requests "click", the tag cancelPending cancels on the click queue.
 */
package app.tracking.net;

import ads.core.AdFeatureFlags;
import ads.core.ClientSettings;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class VolleyQueues {

    private static RequestQueue feedQueue;

    private static RequestQueue clickQueue;

    public static void cancelPending() {
        // Only requests tagged "feed" or "click" are cancelled, and a queue never created is
        // skipped.
        if (feedQueue != null)
            feedQueue.cancelAll("feed");
        if (clickQueue != null)
            clickQueue.cancelAll("click");
    }

    public static void enqueueClick(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, listener, errorListener);
        jsObjRequest.setTag("click");
        getClickQueue().add(jsObjRequest);
    }

    private static Network buildCookieQueue() {
        HurlStack stack = new HurlStack() {
            @Override
            public HttpURLConnection createConnection(URL url) throws IOException {
                // Setting headers here gives them to every request of the feed queue, whichever
                // caller added it.
                HttpURLConnection connection = super.createConnection(url);
                connection.setRequestProperty("User-Agent", ClientSettings.getInstance().getUserAgent());
                TrackingUtils.addCookieHeader(connection);
                return connection;
            }
        };
        return new BasicNetwork(stack);
    }

    public static RequestQueue getFeedQueue() {
        if (feedQueue == null) {
            if (AdFeatureFlags.isCacheDisabled()) {
                // The third argument is the number of network dispatcher threads, so each queue
                // sends its requests one at a time.
                feedQueue = new RequestQueue(buildNetworkStack(), buildCookieQueue(), 1);
            } else {
                feedQueue = new RequestQueue(buildCacheQueue(), buildCookieQueue(), 1);
            }
            feedQueue.start();
        }
        return feedQueue;
    }

    private static Cache buildCacheQueue() {
        // 2097152 bytes is 2 MiB, the cap on cache files kept in the app cache directory.
        return new DiskBasedCache(AdFeatureFlags.getContext().getCacheDir(), 2097152);
    }

    private static Cache buildNetworkStack() {
        return new NoCache();
    }

    private static Network buildNoRedirectQueue() {
        HurlStack stack = new HurlStack() {
            @Override
            public HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = super.createConnection(url);
                connection.setRequestProperty("User-Agent",
                        ClientSettings.getInstance().getUserAgent());
                // With redirects off, the redirect response itself is what Volley receives for a
                // click, not the target page.
                connection.setInstanceFollowRedirects(false);
                return connection;
            }
        };
        return new BasicNetwork(stack);
    }

    public static RequestQueue getClickQueue() {
        if (clickQueue == null) {
            clickQueue = new RequestQueue(buildNetworkStack(), buildNoRedirectQueue(), 1);
            clickQueue.start();
        }
        return clickQueue;
    }
}
