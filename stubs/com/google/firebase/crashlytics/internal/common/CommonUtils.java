// Stand-in for the root check of Firebase Crashlytics (crash reporting service, not served by
// Maven Central): a device counts as rooted when its build is signed with test keys or an su
// binary is present.
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class CommonUtils {

    public static boolean isRooted(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        return new File("/system/app/Superuser.apk").exists() || new File("/system/xbin/su").exists();
    }
}
