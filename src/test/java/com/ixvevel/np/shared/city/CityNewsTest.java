/*
 * Drives the city section end to end under Robolectric, against a local feed server on port 8089.
 * startServer edits the copied sample root feed so that it has a "City" section and a "local_city"
 * URL for the city list, then writes that list and one city's news feed before the server starts.
 * The test opens the home screen, clicks the section's tab, opens the city picker, filters it by
 * typed text and taps a row. It then checks that the city's news shows, that its URL is saved and
 * that the picker is gone. The helpers shown and shows search the laid-out view tree by id or by
 * exact text, and picker finds the picker fragment by its tag.
 */
package com.ixvevel.np.shared.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ixvevel.np.shared.AppTests.write;
import static com.ixvevel.np.shared.AppTests.layOut;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import localserver.LocalFeedServer;

/** The local city section: its city card, the city picker (popular, search, other cities) and the picked city's news. */
@RunWith(RobolectricTestRunner.class)
public class CityNewsTest {

    /**
     * A class rule, so the folder and the feeds written into it last for the whole class, the same
     * span as the server that serves them.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static LocalFeedServer server;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.getRoot();
        AppTests.copySampleFeeds(feeds);
        String root = AppTests.read(new File(feeds, "root.json"));
        // The first replace ends the world section's object just after its quoted URL and opens a
        // new section object. That object's last member reuses the text that followed the original
        // URL, so the braces still balance. The second replace puts the city list URL first in
        // "urls". If the sample root feed lacks either text, replace leaves the feed unchanged and
        // no city section appears.
        write(new File(feeds, "root.json"), root.replace("world.json\"", "world.json\"}, {\"name\": \"City\", \"uid\": \"city\", \"tn\": \"local_city\","
                + " \"isNavigationEnabled\": \"1\", \"defaulturl\": \"http://127.0.0.1:8089/section/world.json\"")
                .replace("\"urls\": {", "\"urls\": { \"local_city\": \"http://127.0.0.1:8089/city/list.json\","));
        // One popular city and two others, each with its own defaulturl. Only Surat's feed is
        // written, because only Surat gets picked.
        write(new File(feeds, "city/list.json"), "{\"popular\": [{\"name\": \"Pune\", \"codeName\": \"Pune\", \"msid\": \"11\","
                + " \"defaulturl\": \"http://127.0.0.1:8089/city/pune.json\"}], \"other\": [{\"name\": \"Agra\", \"codeName\": \"Agra\", \"msid\": \"12\","
                + " \"defaulturl\": \"http://127.0.0.1:8089/city/agra.json\"}, {\"name\": \"Surat\", \"codeName\": \"Surat\", \"msid\": \"13\","
                + " \"defaulturl\": \"http://127.0.0.1:8089/city/surat.json\"}]}");
        // A feed with a single item. Its "hl" text is the line the test waits for after the pick.
        write(new File(feeds, "city/surat.json"), "{\"pg\": {\"cp\": \"1\", \"pp\": \"10\", \"tp\": \"1\"}, \"items\": [{\"id\": \"8101\", \"tn\": \"news\","
                + " \"hl\": \"Surat city story\", \"dl\": \"14 Dec 2026 08:00:00\", \"sd\": \"local\"}]}");
        // The port is fixed because every URL written above names 8089.
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Depth-first search that returns the first visible view matching the argument, or null. A
     * view that is not VISIBLE cuts off its whole subtree. An Integer argument matches a view's
     * id, because the id is boxed for equals. A String argument matches a TextView's exact text. A
     * null view also gives null.
     */
    private static View shown(View view, Object idOrText) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (idOrText.equals(view.getId()) || view instanceof TextView && ((TextView) view).getText().toString().equals(idOrText)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), idOrText);
            if (found != null) return found;
        }
        return null;
    }

    private boolean shows(View root, Object idOrText) {
        // The tree is laid out again on every call, because idleUntil polls this while rows are
        // still being bound or removed.
        layOut(root);
        return shown(root, idOrText) != null;
    }

    private View picker() {
        // The picker is the fragment under the tag "city_new_tag". The result is null both before
        // the fragment is added and after it is removed, and the final assertNull relies on that.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("city_new_tag");
        return f == null ? null : f.getView();
    }

    /** Taps the list row that holds the view, as a finger does. */
    private static void tapRow(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // The centre of the row in its RecyclerView's own coordinates, since getLeft and getTop
        // are relative to the parent that receives the events.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        // Both events share one down time, and the up event is stamped 50 ms later, so the pair
        // reads as a short tap rather than a long press.
        long now = SystemClock.uptimeMillis();
        ((View) v.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) v.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aCityPickedFromTheSearchedListShowsItsNews() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its window can
        // be searched.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits up to 80 idleUntil rounds for the text "Local server is up" before touching any
        // tab.
        assertTrue(AppTests.idleUntil(() -> shows(root, "Local server is up"), 80));
        ((ViewGroup) ((TabLayout) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        // The third tab (index 2) is clicked just above. The card, found by id, shows once the
        // section has loaded.
        assertTrue("the city card shows", AppTests.idleUntil(() -> shows(root, R.id.select_city_view), 60));

        // shown returns the card itself, and clicking it opens the picker.
        shown(root, R.id.select_city_view).performClick();
        // All three cities must be listed before filtering, so that the later absence of Pune and
        // Agra comes from the typed text and not from a list still loading.
        assertTrue("the picker lists popular and other cities", AppTests.idleUntil(() ->
                picker() != null && shows(picker(), "Pune") && shows(picker(), "Agra") && shows(picker(), "Surat"), 60));
        ((EditText) picker().findViewById(R.id.et_city)).setText("Sur");
        // After "Sur" is typed, neither Agra nor Pune may remain, while Surat stays available to
        // tap.
        assertTrue(AppTests.idleUntil(() -> !shows(picker(), "Agra") && !shows(picker(), "Pune"), 20));
        // tapRow climbs from the city's text up to its row before tapping, since the touch is
        // dispatched to the RecyclerView.
        tapRow(shown(picker(), "Surat"));

        // The news comes from the picked city's own feed, the only city feed written.
        assertTrue("the picked city's news shows", AppTests.idleUntil(() -> shows(root, "Surat city story"), 80));
        // The picked city's defaulturl is saved under "pref_city_display_url".
        assertEquals("http://127.0.0.1:8089/city/surat.json", PrefsHelper.getPrefs(activity).getString("pref_city_display_url", null));
        // Picking a city also removes the picker fragment.
        assertNull(picker());
    }
}
