/*
 * Static helpers that check whether a package is installed, start its launcher activity, or open
 * its Play Store details page. The store helpers try the market: scheme first and fall back to the
 * web details page when no activity handles that intent. The explicit variant targets the Play
 * Store's deep link activity directly and falls back to the plain store path. Failures in
 * launchApp are reported through Log.internal.
 */
package com.ixvevel.colombia.android.commons

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.ixvevel.colombia.android.internal.Log

class PlayStoreUtils {

    companion object {
        @JvmStatic
        fun isAppInstalled(context: Context, packageName: String): Boolean {
            try {
                val packageManager = context.packageManager
                // getApplicationInfo throws NameNotFoundException for an unknown package, so
                // reaching the next line means the package is installed; flags 0 asks for no extra
                // info.
                packageManager.getApplicationInfo(packageName, 0)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
        }

        @JvmStatic
        fun launchApp(context: Context, packageName: String): Boolean {
            var isSuccess = true
            try {
                val packageManager = context.packageManager
                val pmAppIntent = packageManager.getLaunchIntentForPackage(packageName)
                if (pmAppIntent != null) {
                    pmAppIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                } else {
                    // A package with no launch intent is treated like a missing one, so both cases
                    // end in the same catch and the method returns false.
                    throw PackageManager.NameNotFoundException()
                }
                context.startActivity(pmAppIntent)
            } catch (e: PackageManager.NameNotFoundException) {
                Log.internal("Launch", "isAppLaunchAble", e)
                isSuccess = false
            }

            return isSuccess
        }

        @JvmStatic
        fun openAppInPlayStore(context: Context, packageName: String) {
            val uriString = "market://details?id=$packageName&inline=true"
            val uri = Uri.parse(uriString)
            val intent = Intent(Intent.ACTION_VIEW, uri)

            // Starting an activity from a context that is not an Activity, such as the
            // Application, needs NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            try {
                context.startActivity(intent)
            } catch (anfe: ActivityNotFoundException) {
                val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/details?id=" + packageName))
                if (context !is Activity) {
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(webIntent)
            }

        }

        @JvmStatic
        fun openAppInPlayStoreExplicitly(context: Context, packageName: String) {
            val uri = Uri.parse("market://details?id=$packageName&inline=true")
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                    // NEW_DOCUMENT exists only from Lollipop on, so older devices get CLEAR_TASK
                    // in its place.
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) Intent.FLAG_ACTIVITY_NEW_DOCUMENT else Intent.FLAG_ACTIVITY_CLEAR_TASK)
                setPackage("com.android.vending")
                component = ComponentName("com.android.vending", "com.google.android.finsky.activities.MarketDeepLinkHandlerActivity")
            }

            try {
                context.startActivity(intent)
            } catch (anfe: ActivityNotFoundException) {
                // When the named Play Store component is absent, this falls back to the implicit
                // market intent and from there to the web URL.
                openAppInPlayStore(context, packageName)
            }
        }
    }

}
