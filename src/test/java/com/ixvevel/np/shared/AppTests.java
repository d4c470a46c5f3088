package com.ixvevel.np.shared;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests that start the app share. */
public final class AppTests {

    private AppTests() {
    }

    /**
     * Runs the main looper for the given number of quarter seconds, pausing a little after each so
     * that the app's network threads can answer (the local server) and post their results.
     */
    public static void idle(int quarterSeconds) throws InterruptedException {
        for (int i = 0; i < quarterSeconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    /** Idles as above until the condition holds (the slower the machine, the longer), for at most the given quarter seconds. */
    public static boolean idleUntil(BooleanSupplier done, int maxQuarterSeconds) throws InterruptedException {
        for (int i = 0; i < maxQuarterSeconds; i++) {
            if (done.getAsBoolean()) return true;
            idle(1);
        }
        return done.getAsBoolean();
    }
}
