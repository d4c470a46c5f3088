/*
 * Static helpers used across the player SDK for device, network, display, audio, file and identity
 * data. Most accept an optional Context and, when it is missing, use the running application found
 * by getLastContextUsingReflection. When that also fails they return an empty string, null, 0 or
 * false. Base URLs, geo country and a few tuning values live in process-wide static fields: the
 * setters turn null into an empty string, and getAppBaseURL fills its value lazily from a string
 * resource. The serialization and file helpers swallow errors and report them as empty or null
 * results.
 */
package in.slike.player.v3core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.Random;
import java.util.UUID;

import in.slike.player.v3core.IMediaStatus;

/** Device, network, file and value helpers of the player SDK. */
public final class CoreUtilsBase {
    /**
     * Public mutable statics shared by the whole process. getJourneyBaseURL returns journeyBaseURL
     * as is, with no fallback.
     */
    public static String pfID = "";
    public static String journeyBaseURL = "";
    public static int gifInterval = 5 * 1000;
    private static String appBaseURL = "";
    private static String analyticsBaseURL = "";
    private static String geoCountry = "";
    /**
     * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    private static final long USER_SESSION_INTERVAL = 30 * 60 * 1000L;
    private static final Random RANDOM = new Random();

    private CoreUtilsBase() {}

    /** The running application, found through the framework's current-application hook. */
    public static Context getLastContextUsingReflection() {
        // Calls ActivityThread.currentApplication through reflection, so callers need not pass a
        // Context. Any failure gives null, and every caller here handles that null.
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The listener's own text for a message id, else the SDK's string resource. */
    public static String getMsg(IMediaStatus listener, int resId) {
        String msg = listener == null ? null : listener.getMsgForID(resId);
        // A listener that returns its own text for the id wins. A null or empty answer, or no
        // listener, falls back to the SDK's string resource.
        return msg == null || msg.isEmpty() ? getStrResByID(resId) : msg;
    }

    public static String getStrResByID(int resId) {
        Context context = getLastContextUsingReflection();
        return context == null ? "" : context.getString(resId);
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(null);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isOnWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // -1 when there is no active network; otherwise a ConnectivityManager TYPE_ constant.
        return info == null ? -1 : info.getType();
    }

    public static int getMobileNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Gives 0, the unknown subtype, both for no network and for a non-mobile one.
        return info == null || info.getType() != ConnectivityManager.TYPE_MOBILE ? 0 : info.getSubtype();
    }

