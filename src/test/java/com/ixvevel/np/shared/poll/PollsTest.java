/*
 * Opens the polls screen on a local server serving stubs/feeds, votes in the active poll, then
 * checks the posted vote, the shown totals, the old polls list, and that a reopened screen
 * remembers the vote. Views are found by a depth-first search over the shown view tree, either by
 * id or by exact text, and every wait polls through AppTests.idleUntil. The vote is kept between
 * the two openings within the test, so the final checks depend on the first vote.
 */
package com.ixvevel.np.shared.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import localserver.LocalFeedServer;

/** The polls screen (screen key fragment_parent_polls): active and old polls, one vote a poll, results. */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {

    /**
     * Used both to find the active poll's list and to find it again after reopening.
     */
    private static final String ACTIVE = "Which sport do you follow?";
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Activity openPolls() {
        Bundle args = new Bundle();
        // The port must match the server started above.
        args.putString("sectionUrl", "http://127.0.0.1:8089/poll/active.json");
        return AppTests.openScreen(args, "fragment_parent_polls", 0);
    }

    /** The shown view under root with the given id, or the text view with the given text. */
    private static View find(View root, Object idOrText) {
        // A view of width 0 or not visible is skipped with all its children, so only what is
        // actually on screen can match.
        if (root.getWidth() == 0 || root.getVisibility() != View.VISIBLE) return null;
        // An Integer argument compares against getId through boxing and a String against TextView
        // text, so an id never matches a text and the reverse.
        if (idOrText.equals(root.getId())
                || root instanceof TextView && idOrText.equals(((TextView) root).getText().toString())) return root;
        // Children are searched in order and the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), idOrText);
            if (v != null) return v;
        }
        return null;
    }

    /** The shown poll list that holds the given question, once its rows are laid out. */
    private static RecyclerView pollList(Activity activity, String question) throws Exception {
        // A one-element array lets the lambda hand the found view back out.
        View[] q = new View[1];
        assertTrue("the poll is listed: " + question, AppTests.idleUntil(() ->
                (q[0] = find(activity.getWindow().getDecorView(), question)) != null, 80));
        // The question's text view must be a direct child of the RecyclerView; any other layout
        // makes this cast fail.
        return (RecyclerView) q[0].getParent();
    }

    @Test
    public void aPollIsVotedOnceAndShowsItsResultsBesideTheOldPolls() throws Exception {
        Activity activity = openPolls();
        RecyclerView active = pollList(activity, ACTIVE);
        ((View) find(active, "Cricket").getParent()).performClick();
        AppTests.idle(2);
        find(active, R.id.votes_button_layout).performClick();
        // The vote is sent asynchronously, so the count of poll posts is polled until it is
        // exactly one.
        assertTrue("the vote is posted", AppTests.idleUntil(() -> votes() == 1, 40));
        assertTrue(server.getPosted().stream().anyMatch(p -> p.path.startsWith("/poll/") && "o=1&p=5001".equals(p.query)));
        assertTrue("the result is shown", AppTests.idleUntil(() -> {
            TextView total = (TextView) find(active, R.id.tv_total_votes);
            // A total ending in 51 while the vote button is gone means the results have replaced
            // the voting form.
            return total != null && total.getText().toString().endsWith("51")
                    && find(active, R.id.votes_button_layout) == null;
        }, 40));

        activity.findViewById(R.id.tv_old_polls).performClick();
        RecyclerView old = pollList(activity, "Tea or coffee?");
        assertEquals("70%", ((TextView) find(old, R.id.tv_percentage)).getText().toString());

        // Opened again, the voted poll shows its results and offers no second vote.
        RecyclerView again = pollList(openPolls(), ACTIVE);
        assertNotNull(find(again, R.id.tv_percentage));
        assertNull(find(again, R.id.votes_button_layout));
        // Still one post, so the reopened screen sent no second vote.
        assertEquals(1, votes());
    }

    /** The votes posted to the poll server (screens also post analytics hits to the same local server). */
    private static long votes() {
        // Counts only paths under /poll/.
        return server.getPosted().stream().filter(p -> p.path.startsWith("/poll/")).count();
    }
}
