// Stand-in for the missing core of the bundled Nimbus ad SDK (com.valtator; the exchange it bids on
// and its entry classes are not in the tree): the ad network is not rebuilt. The SDK entry: keys, session and logging.
package com.valtator;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Nimbus {
    private static final String INSTANCE_ID = UUID.randomUUID().toString();
    private static final String SESSION_ID = UUID.randomUUID().toString();
    private static final CopyOnWriteArrayList<a_2> loggers = new CopyOnWriteArrayList<>();
    private static volatile String publisherKey;
    private static volatile String apiKey;
    private static volatile boolean testMode;
    private static volatile boolean coppa;
    private static volatile AdvertisingIdClient.Info advertisingIdInfo;

    private Nimbus() {}

    public static void initialize(Context context, String publisherKey, String apiKey) {
        Nimbus.publisherKey = publisherKey;
        Nimbus.apiKey = apiKey;
    }

    public static boolean isInitialized() { return apiKey != null; }

    public static String getPublisherKey() { return publisherKey; }

    public static String getApiKey() { return apiKey; }

    public static String getInstanceId() { return INSTANCE_ID; }

    public static String getSessionId() { return SESSION_ID; }

    public static boolean isTestMode() { return testMode; }

    public static void setTestMode(boolean b) { testMode = b; }

    public static boolean isCoppa() { return coppa; }

    public static void setCoppa(boolean b) { coppa = b; }

    /** Debug mode is on while a logger is installed. */
    public static boolean isDebugMode() { return !loggers.isEmpty(); }

    public static AdvertisingIdClient.Info getAdvertisingIdInfo() { return advertisingIdInfo; }

    public static void setAdvertisingIdInfo(AdvertisingIdClient.Info info) { advertisingIdInfo = info; }

    public static String getUserAgent(Context context) {
        String ua = null;
        try {
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            ua = System.getProperty("http.agent");
        }
        return ua != null ? ua : "Android";
    }

    /** Installs a logger. */
    public static void a(a_2 logger) { loggers.add(logger); }

    public static void log(int priority, String message) {
        for (a_2 l : loggers) l.log(priority, message);
    }

    /** A logger. */
    public abstract static class a_2 {
        public abstract void log(int priority, String message);

        /** The logger that writes to logcat at or above a priority. */
        public static class a_3 extends a_2 {
            private final int minPriority;

            public a_3(int minPriority) { this.minPriority = minPriority; }

            @Override
            public void log(int priority, String message) {
                if (priority >= minPriority) Log.println(priority, "Nimbus", String.valueOf(message));
            }
        }
    }
}
