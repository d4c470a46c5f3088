package app.log;

import android.util.Log;

/**
 * Static switch shared by every caller. Off by default, so d, e and v write nothing until
 * logEnabled is set to true.
 */
public class Logger {

    /**
     * Whether logging is enabled or not
     */
    public static boolean logEnabled = false;

    /**
     * Returns {@code true} if logging is currently enabled, {@code false} otherwise
     */
    private static boolean isEnabled() {
        return logEnabled;
    }

    /**
     * Delegates to {@linkplain Log#d(String, String)} if logging enabled
     */
    public static void d(String tag, String message) {
        // The check runs before Log is called, so a disabled logger skips the platform call
        // entirely. The message string is still built by the caller.
        if (isEnabled())
            Log.d(tag, message);
    }

    /**
     * Delegates to {@linkplain Log#e(String, String)} if logging enabled
     */
    public static void e(String tag, String message) {
        if (isEnabled())
            Log.e(tag, message);
    }

    /**
     * Delegates to {@linkplain Log#v(String, String)} if logging enabled
     */
    public static void v(String tag, String message) {
        if (isEnabled())
            Log.v(tag, message);
    }

    /** Same as {@link #d}, under the name the SDK's callers use. */
    public static void debug(String tag, String message) { d(tag, message); }

    /** Same as {@link #e}, under the name the SDK's callers use. */
    public static void error(String tag, String message) { e(tag, message); }

    /** Same as {@link #v}, under the name the SDK's callers use. */
    public static void verbose(String tag, String message) { v(tag, message); }

}
