/*
 * A single static field keeps whichever application context was set last, by initialize or by
 * handlePageChange. Both store getApplicationContext, so no activity is retained. prefetch does
 * not use that field.
 */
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

    /** Warms the exit-ad image (AdConfig.imageUrl) into the request queue's cache so the exit dialog shows it at once. */
    public static void prefetch(com.ixvevel.np.data.model.config.AdConfig config,
            com.ixvevel.np.networking.NetworkRequest request) {
        if (config == null || request == null || android.text.TextUtils.isEmpty(config.getImageUrl())) {
            return;
        }
        // Both callbacks are empty: the response only fills the cache, and a failure is dropped.
        // Width and height 0 mean Volley does not downscale, and RGB_565 uses half the memory of
        // ARGB_8888.
        request.addWithRetryPolicy(new com.android.volley.toolbox.ImageRequest(config.getImageUrl(),
                bitmap -> { }, 0, 0, android.widget.ImageView.ScaleType.CENTER_INSIDE,
                android.graphics.Bitmap.Config.RGB_565, error -> { }));
    }
}
