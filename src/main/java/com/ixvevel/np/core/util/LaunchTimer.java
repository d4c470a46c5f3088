/*
 * Keeps three launch timings in static fields: each field first holds a start time and, after
 * measure with its type code, the elapsed milliseconds; summary formats all three.
 * fixInputMethodLeak separately calls input-method internals through MethodInvoker.
 */
package com.ixvevel.np.core.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;

import com.ixvevel.np.nplogger.AppLogger;

public class LaunchTimer {
    public static long appCreateTime;
    public static long activityCreateTime;
    public static long launchTime;

    // Calls hidden InputMethodManager methods via reflection to release the activity's window.
    public static void fixInputMethodLeak(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Object imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Argument types must equal the declared parameter types exactly; a method that does
            // not exist is skipped silently by MethodInvoker.
            MethodInvoker.invoke(imm, "windowDismissed", new MethodInvoker.Arg(activity.getWindow().getDecorView().getWindowToken(), IBinder.class));
            MethodInvoker.invoke(imm, "startGettingWindowFocus", new MethodInvoker.Arg(null, View.class));
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    public static String summary() {
        return "AppOnCreate: " + appCreateTime + "\nActivityCreate: " + activityCreateTime + "\nLaunchApp: " + launchTime;
    }

    /**
     * activityCreateTime starts at 0 here, so it must hold a start time before measure(2) yields a
     * duration.
     */
    public static void reset() {
        activityCreateTime = 0;
        launchTime = System.currentTimeMillis();
        appCreateTime = System.currentTimeMillis();
    }

    /**
     * Each field must be measured once per reset, since a second call would subtract a duration
     * from the current time. Reset at 1000 ms and measure(3) at 1800 ms give launchTime 800; other
     * type values do nothing.
     */
    public static void measure(int type) {
        switch (type) {
            case 1:
                appCreateTime = System.currentTimeMillis() - appCreateTime;
                break;
            case 2:
                activityCreateTime = System.currentTimeMillis() - activityCreateTime;
                break;
            case 3:
                launchTime = System.currentTimeMillis() - launchTime;
                break;
        }
    }
}
