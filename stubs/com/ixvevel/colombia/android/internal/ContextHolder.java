// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt.
package com.ixvevel.colombia.android.internal;

import android.content.Context;

public final class ContextHolder {
    private static Context context;
    private static int lastError;

    private ContextHolder() {}

    public static Context getContext() { return context; }

    public static void setContext(Context c) { context = c == null ? null : c.getApplicationContext(); }

    public static void reportError(int code) { lastError = code; }
}
