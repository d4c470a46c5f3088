/*
 * Holds the helpers shared by the app-level Robolectric tests. They reset process-wide state by
 * reflection (the request queues before each test's application, singletons on demand) and edit
 * the feed files a local server serves. They also step the main looper in quarter seconds while
 * network threads answer, and find text in a laid-out view tree. The idle helpers build on each
 * other: idle steps the looper, idleUntil checks a condition between steps, and idleUntilLaidOut
 * lays the view out before each check. shows, shownText and drawnText all use one recursive
 * search, findText.
 */
package com.ixvevel.np.shared;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.RequestQueue;
import com.ixvevel.np.networking.VolleyRequestManager;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** What the tests that start the app share; Robolectric also calls one before each test's application is made (below). */
public final class AppTests implements TestEnvironmentLifecyclePlugin {

    /** Robolectric makes one, as src/test/resources/META-INF/services names it. */
    public AppTests() {
    }

    /**
     * Each test's application starts as a new process does, with a request queue (and so a request
     * cache) of its own: the app builds its queue once a process (VolleyRequestManager), and under
     * Robolectric that queue outlives a test's application in this JVM. The earlier queue is
     * stopped with its requests still under way cancelled, so that none delivers to the main looper
     * while Robolectric sets up this test's application (a late answer laid out a list there and
     * threw). It could not serve this test either: a request whose cached answer was waiting on the
     * main looper when Robolectric cleared it at the end of a test never went on to the network, and
     * the queue held back each later request for the same feed behind it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onSetupApplicationState() {
        try {
            // Reads VolleyRequestManager's private static "instances" map. If the field is
            // renamed, NoSuchFieldException ends up as the IllegalStateException below and fails
            // setup.
            java.lang.reflect.Field queues = VolleyRequestManager.class.getDeclaredField("instances");
            queues.setAccessible(true);
            // get(null) because the field is static; each entry's key is the queue itself.
            Map<String, Map.Entry<RequestQueue, ?>> instances = (Map<String, Map.Entry<RequestQueue, ?>>) queues.get(null);
            for (Map.Entry<RequestQueue, ?> queue : instances.values()) {
                // A filter that accepts every request cancels all of them before the queue is
                // stopped.
                queue.getKey().cancelAll(request -> true);
                queue.getKey().stop();
            }
            // Emptying the map makes the app build a new queue for this test's application.
            instances.clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper for the given number of quarter seconds, pausing a little after each so
     * that the app's network threads can answer (the local server) and post their results.
     */
    public static void idle(int quarterSeconds) throws InterruptedException {
        for (int i = 0; i < quarterSeconds; i++) {
            // Advances the main looper's clock by 250 ms and runs what falls due, while only 50 ms
            // of real time pass for the network threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    /** Idles as above until the condition holds (the slower the machine, the longer), for at most the given quarter seconds. */
    public static boolean idleUntil(BooleanSupplier done, int maxQuarterSeconds) throws InterruptedException {
        for (int i = 0; i < maxQuarterSeconds; i++) {
            // Checked before each step, so a condition that already holds returns true without
            // idling.
            if (done.getAsBoolean()) return true;
            idle(1);
        }
        // One last check after the final step; false means the time ran out, and the caller
        // decides whether to fail.
        return done.getAsBoolean();
    }

    /**
     * Drops the process-wide instance (the static field "instance") of a singleton, so that the test
     * gets a new one as a new process would: the tests share one JVM, and an earlier test may have
     * made it on its own application, files or data.
     */
    public static void forgetInstance(Class<?> singleton) throws ReflectiveOperationException {
        forgetInstance(singleton, "instance");
    }

    /** As above, for a singleton that keeps its instance in the static field of the given name. */
    public static void forgetInstance(Class<?> singleton, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        // The static field is set to null, so the next getter call makes a new instance; set would
        // throw on a final field.
        instance.set(null, null);
    }

    /** Copies the sample feeds (stubs/feeds) into the given folder, over what is there, for a test that serves its own changed copy. */
    public static void copySampleFeeds(File folder) throws IOException {
        // A relative path, resolved against the working directory, so the tests must run from the
        // folder that holds stubs/feeds.
        Path src = new File("stubs/feeds").toPath();
        try (Stream<Path> files = Files.walk(src)) {
            // Iterates the stream through its iterator, so the loop body can throw IOException.
            for (Path p : (Iterable<Path>) files::iterator) {
                // walk yields each folder before its entries, so folders exist before their files
                // are copied. The first path, src itself, maps onto the target folder, which
                // createDirectories accepts.
                Path to = folder.toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Writes the text (UTF-8) to the file, over what is there, making its folders first. */
    public static void write(File file, String text) throws IOException {
        // The file must have a parent folder. mkdirs does nothing when the folders already exist.
        file.getParentFile().mkdirs();
        // Files.write truncates, so the old text is replaced, not appended to.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The text (UTF-8) of the file. */
    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Replaces the text in the file (each place it stands) with another. */
    public static void edit(File file, String from, String to) throws IOException {
        // Replaces every literal occurrence. If from is absent, the file is rewritten unchanged
        // and nothing reports it.
        write(file, read(file).replace(from, to));
    }

    /** Has the region server (gdpr/continent.json in the feeds folder) answer "in the EU", with the policy alert on. */
    public static void answerEuRegion(File feeds) throws IOException {
        File region = new File(feeds, "gdpr/continent.json");
        // Both replacements match only that exact text and spacing, so a sample file formatted
        // differently stays as it was.
        write(region, read(region).replace("\"show_policy_alert\": \"0\"", "\"show_policy_alert\": \"1\"").replace("\"Asia\"", "\"EU\""));
    }

    /** Puts the value under the key of the root feed (root.json) in the feeds folder, over what it had there: a test's own ad config, for example. */
    public static void putInRootFeed(File feeds, String key, Object value) throws Exception {
        File rootFile = new File(feeds, "root.json");
        // Round-trips through JSONObject, so the file is written back compact, and the other keys
        // keep their values but not their layout.
        write(rootFile, new JSONObject(read(rootFile)).put(key, value).toString());
    }

    /** Has the local ad server fill the Colombia ad slot with one native ad of the given title and brand. */
    public static void writeColombiaAd(File feeds, String slot, String title, String brand) throws IOException {
        // Title and brand are spliced into the JSON as they are, so they are expected to be plain
        // text without quotes; the ad URL is fixed.
        write(new File(feeds, "colombia/" + slot + ".json"), "{\"paid\":[{\"title\":\"" + title + "\",\"brand\":\"" + brand + "\",\"url\":\"http://127.0.0.1:8089/ad\"}]}");
    }

    /** Writes the player SDK's stream feed of a video, {"_id": ID, FIELDS}, under slike/feed/stream/FOLDER/ID/ of the feeds folder. */
    public static void writeStreamFeed(File feeds, String folder, String id, String fields) throws IOException {
        // fields is raw JSON members text and must not be empty. For example, folder "v", id "42"
        // and "\"a\": 1" write slike/feed/stream/v/42/42.json as {"_id": "42", "a": 1}.
        write(new File(feeds, "slike/feed/stream/" + folder + "/" + id + "/" + id + ".json"), "{\"_id\": \"" + id + "\", " + fields + "}");
    }

    /** Starts WorkManager, which the player SDK schedules its workers on: on a device the manifest's startup provider starts it; Robolectric does not run it. */
    public static void startWorkManager() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // getInstance throws IllegalStateException when WorkManager is not set up yet; only
            // then is it set up with a default Configuration.
            androidx.work.WorkManager.getInstance(app);
        } catch (IllegalStateException notStarted) {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        }
    }

    /** Opens the screen of the given key in FragmentContentActivity, as the app does, and runs it up to resumed. */
    public static FragmentContentActivity openScreen(Bundle args, String key, int position) {
        return Robolectric.buildActivity(FragmentContentActivity.class,
                FragmentContentActivity.createIntent(RuntimeEnvironment.getApplication(), args, key, position)).setup().get();
    }

    /** Measures and lays the view out on a phone's screen (1080 by 1920 pixels). */
    public static void layOut(View root) {
        // EXACTLY specs force 1080 by 1920 pixels whatever the root's own layout params ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The layout gives every view a position and size, which drawnText depends on.
        root.layout(0, 0, 1080, 1920);
    }

    /** Idles (above) until the condition holds, laying the view out as a phone would before each look, for at most 15 seconds. */
    public static boolean idleUntilLaidOut(View root, BooleanSupplier done) throws InterruptedException {
        // 60 quarter seconds make 15 s of looper time, while about 3 s pass on the wall clock (60
        // steps of 50 ms sleep plus the work done).
        return idleUntilLaidOut(root, done, 60);
    }

    /** As above, for at most the given quarter seconds. */
    public static boolean idleUntilLaidOut(View root, BooleanSupplier done, int maxQuarterSeconds) throws InterruptedException {
        return idleUntil(() -> {
            // Laid out before each check, so views made by the tasks just run have sizes when the
            // condition looks at them.
            layOut(root);
            return done.getAsBoolean();
        }, maxQuarterSeconds);
    }

    /** The first fragment of the type, with its view made, among the manager's fragments and theirs (depth first), or null. */
    public static <F extends Fragment> F findFragment(FragmentManager fm, Class<F> type) {
        // A fragment of the type with no view yet is skipped, but its child fragments are still
        // searched.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            F child = findFragment(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** Lays the view out (above) and tells whether every one of the texts is shown in it. */
    public static boolean shows(View root, String... texts) {
        layOut(root);
        // Stops at the first text not found; with no texts given it returns true.
        for (String t : texts) if (shownText(root, t) == null) return false;
        return true;
    }

    /** The first visible TextView at or below the view (through visible parents) whose text contains the given text, or null. */
    public static TextView shownText(View view, String text) {
        return findText(view, text, false);
    }

    /** As shownText, but only among views that are laid out with a size (drawn on the screen). */
    public static TextView drawnText(View view, String text) {
        return findText(view, text, true);
    }

    private static TextView findText(View view, String text, boolean sized) {
        // && binds tighter than ||, so a zero size only excludes a view when sized is set. A view
        // that is not visible hides its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE || sized && (view.getWidth() == 0 || view.getHeight() == 0)) return null;
        // contains, so a TextView that shows the text inside a longer one also matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        // For a view that is not a ViewGroup the loop runs zero times; children are searched in
        // order, each fully before the next.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text, sized);
            if (found != null) return found;
        }
        return null;
    }
}
