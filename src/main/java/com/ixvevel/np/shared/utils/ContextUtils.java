package com.ixvevel.np.shared.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the application context that the main screen started with, and the context of the last
 * page change.
 */
public final class ContextUtils {

    private static Context appContext;

    private ContextUtils() {
    }

    public static void initialize(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    public static void handlePageChange(Context context) {
        appContext = context.getApplicationContext();
    }
}
