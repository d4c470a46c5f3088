/*
 * Process-wide singleton wrapping one android.util.TimingLogger. reset starts a new log, addSplit
 * records the time since the previous split, and addSplitAndDump records a final split and writes
 * the log. The methods are synchronized, so splits from several threads go into one log.
 * TimingLogger records and prints only when its tag is loggable at VERBOSE.
 */
package in.slike.player.v3core;

import android.util.TimingLogger;

/** One shared timing log of the stream loading steps, over the framework's TimingLogger. */
public final class TimeLogger {
    private static final TimeLogger INSTANCE = new TimeLogger();
    private TimingLogger logger = new TimingLogger("slv3timing", "start");

    private TimeLogger() {}

    public static TimeLogger get() {
        return INSTANCE;
    }

    public synchronized void reset(String tag, String label) {
        // Replaces the logger, so splits of the previous log are discarded without being written.
        logger = new TimingLogger(tag, label);
    }

    public synchronized void addSplit(String label) {
        logger.addSplit(label);
    }

    public synchronized void addSplitAndDump(String label) {
        logger.addSplit(label);
        logger.dumpToLog();
    }
}
