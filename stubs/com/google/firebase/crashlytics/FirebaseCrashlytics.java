// Stand-in for Firebase Crashlytics (crash reporting service, not served by Maven Central):
// keeps the reported messages and exceptions in memory and sends nothing.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final List<Object> reports = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        reports.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        reports.add(throwable);
    }
}
