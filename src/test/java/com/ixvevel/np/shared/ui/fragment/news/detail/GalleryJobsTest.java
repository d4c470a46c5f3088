package com.ixvevel.np.shared.ui.fragment.news.detail;

import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.layout;
import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.page;
import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.tap;
import static com.ixvevel.np.shared.ui.fragment.news.detail.ArticleJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.ixvevel.np.core.widget.tabs.TabLayout;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalFeedServer;

/** The all-galleries section (a home tab of type "gallery"), the photo gallery it opens, and the full-size photo ad slot of the detail pager. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = TMP.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        File root = new File(feeds, "root.json");
        AppTests.edit(root, "{ \"name\": \"Apps\"",
                "{ \"name\": \"Galleries\", \"uid\": \"galleries\", \"tn\": \"gallery\", \"isNavigationEnabled\": \"1\","
                        + " \"defaulturl\": \"http://127.0.0.1:8089/section/galleries.json\" }, { \"name\": \"Apps\"");
        // The section lists its photo categories; each category's feed lists its galleries.
        AppTests.write(new File(feeds, "section/galleries.json"), ("{\"sections\": [{\"name\": \"Nature\", \"uid\": \"nature\", \"tn\": \"photo\","
                + " \"defaulturl\": \"http://127.0.0.1:8089/section/nature.json\"},"
                // an ad slot named by its ad category and code, and one with only an ad category (no slot to ask)
                + " {\"tn\": \"ad\", \"adsec\": \"photos\", \"adcode\": \"list_mrec\"}, {\"tn\": \"ad\", \"adsec\": \"photos\"}]}"));
        AppTests.write(new File(feeds, "section/nature.json"), ("{\"items\": [{\"id\": \"1003\", \"tn\": \"photo\", \"hl\": \"Mountain gallery\"},"
                + " {\"id\": \"1007\", \"tn\": \"photo\", \"hl\": \"River gallery\"}]}"));
        // The root feed's full-size photo ad shows a web page (ads of that kind are on for the first 9 sessions); the top list holds its slot after the photo story.
        AppTests.edit(root, "\"ad_data\": {}",
                "\"ad_data\": {\"adDisableModel\": {\"aroundTheWeb\": \"9\"}, \"fullsizeAd\": {\"photo\": {\"enabled\": \"true\", \"fcap\": \"3\", \"urlEnabled\": \"true\","
                        + " \"wu\": \"http://127.0.0.1:8089/ad/page.html\"}},"
                        + " \"sections\": {\"photos\": {\"list_mrec\": {\"primaryAdType\": \"ad_dfp\", \"primaryAdCode\": \"/1/mrec\"}}}}");
        File top = new File(feeds, "section/top.json");
        AppTests.edit(top, "\"sd\": \"local\"}\n  ]",
                "\"sd\": \"local\"},\n    {\"id\": \"1009\", \"tn\": \"full_size_photo_ad\", \"hl\": \"Advertisement\"}\n  ]");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void allGalleriesListsEachCategorysGalleriesAndATapOpensThePhotoGallery() throws Exception {
        View gallery = openGallery("Mountain gallery").get().getWindow().getDecorView();
        assertTrue(AppTests.idleUntil(() -> text(layout(gallery), "First photo of the sample gallery") != null && text(gallery, "1/2") != null, 80));
    }

    /** A gallery whose feed failed to load (River gallery's is not there yet) is asked for again when its screen resumes. */
    @Test
    public void galleryThatFailedToLoadLoadsWhenItsScreenResumes() throws Exception {
        ActivityController<FragmentContentActivity> screen = openGallery("River gallery");
        View gallery = screen.get().getWindow().getDecorView();
        assertTrue(AppTests.idleUntilLaidOut(gallery, () -> gallery.findViewById(R.id.retryLayout).isShown(), 40));
        AppTests.write(new File(TMP.getRoot(), "feeds/article/1007.json"), "{\"pg\": {\"cp\": \"1\", \"tp\": \"1\"}, \"items\": [{\"id\": \"1007-1\", \"tn\": \"photo\", \"hl\": \"A river photo\"}]}");
        screen.pause().resume();
        assertTrue(AppTests.idleUntil(() -> text(layout(gallery), "A river photo") != null, 80));
        assertFalse(gallery.findViewById(R.id.retryLayout).isShown());
    }

    /** The galleries list asks the ad of its slot with both an ad category and an ad code, from that code's config; the slot with only an ad category gets no row. */
    @Test
    public void allGalleriesShowsTheAdOfItsSlotsAdCodeAndNoRowForASlotWithoutOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        MobileAds.arrangedAd = new Object();
        try {
            View root = openGalleries().getWindow().getDecorView();
            View nature = text(root, "Nature");
            while (!(nature.getParent() instanceof RecyclerView)) nature = (View) nature.getParent();
            RecyclerView list = (RecyclerView) nature.getParent();
            List<ViewGroup> ads = new ArrayList<>();
            assertTrue("the slot with an ad code shows its ad", AppTests.idleUntilLaidOut(root, () -> {
                ads.clear();
                for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.ll_parent) != null) ads.add(list.getChildAt(i).findViewById(R.id.ll_parent));
                return !ads.isEmpty() && ads.get(0).getChildAt(0) instanceof BaseAdView;
            }));
            assertEquals("the slot without an ad code gets no row", 1, ads.size());
        } finally {
            MobileAds.arrangedAd = null;
        }
    }

    /** Opens the all-galleries home tab, which lists each category's galleries. */
    private static MainActivity openGalleries() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // The tabs are looked up while waiting: the home screen comes after the start's checks.
        assertTrue(AppTests.idleUntil(() -> home.findViewById(R.id.tabs) != null && ((TabLayout) home.findViewById(R.id.tabs)).getTabCount() > 0
                && text(layout(root), "Local server is up") != null, 80));
        TabLayout tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Galleries".equals(String.valueOf(tabs.getTabAt(i).getText()))) ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
        }
        assertTrue(AppTests.idleUntil(() -> text(layout(root), "Mountain gallery") != null && text(root, "River gallery") != null
                && text(root, "Nature") != null, 80));
        return home;
    }

    /** Opens the all-galleries home tab and the photo gallery that a tap on the titled one starts. */
    private static ActivityController<FragmentContentActivity> openGallery(String title) throws Exception {
        MainActivity home = openGalleries();
        View root = home.getWindow().getDecorView();
        View row = text(root, title);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        tap((View) row.getParent(), row);
        AppTests.idle(2);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("slide_show_fragment", next.getStringExtra("fragmentName"));
        return Robolectric.buildActivity(FragmentContentActivity.class, next).setup();
    }

    /** The page after a photo gallery in the detail pager is the feed's full-size photo ad slot, which shows the root feed's photo ad. */
    @Test
    public void photoAdSlotAfterTheGalleryShowsTheRootFeedsPhotoAd() throws Exception {
        FragmentContentActivity detail = ArticleJobsTest.openArticle("A photo story");
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        assertTrue(AppTests.idleUntil(() -> text(page(pager), "First photo of the sample gallery") != null, 80));
        assertNull(page(pager).findViewById(R.id.embedWebView));

        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertTrue(AppTests.idleUntil(() -> page(pager) != null && page(pager).findViewById(R.id.embedWebView) != null
                && "http://127.0.0.1:8089/ad/page.html".equals(shadowOf((WebView) page(pager).findViewById(R.id.embedWebView)).getLastLoadedUrl()), 80));
    }
}
