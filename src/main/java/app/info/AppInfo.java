/*
 * Caches the host app's package name and version label in static fields, filled by load from the
 * context that AdFeatureFlags holds; the getters return null until a load sets them.
 */
package app.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ads.core.AdFeatureFlags;
import app.util.common.StringUtils;

import com.ixvevel.colombia.android.internal.Log;

public class AppInfo {
    private static String packageName;
    private static String versionName;

    /**
     * @return the packageName
     */
    public static String getPackageName() {
        return packageName;
    }

    /**
     * @param aPackageName the packageName to set
     */
    private static void setPackageName(final String aPackageName) {
        packageName = aPackageName;
    }

    /**
     * @return the versionName
     */
    public static String getVersionName() {
        return versionName;
    }

    /**
     * @param aVersionName the versionName to set
     */
    private static void setVersionName(final String aVersionName) {
        versionName = aVersionName;
    }

    /**
     * The package name is stored before the package lookup, so it survives a lookup failure. The
     * version falls back to versionCode as text when versionName is empty, so code 42 gives "42".
     * An empty result leaves the previous version in place, and any exception is only logged.
     */
    public static void load() {
        PackageInfo packageInfo;
        final Context context = AdFeatureFlags.getAppContext();
        String text;
        try {
            final String packageName = context.getPackageName();
            setPackageName(packageName);
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);

            text = null;
            if (null != packageInfo) {
                text = packageInfo.versionName;
                if (StringUtils.isEmpty(text)) {
                    text = packageInfo.versionCode + "";
                }
            }
            if (!StringUtils.isEmpty(text)) {
                setVersionName(text);
            }

        } catch (Exception e) {
            Log.internal("Col:aos:5.6.0APP-INFO", "Failed to fill AppInfo", e);
        }
    }
}
