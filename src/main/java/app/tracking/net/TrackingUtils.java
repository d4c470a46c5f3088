/*
 * Helpers for firing tracking URLs and handling cookies. trackUrl skips empty URLs, hands the URL
 * to the offline store when retrying is requested and the network is down, and otherwise enqueues
 * it on EventDispatcher with a callback that retries failures; trackUrls does this for each URL of
 * a collection. storeCookie fills the cookie store from AdFeatureFlags and addCookieHeader sends
 * its cookies on requests to one ad-server domain.
 */
package app.tracking.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.loader.callback.ItemLoadCallback;
import app.net.image.NetworkUtil;
import ads.core.AdFeatureFlags;
import ads.core.AdUnitParser;
import app.util.common.FeedCache;
import app.util.common.StringUtils;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.service.CmOfflineTrackers;
import com.ixvevel.colombia.android.service.Colombia;

import java.lang.reflect.Method;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.List;

public class TrackingUtils {

    public static void openUri(Context context, Uri uri) throws Exception {
        if (uri == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.internal("Col:aos:5.6.0", "openUri", e);
            // The failure is logged, then rethrown wrapped in a plain Exception.
            throw new Exception(e);
        }
    }

    public static void storeCookie(String cookieJson) {
        if (cookieJson == null)
            return;
        // Only the first parsed cookie is used, and only stored when it names a domain; the feed
        // cache is cleared afterwards even when nothing was stored.
        final List<HttpCookie> cookies = HttpCookie.parse(cookieJson);
        HttpCookie cookieObject = cookies.get(0);
        if (cookieObject != null) {
            if (cookieObject.getDomain() != null)
                AdFeatureFlags.getCookieStore().add(null, cookieObject);
        }
        FeedCache.clear();
    }

    public static void trackUrl(final String url, int trackerType, final String tag, boolean retry) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        if (tryOfflineTrack(url, retry))
            return;

        EventDispatcher.enqueue(url, trackerType, new ItemLoadCallback() {
            @Override
            public void onFailure(PendingEvent pendingEvent, EventResult result) {
                // Before retrying, the callback sleeps for the configured maximum retry interval
                // if other events are waiting, or one second otherwise.
                try {
                    if (EventDispatcher.getInstance().getQueueSize() > 0)
                        Thread.sleep(AdUnitParser.getMaxRetryInterval());
                    else
                        Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.internal("Col:aos:5.6.0", "", e);
                }
                // Each retry goes back to the pool at priority 10 with the count raised. Since
                // enqueue starts the count at 1, a maximum of 3 allows attempts counted 1, 2 and
                // 3; after the third failure the count is 4 and only the failure is logged.
                pendingEvent.setPriority(10);
                pendingEvent.setRetryCount(pendingEvent.getRetryCount() + 1);
                if (pendingEvent.getRetryCount() <= AdUnitParser.getMaxRetry()) {
                    EventDispatcher.getInstance().dispatch(pendingEvent, this);
                } else {
                    Log.internal("Col:aos:5.6.0", tag + "FAILED:");
                }
            }

            @Override
            public void onSuccess(PendingEvent pendingEvent, EventResult result) {
                Log.internal("Col:aos:5.6.0", tag);
            }
        });
    }

    public static void addCookieHeader(HttpURLConnection connection) {
        // The header joins every stored cookie with semicolons and is added only for hosts
        // matching the fixed ad-server domain.
        boolean equals = HttpCookie.domainMatches(".adserver.example", connection.getURL().getHost());
        if (equals && AdFeatureFlags.getCookieStore().getCookies().size() >= 0) {
            connection.setRequestProperty("Cookie",
                    TextUtils.join(";", AdFeatureFlags.getCookieStore().getCookies()));
        }
    }

    public static void trackUrls(Collection<String> urls, int trackerType, String tag, boolean retry) {
        if (urls == null || urls.size() == 0)
            return;
        for (String url : urls) {
            trackUrl(url, trackerType, tag, retry);
        }
    }

    // while offline, hands the tracker to the offline store instead of sending it
    private static boolean tryOfflineTrack(String url, boolean retry) {
        // A true result tells trackUrl not to send the URL; it is returned whenever retry is set
        // and there is no network, even if the reflective call to the offline store throws.
        if (!retry || NetworkUtil.isNetworkConnected(AdFeatureFlags.getContext())) {
            return false;
        }

        try {
            Method get = Colombia.class.getDeclaredMethod("getCmOfflineTrackers");
            get.setAccessible(true);
            CmOfflineTrackers obj = (CmOfflineTrackers) get.invoke(null);
            Method add = obj.getClass().getDeclaredMethod("addOfflineTrackers", String.class);
            add.setAccessible(true);
            add.invoke(obj, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
