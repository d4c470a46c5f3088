package com.ixvevel.np.shared.ui.fragment.news.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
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
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import localserver.LocalFeedServer;

/** The article jobs, from a story tapped on the home list (sample feeds of stubs/feeds, with the additions below). */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    private static LocalFeedServer server;

    /**
     * The sample feeds, with an image block and a table in the first story's body and a photo story
     * after the second story; the image is a 400 by 300 picture at URL_PHOTO of the root feed.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        AppTests.edit(new File(feeds, "article/1001.json"), "<p>It has", "<table data=\\\"City-|$|-Rain-$|$-Pune-|$|-12 mm\\\"></table>"
                + "<img src=\\\"http://127.0.0.1:8089/img/77.png\\\"/><p>It has");
        AppTests.edit(new File(feeds, "section/top.json"), "{\"id\": \"1003\"", "{\"id\": \"1004\", \"tn\": \"photostory\", \"hl\": \"Pictures of the week\"},\n    {\"id\": \"1003\"");
        AppTests.write(new File(feeds, "article/1004.json"), "{\"it\": {\"id\": \"1004\", \"hl\": \"Pictures of the week\","
                + " \"items\": [{\"id\": \"1004-1\", \"hl\": \"A quiet harbour\", \"cap\": \"Boats wait for the tide.\", \"imageid\": \"77\"}]}}");
        BufferedImage photo = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D paint = photo.createGraphics();
        paint.setColor(new Color(0x2E7D32));
        paint.fillRect(0, 0, 400, 300);
        ImageIO.write(photo, "png", new File(temp.newFolder("feeds", "img"), "77.png"));
        // The comments come in two pages ("tp") of nine comments ("cnt"); the server answers each page with the same two.
        AppTests.edit(new File(feeds, "comment/1001.json"), "\"tp\": \"1\"", "\"tp\": \"2\", \"cnt\": \"9\"");
        // The second story has no comments: its list feed gives "it" as empty text.
        AppTests.write(new File(feeds, "comment/1002.json"), "{\"it\": \"\", \"pg\": {\"cp\": \"1\", \"tp\": \"1\"}}");
        AppTests.write(new File(feeds, "comment/1002_count.json"), "{\"id\": \"1002\", \"cc\": \"0\"}");
        AppTests.edit(new File(feeds, "root.json"), "\"translation\": {", "\"translation\": { \"comment_nodata\": \"No comments yet\",");
        server = new LocalFeedServer(feeds, 8089).start();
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

    /** The story's body shows its table's cells and its image block's picture; swipes reach the next story and the photo story. */
    @Test
    public void tappedStoryShowsItsBodyAndSwipesToTheNext() throws Exception {
        FragmentContentActivity detail = openArticle("Local server is up");
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        assertTrue(AppTests.idleUntil(() -> text(page(pager), "Local server is up") != null && text(page(pager), "It has two paragraphs.") != null
                && text(page(pager), "Pune") != null && text(page(pager), "12 mm") != null && showsPhoto(page(pager)), 80));

        // A swipe ends in an animated scroll that only drawing moves on, and Robolectric draws no window.
        pager.setCurrentItem(1, false);
        assertTrue(AppTests.idleUntil(() -> text(page(pager), "Local server is up") == null
                && text(page(pager), "Second sample story") != null && text(page(pager), "It has two paragraphs.") != null, 80));
        pager.setCurrentItem(2, false);
        assertTrue(AppTests.idleUntil(() -> text(page(pager), "A quiet harbour") != null
                && text(page(pager), "Boats wait for the tide.") != null && showsPhoto(page(pager)), 80));
    }

    /** Whether an image block at or below the view shows the 400 by 300 picture of the feeds (scaled to the screen's width), not the square placeholder. */
    static boolean showsPhoto(View view) {
        if (view instanceof ManagerControlledDownloadImageView && view.isShown()) {
            Drawable shown = ((ManagerControlledDownloadImageView) view).getNetworkImageView().getDrawable();
            if (shown instanceof TransitionDrawable) shown = ((TransitionDrawable) shown).getDrawable(1);
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() * 3 == ((BitmapDrawable) shown).getBitmap().getHeight() * 4;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsPhoto(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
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
        // the list loads the second page and stops at the last one
        AppTests.idle(8);
        assertEquals(2, count(layout(comments), "A first reader's comment."));

        // the next story's list, with no comments, says so
        pager.setCurrentItem(1, false);
        assertTrue(AppTests.idleUntil(() -> page(pager) != null && page(pager).findViewById(R.id.commentCount) != null
                && "0".equals(((TextView) page(pager).findViewById(R.id.commentCount)).getText().toString()), 80));
        View none = openComments(detail).getWindow().getDecorView();
        assertTrue(AppTests.idleUntil(() -> text(layout(none), "No comments yet") != null, 80));
    }

    static int count(View view, String text) {
        int n = view instanceof TextView && ((TextView) view).getText().toString().contains(text) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), text);
        return n;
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
