/*
 * Pairs a value with SystemClock uptime milliseconds taken at creation, a clock that pauses in
 * deep sleep.
 */
package app.util.common;

import android.os.SystemClock;

public class TimedValue<T> {
    public TimedValue(T value) {
        this.value = value;
        timestampMillis = SystemClock.uptimeMillis();
    }

    public long timestampMillis;
    public final T value;
}
