// Stand-in for the comScore audience measurement SDK (analytics back end, the version with this
// API is not served by Maven Central): keeps the settings and the foreground state it is given and
// sends nothing.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {
    private static Context appContext;
    private static String customerC2;
    private static String publisherSecret;
    private static String appName;
    private static boolean inForeground;

    private comScore() {
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void onEnterForeground() {
        inForeground = true;
    }

    public static void onExitForeground() {
        inForeground = false;
    }
}
