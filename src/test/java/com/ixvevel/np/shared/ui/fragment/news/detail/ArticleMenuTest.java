package com.ixvevel.np.shared.ui.fragment.news.detail;

import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.openArticle;
import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.page;
import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.BookmarkDatabase;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localserver.LocalFeedServer;

/** The overflow menu of a movie review page (the detail screen's menu icon shows for movie reviews). */
@RunWith(RobolectricTestRunner.class)
public class ArticleMenuTest {

    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = TMP.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        Files.write(new File(feeds, "section/top.json").toPath(), ("{\"pg\": {\"cp\": \"1\", \"pp\": \"10\", \"tp\": \"1\"}, \"items\": ["
                + "{\"id\": \"1004\", \"tn\": \"movie reviews\", \"hl\": \"Sample movie review\", \"dl\": \"14 Dec 2026 08:00:00\", \"sd\": \"local\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(feeds, "article/1004.json").toPath(), ("{\"it\": {\"id\": \"1004\", \"hl\": \"Sample movie review\","
                + " \"dl\": \"14 Dec 2026 08:00:00\", \"cr\": \"3.5\", \"Story\": \"<p>A review served by the test.</p>\"}}")
                .getBytes(StandardCharsets.UTF_8));
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void menuBookmarksTheReviewAndRemovesIt() throws Exception {
        FragmentContentActivity detail = openArticle("Sample movie review");
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        assertTrue(AppTests.idleUntil(() -> text(page(pager), "A review served by the test.") != null, 80));

        assertEquals(1, chooseBookmark(detail));
        assertEquals(0, chooseBookmark(detail));
    }

    /** Opens the menu, taps its bookmark row and returns how many bookmarks the article then has. */
    private static int chooseBookmark(FragmentContentActivity detail) throws Exception {
        detail.findViewById(R.id.overFlowHorizontalMenu).performClick();
        AppTests.idle(2);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.bookmarkView).performClick();
        AppTests.idle(4);
        try (Cursor c = BookmarkDatabase.getInstance(detail).getReadableDatabase()
                .rawQuery("SELECT bookmark_item FROM bookmark_table WHERE bookmark_uid_2 = ? AND bookmark_type = 7", new String[]{"1004"})) {
            if (c.moveToFirst()) assertTrue(c.getString(0).contains("A review served by the test."));
            return c.getCount();
        }
    }
}
