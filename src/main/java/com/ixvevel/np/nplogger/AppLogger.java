/*
 * Gates Android log output behind two static switches: a debug flag read from resources and a user
 * logging flag stored in private shared preferences. init loads both flags and resets the timing
 * mark; until it runs both are false, so every logging method stays silent. setLoggingEnabled
 * changes the in-memory flag at once and saves it for the next init. logInitTime reports the
 * milliseconds elapsed since the previous mark.
 */
package com.ixvevel.np.nplogger;

import android.content.Context;
import com.ixvevel.np.shared.R;
import android.content.SharedPreferences;
import android.util.Log;

public class AppLogger {

	private static boolean loggingEnabled = false;
	private static boolean debugEnabled = false;

	/**
	 * Base time for logInitTime, set by init and advanced only by calls that actually log.
	 */
	private static long lastTimestamp = 0;
	private static final String PREFS_NAME = "nplogger_prefs";
    private static final String KEY_LOGGING_ENABLED = "logging_enabled";

	
	// verbose
	public static void verbose(String tag, String text) {
		if (isEnabled()) {
			// The concatenation turns a null text into the string "null", so Log never receives a
			// null message.
			Log.v(tag, "" + text);
		}
	}

	// debug
	public static void debug(String tag, String text) {
		if (isEnabled()) {
			Log.d(tag, "" + text);
		}
	}

	// error
	public static void error(String tag, String text) {
		if (isEnabled()) {
			Log.e(tag, "" + text);
		}
	}

    // error with exception
    public static void errorWithException(String tag, String text,
			Exception exception) {
		if (isEnabled()) {
			Log.e(tag, text, exception);
		}
	}
	
	private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }


	public static void init(Context context) {
		// With a null context the flags and the timing mark keep their previous values.
		if(context == null){
            return;
        }
        lastTimestamp = System.currentTimeMillis();
        debugEnabled = context.getResources().getBoolean(R.bool.debug_enabled);
        loggingEnabled = getPrefs(context).getBoolean(KEY_LOGGING_ENABLED,
                false);
	}
	
    // Returns whether logging or debug mode is enabled
    public static boolean isEnabled() {
        return loggingEnabled || debugEnabled;
    }

    // Prints the stack trace when logging is enabled.
    public static void printException(Exception exception) {
        if (exception != null && isEnabled()) {
            exception.printStackTrace();
        }
    }

    // Prints the stack trace when logging is enabled.
    public static void printThrowable(Throwable exception) {
        if (exception != null && isEnabled()) {
            exception.printStackTrace();
        }
    }

    // Debug init
    public static void debugInit(String tag, String message) {
        if (isEnabled()) {
            Log.d("APP_INIT_" + tag, message);
        }
    }

	// Debug GA
	public static void debugGa(String message) {
		debug("GA_DEBUG", message);
	}

    // Log init timing
    public static void logInitTime(String tag) {
        if (isEnabled()) {
            long current = System.currentTimeMillis();
            // For example, init at 1000 ms and a call at 1250 ms logs "tag:250" and moves the mark
            // to 1250; while logging is off the mark does not move, so the next enabled call
            // measures from the older mark.
            long diff = current - lastTimestamp;
            Log.d("APP_INIT", tag + ":" + diff);
            lastTimestamp = current;
        }
    }

    // Enables or disables logging and stores the choice
    public static void setLoggingEnabled(Context context, boolean isEnabled) {
        loggingEnabled = isEnabled;
        // The flag is set before the null check, so a null context still changes the current
        // session but does not store the choice.
        if(context == null){
            return;
        }
        // apply() writes the preference in the background and does not report failure.
        getPrefs(context).edit().putBoolean(KEY_LOGGING_ENABLED, isEnabled)
                .apply();
    }
}
