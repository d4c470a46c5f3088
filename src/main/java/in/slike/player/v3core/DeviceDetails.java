/*
 * Builds and caches a URL query string describing the OS, device, screen, location and user
 * profile, and hands out a session ID that renews after inactivity. getDeviceDetails and
 * getDeviceInfo share the strDeviceInfo cache, so whichever runs first decides the string that
 * both return afterwards; only getDeviceInfo adds the app version. getFixedOSString and
 * getPostfixData build on getDeviceInfo. getPaddedString turns dotted version strings into digit
 * strings for the osv and v fields.
 */
package in.slike.player.v3core;

import android.annotation.SuppressLint;
import android.os.Build;

import in.slike.player.v3core.utils.CoreUtilsBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceDetails {

    private static long sessionTimeCode;
    private static String fixedOSData = "";
    /**
     * Cached query string; once it is set, neither builder recomputes it, so later changes to
     * location, age or gender do not reach it.
     */
    private static String strDeviceInfo = null;
    private static String strSessionID = null;
    /**
     * getPostfixData reads this on every call, so a new token applies at once, unlike the cached
     * device string.
     */
    public static String strToken = "";


    /**
     * Builds the query without a v= field, taking apikey from getAPIkey(). Returns null if URL
     * encoding or a permission check throws before the string is stored.
     */
    @SuppressLint("DefaultLocale")
    public static String getDeviceDetails(){
        if (DeviceDetails.strDeviceInfo != null) {
            return DeviceDetails.strDeviceInfo;
        }

        try {
            String strAppVersion = DeviceDetails.getPaddedString(CoreUtilsBase.getAppVersion());
        } catch (final NullPointerException e) {
        }

        String strOS = "";

        try {
            strOS = DeviceDetails.getPaddedString(Build.VERSION.RELEASE);
        } catch (final NullPointerException e) {
        }

        try {
            // Only manufacturer, model and brand are URL-encoded; every other value is appended as
            // returned.
            String temp = "oss=2&os=" + "15" + "&osv=" +
                    strOS
                    + "&mf=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8")
                    + "&sd=" + String.format("%.1f", CoreUtilsBase.calculateScreenWidthDG())
                    + "&apikey=" + ConfigLoader.get().getAPIkey()
                    + "&uuid=" + CoreUtilsBase.getDeviceAndroidID() +
                    "&dm=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&brand=" +
                    URLEncoder.encode(Build.BRAND, "UTF-8");
            temp += "&l=" + CoreUtilsBase.getLatLong()+ "&zc=" + CoreUtilsBase.getGeoCity() +
                    "&me=" + 0 +
                    "&ag=" + CoreUtilsBase.getUserAge() +
                    "&g=" + CoreUtilsBase.getGender() +
                    "&ste=" + CoreUtilsBase.getGeoState()+
                    "&c=" + CoreUtilsBase.getGeoCountry();
            DeviceDetails.strDeviceInfo = temp;
        } catch (UnsupportedEncodingException | SecurityException e1) {
        }
        return DeviceDetails.strDeviceInfo;
    }

    /**
     * Same query as getDeviceDetails plus v= with the padded app version, and apikey read from the
     * config object. A null version or OS release leaves that field empty, because getPaddedString
     * then throws NullPointerException, which is caught here.
     */
    @SuppressLint("DefaultLocale")
    public static String getDeviceInfo() {
        if (DeviceDetails.strDeviceInfo != null) {
            return DeviceDetails.strDeviceInfo;
        }

        String strAppVersion = "";

        try {
            strAppVersion = DeviceDetails.getPaddedString(CoreUtilsBase.getAppVersion());
        } catch (final NullPointerException ignore) {
        }

        String strOS = "";

        try {
            strOS = DeviceDetails.getPaddedString(Build.VERSION.RELEASE);
        } catch (final NullPointerException ignore) {
        }

        try {
            String temp = "oss=2&os=" + "15" + "&osv=" +
                    strOS
                    + "&mf=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8")
                    + "&sd=" + String.format("%.1f", CoreUtilsBase.calculateScreenWidthDG())
                    + "&apikey=" + ConfigLoader.get().getConfig().apikey
                    + "&v=" + strAppVersion
                    + "&uuid=" + CoreUtilsBase.getDeviceAndroidID() +
                    "&dm=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8");
            temp += "&l=" + CoreUtilsBase.getLatLong()+ "&zc=" + CoreUtilsBase.getGeoCity() +
                    "&me=" + 0 +
                    "&ag=" + CoreUtilsBase.getUserAge() +
                    "&g=" + CoreUtilsBase.getGender() +
                    "&ste=" + CoreUtilsBase.getGeoState()+
                    "&c=" + CoreUtilsBase.getGeoCountry();
            DeviceDetails.strDeviceInfo = temp;
        } catch (UnsupportedEncodingException | SecurityException e1) {
        }
        return DeviceDetails.strDeviceInfo;
    }

    /**
     * Keeps its own copy of getDeviceInfo's result and fetches it again while that copy is still
     * empty.
     */
    public static String getFixedOSString() {
        if (DeviceDetails.fixedOSData.isEmpty()) {
            DeviceDetails.fixedOSData = DeviceDetails.getDeviceInfo();
        }
        return DeviceDetails.fixedOSData;
    }

    /**
     * Splits on dots and rejoins the parts. The first part is kept as is, later parts up to 99 get
     * a leading 0, larger ones are kept, and non-numeric parts are dropped. For example, "10.2.1"
     * gives "10"+"02"+"01" = "100201", and "1.15" gives "1015". A string without a dot is returned
     * unchanged.
     */
    @SuppressLint("DefaultLocale")
    public static String getPaddedString(String value) {
        final String pattern = "\\.";
        final String[] arrValue = value.split(pattern);
        if (arrValue.length <= 1) {
            return value;
        }

        String strRet = "";

        for (int i = 0, n = arrValue.length; i < n; i++) {
            final String s = arrValue[i];
            if (s instanceof String) {
                try {
                    final int num = Integer.parseInt(s);
                    if (num <= 99 && i > 0) {
                        strRet = String.format("%s0%d", strRet, num);
                    } else {
                        strRet = String.format("%s%s", strRet, s);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return strRet;
    }

    /**
     * The token comes first, then the device query, which is computed on first use.
     */
    public static String getPostfixData() {
        return "&token=" + strToken + "&" + getDeviceInfo();
    }

    /**
     * Returns the code of the first width and height bounds, checked in order, that both
     * dimensions fit; otherwise returns 101. Orientation matters: 1280x720 first fits at code 8,
     * while 720x1280 already fits width<=800 and height<=1300 and gets 24.
     */
    public static int getScreenResolution() {
        final int width = CoreUtilsBase.getDeviceWidth();
        final int height = CoreUtilsBase.getDeviceHeight();

        int supports = 0;
        if (width <= 320 && height <= 480) {
            supports = 1;
        } else if (width <= 480 && height <= 800) {
            supports = 2;
        } else if (width <= 480 && height <= 854) {
            supports = 3;
        } else if (width <= 540 && height <= 960) {
            supports = 4;
        } else if (width <= 800 && height <= 1300) {
            supports = 24;
        } else if (width <= 1024 && height <= 600) {
            supports = 5;
        } else if (width <= 1024 && height <= 768) {
            supports = 6;
        } else if (width <= 1152 && height <= 864) {
            supports = 7;
        } else if (width <= 1280 && height <= 720) {
            supports = 8;
        } else if (width <= 1280 && height <= 768) {
            supports = 9;
        } else if (width <= 1280 && height <= 800) {
            supports = 10;
        } else if (width <= 1280 && height <= 960) {
            supports = 11;
        } else if (width <= 1280 && height <= 1024) {
            supports = 12;
        } else if (width <= 1360 && height <= 768) {
            supports = 13;
        } else if (width <= 1366 && height <= 768) {
            supports = 14;
        } else if (width <= 1400 && height <= 1050) {
            supports = 15;
        } else if (width <= 1440 && height <= 900) {
            supports = 16;
        } else if (width <= 1600 && height <= 900) {
            supports = 17;
        } else if (width <= 1680 && height <= 1050) {
            supports = 18;
        } else if (width <= 1920 && height <= 1080) {
            supports = 19;
        } else if (width <= 1920 && height <= 1200) {
            supports = 20;
        } else if (width <= 2048 && height <= 1536) {
            supports = 21;
        } else if (width <= 2560 && height <= 1440) {
            supports = 22;
        } else if (width <= 2560 && height <= 1600) {
            supports = 23;
        } else {
            supports = 101;
        }
        return supports;
    }

    /**
     * A new ID is made on the first call, or when more than getUserSessionInterval() milliseconds
     * have passed since the previous call. The timestamp is refreshed on every call, so steady use
     * keeps one ID indefinitely.
     */
    public static String getSessionID() {
        if (DeviceDetails.strSessionID == null || System.currentTimeMillis() - DeviceDetails.sessionTimeCode > CoreUtilsBase.getUserSessionInterval()) {
            DeviceDetails.strSessionID = CoreUtilsBase.getSSID("");
        }
        DeviceDetails.sessionTimeCode = System.currentTimeMillis();

        return DeviceDetails.strSessionID;
    }
}