    public static boolean is2g(Context context) {
        // Only the listed 2G subtypes count; wifi, no network and every other mobile subtype give
        // false.
        switch (getMobileNetworkType(context)) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        // A null context falls back to the application context found by reflection. The result is
        // null when neither is available or the connectivity service is missing.
        Context c = context != null ? context : getLastContextUsingReflection();
        if (c == null) return null;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int getVolume(AudioManager audioManager) {
        if (audioManager == null) return 0;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Gives an integer percentage of the music stream, rounded down: current 7 of max 15 gives
        // 700 / 15 = 46. A max of 0 gives 0, so there is no division by zero.
        return max == 0 ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    /** Sets the music stream to a percentage of its range; a negative value leaves it alone. */
    public static void updateVolume(AudioManager audioManager, int percentage) {
        if (audioManager == null || percentage < 0) return;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Values above 100 are capped, and the step is rounded down: 46% of max 15 sets step 6,
        // and getVolume then reads 40, not 46. Flag 0 changes the volume without showing the
        // system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.min(100, percentage) * max / 100, 0);
    }

    public static boolean hasPIP(Context context) {
        // Needs API 26 or later and the device's picture-in-picture feature; a null context gives
        // false.
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    public static boolean isServiceRunningInF(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            // Returns the foreground flag of the first service whose class name matches; since
            // Android O the list holds only the calling app's own services.
            if (serviceClass.getName().equals(info.service.getClassName())) return info.foreground;
        }
        return false;
    }

    public static boolean checkForPresentationDisplays() {
        Context context = getLastContextUsingReflection();
        if (context == null) return false;
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return dm != null && dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }

    private static DisplayMetrics metrics() {
        Context context = getLastContextUsingReflection();
        // Without an application context, the system resources' display metrics are used.
        return context == null ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics();
    }

    public static int getDeviceWidth() {
        return metrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return metrics().heightPixels;
    }

    /** Screen size as "width x height" in pixels. */
    public static String getDeviceSize() {
        return getDeviceWidth() + "x" + getDeviceHeight();
    }

    /** Screen diagonal in inches. */
    public static double calculateScreenWidthDG() {
        DisplayMetrics m = metrics();
        // Divides pixels by dots per inch on each axis, then takes the hypotenuse: 1080 x 2400 at
        // 400 dpi is 2.7 by 6.0 inches, and sqrt(7.29 + 36) ≈ 6.58.
        double x = m.widthPixels / (double) m.xdpi, y = m.heightPixels / (double) m.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static int dp2Pixel(int dp) {
        // Rounds down: 10 dp at density 2.75 is 27.5, so 27 is returned.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    public static float dp2px(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int pxToDP(Resources resources, float px) {
        // Rounds down: 100 px at density 2.75 is 36.4, so 36 is returned.
        return (int) (px / resources.getDisplayMetrics().density);
    }

    public static String decodeHtml(String text) {
        // Strips tags and decodes entities: "a &amp; <b>b</b>" becomes "a & b". Null gives an
        // empty string.
        return text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    public static String encode(String text) {
        try {
            // Form encoding: "a b&c" becomes "a+b%26c". Null or a failure gives an empty string.
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Base URL of the SDK's media and config servers; until a config sets it, the app's setting. */
    public static String getAppBaseURL() {
        // Read from the slike_base_url resource only while the field is empty and an application
        // context is found. Once non-empty, the value is kept until setAppBaseURL replaces it.
        if (appBaseURL.isEmpty() && getLastContextUsingReflection() != null) {
            appBaseURL = getStrResByID(in.slike.player.v3core.R.string.slike_base_url);
        }
        return appBaseURL;
    }

    public static void setAppBaseURL(String url) {
        appBaseURL = url == null ? "" : url;
    }

    public static String getAnalyticsBaseURL() {
        // An empty analytics URL falls back to getAppBaseURL, including its lazy resource read.
        return analyticsBaseURL.isEmpty() ? getAppBaseURL() : analyticsBaseURL;
    }

    public static void setAnalyticsBaseURL(String url) {
        analyticsBaseURL = url == null ? "" : url;
    }

    public static String getJourneyBaseURL() {
        return journeyBaseURL;
    }

    /** Host of the stream base URL. */
    public static String getHostName() {
        try {
            // Reads the field rather than getAppBaseURL. Before the base URL is loaded or set, the
            // empty string fails to parse and the result is an empty string.
            return new java.net.URL(appBaseURL).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGeoCountry() {
        return geoCountry;
    }

    public static void setGeoCountry(String country) {
        geoCountry = country == null ? "" : country;
    }

    public static String getGeoState() {
        // The geo, location and profile getters return fixed empty strings and read no data.
        return "";
    }

    public static String getGeoCity() {
        return "";
    }

    public static String getLatLong() {
        return "";
    }

    public static String getGender() {
        return "";
    }

    public static String getUserAge() {
        return "";
    }

    public static String getAppName(Context context) {
        // Needs a non-null context; unlike most helpers here, it has no fallback.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppPackageName() {
        Context context = getLastContextUsingReflection();
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppVersion() {
        Context context = getLastContextUsingReflection();
        try {
            // A missing context throws inside the try, so it gives an empty string, the same as an
            // unknown package.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceAndroidID() {
        Context context = getLastContextUsingReflection();
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getStrCPU() {
        // The first entry of the supported ABIs, which is the device's preferred one.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        Context context = getLastContextUsingReflection();
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without a context, the returned MemoryInfo keeps its default zero values.
        if (am != null) am.getMemoryInfo(info);
        return info;
    }

    public static long getCurrentTimestampInSec() {
        return System.currentTimeMillis() / 1000;
    }

    public static long getUserSessionInterval() {
        return USER_SESSION_INTERVAL;
    }

    /** A new session id, with the given suffix. */
    public static String getSSID(String suffix) {
        // 32 hex characters from a random UUID with the dashes removed, then the suffix; e.g. the
        // suffix "_a" makes 34 characters.
        return UUID.randomUUID().toString().replace("-", "") + suffix;
    }

    /** Index of the value in the array nearest to the given one; -1 for an empty array. */
    public static int findClosest(int[] values, int target) {
        int best = -1;
        for (int i = 0; i < values.length; i++) {
            // The strict less-than keeps the earlier index on a tie: for {480, 720} and target 600
            // both are 120 away, so index 0 is returned.
            if (best == -1 || Math.abs(values[i] - target) < Math.abs(values[best] - target)) best = i;
        }
        return best;
    }

    public static int randInt(int min, int max) {
        // Both ends are included, so (3, 5) returns 3, 4 or 5. max must not be below min, because
        // nextInt rejects a bound of zero or less.
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static byte[] getSerializedString(Object object) {
        // Returns an empty array when writing fails, e.g. for an object that is not Serializable.
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bos)) {
            out.writeObject(object);
            out.flush();
            return bos.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static java.io.Serializable getSerializedObject(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // Returns null for unreadable data, and also when the object read is not Serializable,
            // because the failed cast is caught too.
            return (java.io.Serializable) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeObjectToFile(Context context, String fileName, Object object) {
        // Writes into the app's private files folder, replacing any earlier file. Errors are
        // dropped, so a failed save is not reported.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
            out.writeObject(object);
        } catch (Exception ignored) {
        }
    }

    /** The object saved in the file, or null when there is none or it is older than maxAge ms. */
    public static Object readFromFile(Context context, String fileName, long maxAge) {
        File file = new File(context.getFilesDir(), fileName);
        // Age counts from the last write: with maxAge 3,600,000 (one hour), a file written two
        // hours ago gives null without being opened.
        if (!file.exists() || System.currentTimeMillis() - file.lastModified() > maxAge) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static Activity scanForActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears. An application context ends at
        // a base context that is not a wrapper, so it gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
