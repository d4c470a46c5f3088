/*
 * Groups stateless helpers for the device and app environment: per-process WebView data
 * directories, picture-in-picture support, screen size, package presence and opening URLs
 * externally. Each helper reads from the given Context or from system services and keeps no state.
 * setWebViewDataDirectorySuffix relies on getCurrentProcessName to tell the main process from
 * secondary ones.
 */
package com.ixvevel.np.shared.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.webkit.WebView

import com.ixvevel.np.nplogger.AppLogger

object AppUtils2 {
    @JvmStatic
    fun setWebViewDataDirectorySuffix(context: Context) {
        // WebView.setDataDirectorySuffix is only available from Android P.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        // An empty name from getCurrentProcessName means the pid was not found, and in that case
        // no suffix is set.
        val processName = getCurrentProcessName(context)
        // Only secondary processes get their own WebView data directory.
        if (!TextUtils.isEmpty(processName) && (context.packageName != processName)) {
            WebView.setDataDirectorySuffix(processName)
        }
    }

    /**
     * Returns false below Android O, for a null context, when the system feature is absent, or
     * when the lookup throws.
     */
    @JvmStatic
    fun isPictureInPictureSupported(context: Context?): Boolean {
        try {
            var out = false
            val currentSdkVersion = Build.VERSION.SDK_INT
            if (currentSdkVersion < Build.VERSION_CODES.O) {
                return out
            }
            return if (context == null) {
                false
            } else {
                val manager = context.packageManager
                val isPipSupported = manager
                    .hasSystemFeature("android.software.picture_in_picture")
                if (isPipSupported) {
                    out = true
                }
                out
            }
        } catch (e: java.lang.Exception) {
            AppLogger.printException(e)
        }
        return false
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * Scans the running app processes for the current pid. Returns an empty string if the list is
     * null or has no match.
     */
    private fun getCurrentProcessName(context: Context): String {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos: List<ActivityManager.RunningAppProcessInfo>? = am.runningAppProcesses
        if (processInfos != null) {
            val myPid = Process.myPid()
            for (processInfo in processInfos) {
                if (processInfo.pid == myPid) {
                    return processInfo.processName
                }
            }
        }
        return ""
    }

    /**
     * A NameNotFoundException from getPackageInfo means the package is not installed, and gives
     * false. A null context or an empty name also gives false.
     */
    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            return try {
                val pInfo = context.packageManager.getPackageInfo(packageName!!, 0)
                // Besides a non-null result, the string form of the package info must contain the
                // name, compared case-sensitively.
                pInfo != null && pInfo.toString().contains(packageName, ignoreCase = false)
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        return false
    }

    /**
     * Fires an ACTION_VIEW intent for the URL. Failures, for example an ActivityNotFoundException
     * when nothing can handle the intent, are logged rather than thrown.
     */
    @JvmStatic
    fun openUrlInBrowser(context: Context, url: String?) {
        try {
            val myIntent = Intent(Intent.ACTION_VIEW)
            myIntent.data = Uri.parse(url)
            context.startActivity(myIntent)
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }
}
