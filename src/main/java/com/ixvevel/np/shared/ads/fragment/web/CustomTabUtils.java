/*
 * Static lookup with no instances; CustomTabsHelper calls it before binding and treats a null or
 * empty result as having no custom tab browser.
 */
package com.ixvevel.np.shared.ads.fragment.web;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.Collections;

/**
 * Finds the browser that can open a link in a custom tab.
 */
public final class CustomTabUtils {

    private CustomTabUtils() {
    }

    /**
     * The package of the browser that serves custom tabs, or null when none is installed.
     */
    public static String getChromePackage(Context context) {
        return CustomTabsClient.getPackageName(context, Collections.<String>emptyList());
    }
}
