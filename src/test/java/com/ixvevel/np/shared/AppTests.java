package com.ixvevel.np.shared;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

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

    /**
     * Drops the process-wide instance (the static field "instance") of a singleton, so that the test
     * gets a new one as a new process would: the tests share one JVM, and an earlier test may have
     * made it on its own application, files or data.
     */
    public static void forgetInstance(Class<?> singleton) throws ReflectiveOperationException {
        java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Copies the sample feeds (stubs/feeds) into the given folder, over what is there, for a test that serves its own changed copy. */
    public static void copySampleFeeds(File folder) throws IOException {
        Path src = new File("stubs/feeds").toPath();
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = folder.toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
