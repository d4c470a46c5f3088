package com.ixvevel.np.shared.ui.fragment.news.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.LocalFeedServer;

/** The article jobs, from a story tapped on the home list (sample feeds of stubs/feeds). */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static FragmentContentActivity openArticle(String headline) throws Exception {
        return openArticle(Robolectric.buildActivity(MainActivity.class).setup().get(), headline);
    }

    /**
     * Taps the story's row on the home screen (once it shows) and opens the detail screen that the
     * tap starts. The swipe hint has been seen: its hand-and-arrow loop ends on a device only when
     * the hidden view stops being drawn, while Robolectric runs a view's animations on and on.
     */
    public static FragmentContentActivity openArticle(MainActivity home, String headline) throws Exception {
        PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("detail_page_swipe_animation_displayed", true).apply();
        View root = home.getWindow().getDecorView();
        assertTrue(AppTests.idleUntil(() -> text(layout(root), headline) != null, 80));
        View row = text(root, headline);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        tap((RecyclerView) row.getParent(), row);
        AppTests.idle(2);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("a tap opens the detail screen", next);
        return Robolectric.buildActivity(FragmentContentActivity.class, next).setup().get();
    }

    @Test
    public void tappedStoryShowsItsBodyAndSwipesToTheNext() throws Exception {
        FragmentContentActivity detail = openArticle("Local server is up");
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        assertTrue(AppTests.idleUntil(() -> text(page(pager), "Local server is up") != null
                && text(page(pager), "It has two paragraphs.") != null, 80));

        // A swipe ends in an animated scroll that only drawing moves on, and Robolectric draws no window.
        pager.setCurrentItem(1, false);
        assertTrue(AppTests.idleUntil(() -> text(page(pager), "Local server is up") == null
                && text(page(pager), "Second sample story") != null && text(page(pager), "It has two paragraphs.") != null, 80));
    }

    @Test
    public void shareIconSharesTheStorysHeadlineAndShortLink() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        FragmentContentActivity detail = openArticle("Local server is up");
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        assertTrue(AppTests.idleUntil(() -> text(page(pager), "It has two paragraphs.") != null, 80));

        page(pager).findViewById(R.id.shareIcon).performClick();
        assertTrue(AppTests.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 40));
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Local server is up"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8089/s/1"));
    }

    @Test
    public void tappedPhotoItemShowsItsGallerySlides() throws Exception {
        FragmentContentActivity detail = openArticle("A photo story");
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        assertTrue(AppTests.idleUntil(() -> text(page(pager), "First photo of the sample gallery") != null
                && text(page(pager), "The first caption.") != null && text(page(pager), "1/2") != null, 80));
    }

    @Test
    public void storyShowsItsCommentCountAndItsTapOpensTheComments() throws Exception {
        FragmentContentActivity detail = openArticle("Local server is up");
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        assertTrue(AppTests.idleUntil(() -> page(pager) != null && page(pager).findViewById(R.id.commentCount) != null
                && "2".equals(((TextView) page(pager).findViewById(R.id.commentCount)).getText().toString()), 80));
        View comments = openComments(detail).getWindow().getDecorView();
        assertTrue(AppTests.idleUntil(() -> text(layout(comments), "A first reader's comment.") != null
                && text(comments, "A second reader agrees.") != null, 80));
    }

    /** Taps the comment count row under the story and opens the screen it starts. */
    static FragmentContentActivity openComments(FragmentContentActivity detail) throws Exception {
        View row = page(detail.findViewById(R.id.detail_view_pager)).findViewById(R.id.commentCount);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        tap((RecyclerView) row.getParent(), row);
        AppTests.idle(2);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals("commentpage", next.getStringExtra("fragmentName"));
        return Robolectric.buildActivity(FragmentContentActivity.class, next).setup().get();
    }

    /** A list tap is a touch on the list (OnRecyclerItemClickListener). */
    static void tap(View list, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The page that the pager shows, laid out. */
    public static View page(ViewPager pager) {
        layout(pager.getRootView());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    static View layout(View root) {
        AppTests.layOut(root);
        return root;
    }

    static TextView text(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
