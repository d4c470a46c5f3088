/*
 * Callers set a listener, call bind, treat the listener's launchUrl as the signal that openUrl may
 * now be called, and call release when done. connection marks a bind in progress or in place.
 * session is non-null only between the service connecting and either its disconnect or release,
 * and that alone decides whether openUrl uses a custom tab or a plain ACTION_VIEW intent.
 */
package com.ixvevel.np.shared.ads.fragment.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.ixvevel.np.nplogger.AppLogger;

/**
 * Connects to the browser's custom tabs service, opens pages in a tab of that session and tells
 * its listener when the page can be launched and when the service goes away.
 */
public class CustomTabsHelper {

    /** Told when the page may be opened and when the custom tabs service disconnects. */
    public interface Listener {
        void launchUrl();

        void onCustomTabsDisconnected();
    }

    private Listener listener;
    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Binds the browser's service with the given navigation callback; without a browser that
     * serves custom tabs the page is launched at once and opens in a plain view intent.
     */
    public void bind(Activity activity, final CustomTabsCallback callback) {
        // A non-null connection makes repeated bind calls no-ops, and launchUrl is not fired again
        // for them.
        if (activity == null || connection != null) return;
        String packageName = CustomTabUtils.getChromePackage(activity);
        if (TextUtils.isEmpty(packageName)) {
            if (listener != null) listener.launchUrl();
            return;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // Warmup is requested and the session created before launchUrl fires, so the first
                // openUrl after the callback can already use the session.
                client.warmup(0L);
                session = client.newSession(callback);
                if (listener != null) listener.launchUrl();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // connection is not cleared here, so bind stays a no-op until release, and
                // meanwhile openUrl sends plain intents.
                session = null;
                if (listener != null) listener.onCustomTabsDisconnected();
            }
        };
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
            // Clearing connection on a failed bind lets a later bind call try again.
            connection = null;
            if (listener != null) listener.launchUrl();
        }
    }

    public void release(Activity activity) {
        if (connection == null || activity == null) return;
        // Unbind failures are only logged; both fields are cleared either way, so a later bind can
        // start afresh.
        try {
            activity.unbindService(connection);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        connection = null;
        session = null;
    }

    public void openUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        if (session != null) {
            new CustomTabsIntent.Builder(session).build().launchUrl(activity, uri);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
