/*
 * Sends each created screen's name to AppLogger.logMessage, one entry per call.
 */
package com.ixvevel.np.core.base;

/**
 * Leaves the name of each screen that is created in the crash log, so a report shows the screens
 * that led to it.
 */
public final class ScreenTracker {

    private ScreenTracker() {
    }

    public static void onScreenCreated(String screenName) {
        AppLogger.logMessage(screenName);
    }
}
