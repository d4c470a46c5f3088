/*
 * Robolectric tests of bookmarks, from saving a story on the home list to removing it on the
 * bookmark screen. Class setup serves the sample feeds with one extra switch in root.json, and
 * before each case the bookmark store's held instance is dropped. saveTopStory taps the top
 * story's image on MainActivity and picks bookmark in the popup that opens. openBookmarks builds
 * the deep-link router, then takes the activity it starts and builds that, so each call yields a
 * new bookmark screen. The private helpers search the view tree and the two-level fragment tree
 * for the pieces each check needs.
 */
package com.ixvevel.np.shared.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvevel.np.shared.AppTests.shownText;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.BookmarkDatabase;
import com.ixvevel.np.shared.ui.activity.DeeplinkFragmentActivity;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.BaseArticleFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.LocalFeedServer;

/** Bookmarks: a story saved from a list shows on the bookmark screen (the drawer's link), stays there on a new start, opens in the swipe pager and is removed there. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static LocalFeedServer server;

    /** The sample feeds, with the lists' full-width top story (the row with the bookmark menu) switched on. */
    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        File root = new File(feeds, "root.json");
        String json = AppTests.read(root);
        // Inserted right after pub_specific's opening brace, so this depends on that exact text in
        // the sample root.json.
        AppTests.write(root, json.replace("\"pub_specific\": {", "\"pub_specific\": { \"topHeaderEnabled\": \"1\","));
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each case's app opens its bookmark store anew, as a new process does: the store is kept once a process. */
    @Before
    public void forgetBookmarkStore() throws Exception {
        // Without this step, a case would reuse the store instance that an earlier case in the
        // class opened.
        AppTests.forgetInstance(BookmarkDatabase.class);
    }

    @Test
    public void storySavedFromAListShowsOnTheBookmarkScreenAcrossStartsUntilRemoved() throws Exception {
        String headline = saveTopStory();

        FragmentActivity bookmarks = openBookmarks();
        assertTrue("the saved story is listed", AppTests.idleUntilLaidOut(bookmarks.getWindow().getDecorView(), () -> shownText(newsTab(bookmarks), headline) != null));

        // A second, separately built bookmark screen must still list the story, which rules out a
        // list held only by the first screen's fragments.
        FragmentActivity restarted = openBookmarks();
        assertTrue("kept across starts", AppTests.idleUntilLaidOut(restarted.getWindow().getDecorView(), () -> shownText(newsTab(restarted), headline) != null));
        // The loop that follows climbs from the headline text to the first ancestor holding a
        // delete button; tap() treats that ancestor's parent as the RecyclerView.
        View listed = shownText(newsTab(restarted), headline);
        while (listed.findViewById(R.id.delete) == null) listed = (View) listed.getParent();

        // A tap opens the saved story in the bookmarks' swipe pager.
        tap(listed);
        // The tap records an activity start instead of opening the pager in place; the start is
        // checked by its fragment name and then built.
        Intent pager = shadowOf(restarted).getNextStartedActivity();
        assertEquals("bookmark_detail_content", pager.getStringExtra("fragmentName"));
        FragmentActivity story = Robolectric.buildActivity(FragmentContentActivity.class, pager).setup().get();
        assertTrue("the pager's page holds the story", AppTests.idleUntilLaidOut(story.getWindow().getDecorView(), () -> headline.equals(pagedTitle(story))));
        // This body text shows that the page loaded the full story, not just the headline the list
        // carried.
        assertTrue("the pager's page shows its body", AppTests.idleUntilLaidOut(story.getWindow().getDecorView(), () -> shownText(story.getWindow().getDecorView(), "It has two paragraphs.") != null));

        listed.findViewById(R.id.delete).performClick();
        assertTrue(AppTests.idleUntilLaidOut(restarted.getWindow().getDecorView(), () -> shownText(newsTab(restarted), headline) == null));

        FragmentActivity last = openBookmarks();
        // A further new screen must show the empty-state text, which shows that the removal
        // reached the store and not only the list on screen.
        assertTrue("removed for good", AppTests.idleUntilLaidOut(last.getWindow().getDecorView(), () -> shownText(newsTab(last), "No saved stories yet") != null));
        assertNull(shownText(newsTab(last), headline));
    }

    /** A quick second tap on a bookmark's delete button, while its row is still going, is ignored. */
    @Test
    public void aSecondTapOnTheDeleteOfARowBeingRemovedIsIgnored() throws Exception {
        String headline = saveTopStory();

        FragmentActivity bookmarks = openBookmarks();
        assertTrue(AppTests.idleUntilLaidOut(bookmarks.getWindow().getDecorView(), () -> shownText(newsTab(bookmarks), headline) != null));
        View listed = shownText(newsTab(bookmarks), headline);
        while (listed.findViewById(R.id.delete) == null) listed = (View) listed.getParent();
        View delete = listed.findViewById(R.id.delete);
        // The two clicks run back to back with no idling, so the second lands while the first
        // removal is still pending; the case passes only if that neither throws nor keeps the row.
        delete.performClick();
        delete.performClick();
        assertTrue("the story is removed", AppTests.idleUntilLaidOut(bookmarks.getWindow().getDecorView(), () -> shownText(newsTab(bookmarks), headline) == null));
    }

    /** Saves the home list's top story from its bookmark and share menu and hands back its headline. */
    private static String saveTopStory() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The top story's image takes the tap that opens its bookmark and share menu.
        assertTrue(AppTests.idleUntilLaidOut(home.getWindow().getDecorView(), () -> topStoryImage(home.getWindow().getDecorView()) != null));
        View image = topStoryImage(home.getWindow().getDecorView());
        // The headline is read from the title two parents above the image, which ties this step to
        // the top story row's layout.
        String headline = ((TextView) ((View) image.getParent().getParent()).findViewById(R.id.title)).getText().toString();
        image.performClick();
        // The popup opens only after the click is processed, so its presence is polled before
        // bookmarkView is clicked in it.
        assertTrue(AppTests.idleUntilLaidOut(home.getWindow().getDecorView(), () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bookmarkView).performClick();
        return headline;
    }

    /** The first story image of the list on screen: the home pager also lays out the next tab's list beside it. */
    private static View topStoryImage(View view) {
        // getGlobalVisibleRect is true only when part of the view is on screen, which skips the
        // same image in the neighbouring tab's list; the search is depth-first and returns the
        // first visible match.
        if (view.getId() == R.id.gradientBg && view.getGlobalVisibleRect(new Rect())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View image = topStoryImage(((ViewGroup) view).getChildAt(i));
                if (image != null) return image;
            }
        }
        return null;
    }

    /** The title of the story on the bookmark pager's page. */
    private static String pagedTitle(FragmentActivity activity) {
        for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment page : screen.getChildFragmentManager().getFragments()) {
                // Only fragments one level down are searched, and the first article fragment that
                // already holds an article gives the title; the result is null until the page has
                // loaded.
                if (page instanceof BaseArticleFragment && ((BaseArticleFragment) page).getArticle() != null) {
                    return ((BaseArticleFragment) page).getArticle().getTitle().toString();
                }
            }
        }
        return null;
    }

    /** The bookmark screen's first tab, the news bookmarks' list. */
    private static View newsTab(FragmentActivity activity) {
        for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : screen.getChildFragmentManager().getFragments()) {
                // sectionType 5 picks out the news list, and that tab's own view is returned, so
                // checks search only that list.
                if (tab instanceof BookmarkListFragment && tab.getArguments().getInt("sectionType") == 5) return tab.getView();
            }
        }
        return null;
    }

    /** A finger's tap on a list row (lists take taps through a touch listener). */
    private static void tap(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        // getLeft and getTop are relative to the parent, which is the RecyclerView the events go
        // to, so x and y are the row's centre in its coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, are sent to the list rather than the
        // row, since rows take taps through the list's touch listener.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The drawer's entry: its link opens the bookmark screen. */
    private static FragmentActivity openBookmarks() throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), DeeplinkFragmentActivity.class)
                .putExtra("deepLink", "newsapp://open-$|$-type=bookmark");
        Activity router = Robolectric.buildActivity(DeeplinkFragmentActivity.class, link).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(FragmentContentActivity.class, next).setup().get();
    }
}
