/*
 * Static URL helpers: percent-escaping a URL through java.net.URI, rewriting openInFB links for
 * the Facebook app, tagging URLs with frmapp=yes, and validity checks.
 */
package com.ixvevel.np.baseutils.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ixvevel.np.nplogger.AppLogger;

import java.net.URI;
import java.net.URL;

public class UrlUtils {
    public static String normalizeUrl(String returnUrl) {
        try {
            URL url = new URL(returnUrl);
            URI uri = new URI(url.getProtocol(),
                    url.getUserInfo(),
                    url.getHost(),
                    url.getPort(),
                    url.getPath(),
                    url.getQuery(),
                    url.getRef());
            url = uri.toURL();
            returnUrl = url.toString();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return returnUrl;
    }

    public static String resolveFacebookUrl(Context context, String shortUrl) {
        try {
            if (!TextUtils.isEmpty(shortUrl) && shortUrl.startsWith("openInFB")) {
                shortUrl = shortUrl.replaceFirst("openInFB://", "");
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                if (packageInfo != null) {
                    if (packageInfo.versionCode >= 3002850) {
                        shortUrl = "fb://facewebmodal/f?href=" + shortUrl;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return shortUrl;
    }

    /**
     * Example: "a.com/x" becomes "a.com/x?frmapp=yes" and "a.com/x?y=1" becomes
     * "a.com/x?y=1&frmapp=yes"; empty URLs or ones already holding the parameter are returned as
     * is.
     */
    public static String appendFrmAppParam(String url) {
        String finalUrl = url;
        if (!TextUtils.isEmpty(url) && !url.contains("frmapp=yes")) {
            finalUrl += (url.contains("?") ? "&" : "?") + "frmapp=yes";
        }
        return finalUrl;
    }

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return URLUtil.isValidUrl(url.trim());
    }
}
