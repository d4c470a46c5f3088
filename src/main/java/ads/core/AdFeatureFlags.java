/*
 * Holds the ad SDK's process-wide state in static fields: the application context, the session,
 * the adapter map, the pending URL queue, the offline and cache flags, and a cookie store.
 * setContext must run first, because startInitThread, getSession, the permission check and
 * refreshAppInfo all read appContext. startInitThread runs a fixed chain of setup steps on a new
 * thread, covering preferences, the advertising ID, client settings, storage directories, the
 * session, cookies and caches. refreshAppInfo runs at once on the calling thread. Most results go
 * into ClientSettings or into the preferences that AdUnitParser manages.
 */
package ads.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ads.adapter.BaseAdapter;
import ads.core.session.AdSession;
import app.info.AppInfo;
import app.net.image.NetworkUtil;
import app.tracking.net.VolleyQueues;
import app.util.common.FeedCache;
import media.cache.CacheInitializer;

import com.facebook.ads.BidderTokenProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.service.Colombia;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdFeatureFlags {
    /**
     * Adapters by key, shared live through getAdapters so callers add and remove entries directly.
     * ConcurrentHashMap handles concurrent access and rejects null keys and values.
     */
    private static final Map<String, BaseAdapter> adapters = new ConcurrentHashMap<>();
    /**
     * FIFO of URLs filled by addPendingUrl and drained one at a time by pollPendingUrl, usable
     * from several threads without locking.
     */
    private static final ConcurrentLinkedQueue<String> pendingUrls = new ConcurrentLinkedQueue<>();
    /**
     * Set by the first non-null setContext and null until then; several methods here read it
     * without a null check.
     */
    private static Context appContext = null;
    private static AdSession adSession = null;
    private static boolean offlineMode = false;
    private static boolean debuggable = false;
    private static boolean cacheDisabled = false;
    /**
     * A java.net cookie handler, separate from the WebView CookieManager used in startInitThread;
     * its default store keeps cookies in memory for the life of the process.
     */
    private static final java.net.CookieManager cookieManager = new java.net.CookieManager();

    /**
     * Replaces the session that getSession returns, and hands back the same object so the call can
     * be chained.
     */
    public static AdSession setSession(AdSession adSession) {
        AdFeatureFlags.adSession = adSession;
        return adSession;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Only fetches the advertising ID; the parameter shadows the static field and is not stored,
     * so setContext is still required.
     */
    public static void init(Context appContext) {
        fetchAdvertisingId(appContext);
    }


    public static void clearDirectory(File directory) {
        deleteRecursively(directory);

    }

    public static void addPendingUrl(String s) {
        pendingUrls.add(s);
    }

    public static void setOfflineMode(boolean offlineMode) {
        AdFeatureFlags.offlineMode = offlineMode;
        // Going offline clears the feed queue's cache.
        if (offlineMode) {
            VolleyQueues.getFeedQueue().getCache().clear();
        }
    }

    public static void ensureStorageDirs() {
        createNoMediaFiles();
    }

    /**
     * A blocking Play services lookup, reached from startInitThread's worker thread. The ID and
     * the limit-ad-tracking state, stored as 1 or 0, go through AdUnitParser.saveAaid, which also
     * copies them into ClientSettings.
     */
    private static void fetchAdvertisingId(Context context) {
        String aaid = null;
        int limitAid = 0;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            aaid = adInfo.getId();
            limitAid = adInfo.isLimitAdTrackingEnabled() ? 1 : 0;
            AdUnitParser.saveAaid(aaid, limitAid);
        } catch (Throwable e) {
            // Any failure, including Play services being unavailable, passes a null ID. That keeps
            // any previously stored ID and republishes it.
            AdUnitParser.saveAaid(null, 0);
            Log.internal("Col:aos:5.6.0", "unable to set aaid: ", e);
        }

    }

    /**
     * Depth-first: files are deleted as they are found and subdirectories are recursed into. The
     * directory itself is removed last because File.delete fails on a non-empty directory.
     * Exceptions are logged, not thrown.
     */
    private static void deleteRecursively(File fileOrDirectory) {
        try {
            if (fileOrDirectory.exists()) {
                if (fileOrDirectory.isDirectory()) {
                    File[] children = fileOrDirectory.listFiles();
                    for (int i = 0; i < children.length; i++) {
                        if (children[i].isDirectory())
                            deleteRecursively(children[i]);
                        else
                            children[i].delete();
                    }
                }
                fileOrDirectory.delete();
            }
        } catch (Exception e) {
            Log.internal("Col:aos:5.6.0", "Cannot delete online directory",e);
        }


    }

    /**
     * Only stores the flag; isDebuggable does not read it.
     */
    public static void setDebuggable(boolean debuggable) {
        AdFeatureFlags.debuggable = debuggable;
    }

    /**
     * The first non-null context wins; later calls are ignored while one is held.
     */
    public static void setContext(Context context) {
        if (appContext == null) {
            AdFeatureFlags.appContext = context;
        }
    }

    public static boolean hasPhoneStatePermission(){
        // Treated as granted when the check itself fails.
        boolean result = true;

        try {
            // checkSelfPermission exists from API 23, when runtime permissions began. Older
            // releases grant permissions at install, so the calling-or-self check is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            } else {
                result = appContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e){}

        return result;
    }

    /**
     * Creates .offline and .online under the storage directory, each with an empty .nomedia file
     * so the media scanner skips their contents. mkdir creates only one level, so the storage
     * directory must already exist. IOExceptions are printed and the method continues.
     */
    static private void createNoMediaFiles() {
        File noMedia = new File(Colombia.getStorageDirectory() + "/.offline", ".nomedia");
        File noOnlineMedia = new File(Colombia.getStorageDirectory() + "/.online", ".nomedia");

        if (!noOnlineMedia.getParentFile().exists()) {
            noOnlineMedia.getParentFile().mkdir();
        }

        if (!noOnlineMedia.exists()) {
            try {
                noOnlineMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!noMedia.getParentFile().exists()) {
            noMedia.getParentFile().mkdir();
        }

        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the given agent first and falls back only if the stored value is null. Called from
     * startInitThread it is never null, because concatenating a null http.agent property yields
     * the text null followed by the suffix.
     */
    public static void initUserAgent(String userAgent) {
        ClientSettings.getInstance().setUserAgent(userAgent);
        try {
            if (ClientSettings.getInstance().getUserAgent() == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ClientSettings.getInstance().setUserAgent(UserAgentHelper.getUserAgent(appContext));
                } else {
                    // Before API 17 there is no static default-agent call, so a WebView is built
                    // only to read its settings.
                    ClientSettings.getInstance().setUserAgent(new WebView(appContext).getSettings().getUserAgentString());
                }
            }
        } catch (Exception e) {
            Log.internal("Col:aos:5.6.0", "Cannot get user agent", e);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static class UserAgentHelper {
        public static String getUserAgent(Context context) {
            // The tag is appended with no separator between it and the default agent.
            return WebSettings.getDefaultUserAgent(context) + "Col:aos:5.6.0";
        }
    }


    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Creates a session from appContext on first use if none is set. startInitThread later
     * replaces it through setSession, so a reference taken earlier is a different object from the
     * one returned afterwards.
     */
    public static AdSession getSession() {
        if (adSession == null) {
            adSession = new AdSession(appContext);
        }
        return adSession;
    }

    /**
     * Maps the system display density to bucket names by lower bounds, checked from the highest
     * down. Example: density 2.625 fails 4.0 and 3.0 and passes 2.0, giving xhdpi; 0.75 falls
     * through to ldpi.
     */
    public static String getDensityBucket() {
        double density = Resources.getSystem().getDisplayMetrics().density;
        String bucket ;
        if (density >= 4.0)
        {
            bucket = "xxxhdpi";
        }
        else if (density >= 3.0)
        {
            bucket = "xxhdpi";
        }
        else if (density >= 2.0)
        {
            bucket = "xhdpi";
        }
        else if (density >= 1.5)
        {
            bucket = "hdpi";
        }
        else if (density >= 1.0)
        {
            bucket = "mdpi";
        }
        else
        {
            bucket = "ldpi";
        }
        return bucket;
    }

    public static String pollPendingUrl() {
        // The head entry is removed and returned.
        String url = pendingUrls.poll();
        if (url != null) {

            return url;

        }
        // An empty string only when the queue was empty.
        return "";
    }


    public static Map<String, BaseAdapter> getAdapters() {
        return adapters;
    }

    /**
     * Runs setup on a new thread in a fixed order. Any Throwable silently ends the remaining
     * steps, so an early failure such as the telephony lookup skips the directory, session and
     * cache setup after it.
     */
    public static void startInitThread(){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clears the ads preferences file with a synchronous commit before anything
                    // else; NonResetPref and SettingPrefsFile are left alone.
                    AdUnitParser.clearPrefs("ColombiaAdsPref");
                    AdFeatureFlags.init(AdFeatureFlags.getContext());
                    ClientSettings.getInstance().setBidderToken(BidderTokenProvider.getBidderToken(getContext()));
                    ClientSettings.getInstance().setNetworkType(NetworkUtil.getNetworkType(getContext()));
                    ClientSettings.getInstance().setNetworkOperatorName(((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
                    ClientSettings.getInstance().setDensity(getDensityBucket());
                    initUserAgent(System.getProperty("http.agent") + "Col:aos:5.6.0");
                    // .online is deleted before ensureStorageDirs so that it is recreated empty
                    // with its .nomedia file; reversing the two would leave it without one.
                    AdFeatureFlags.clearDirectory(new File(Colombia.getStorageDirectory() + "/.online"));
                    AdFeatureFlags.ensureStorageDirs();
                    AdFeatureFlags.setSession(new AdSession(getContext()));
                    // On releases before API 21, CookieSyncManager must exist before CookieManager
                    // is used.
                    CookieSyncManager.createInstance(getContext());
                    CookieManager.getInstance().setAcceptCookie(true);
                    FeedCache.init();
                    CacheInitializer.init(getContext());
                } catch (Throwable ignore){
                }
            }
        });
        thread.start();
        // Runs right away on the calling thread rather than after the worker finishes, so the two
        // overlap; it also needs appContext.
        refreshAppInfo();

    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    /** Keeps ad feed answers out of the network cache (Colombia.disableNetworkCache). */
    public static void disableCache() {
        // Once set it stays true; no method here resets it.
        cacheDisabled = true;
    }

    public static boolean isCacheDisabled() {
        return cacheDisabled;
    }

    /** The cookies that the ad server set, sent back with its tracking calls. */
    public static java.net.CookieStore getCookieStore() {
        return cookieManager.getCookieStore();
    }

    /**
     * Reads FLAG_DEBUGGABLE from the app's ApplicationInfo on each call and needs a context to be
     * set.
     */
    public static boolean isDebuggable() {
        return (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean hasContext() {
        return (getAppContext() != null);
    }

    /**
     * Copies whatever package name and version AppInfo holds after loading into ClientSettings; if
     * loading fails, the earlier values are copied.
     */
    public static void refreshAppInfo() {
        AppInfo.load();

        ClientSettings.getInstance().setPackageName(AppInfo.getPackageName());
        ClientSettings.getInstance().setAppVersion(AppInfo.getVersionName());
    }

}
