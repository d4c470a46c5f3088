/*
 * Static hooks that the request builders call for options they don't store themselves. Each method
 * takes the request and a value and returns without changing either, and isVideoEnabled answers
 * false for any request.
 */
package com.ixvevel.np.shared.ui.ads;

public final class AdRequestHelper {
    public static void setPosition(AdRequest2 adRequest2, int position) {
    }

    public static void setVideoEnabled(AdRequest2 adRequest2, boolean enabled) {

    }

    public static boolean isVideoEnabled(AdRequest2 adRequest2) {
        return false;
    }

    public static void setRefreshInterval(AdRequest2 adRequest2, int interval) {

    }

    public static void setAdSizes(AdRequest2 adRequest2, AdRequest2.AdSizeSpec[] adSizes) {

    }

    public static void setTargeting(AdRequest2 rb, String section) {
    }

    public static void setReferer(AdRequest2 rb, final String referer) {
    }

    public static void addKeyword(AdRequest2 rb, String keyword) {
    }
}
