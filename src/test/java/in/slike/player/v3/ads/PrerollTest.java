package in.slike.player.v3.ads;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3.player.ExoPlayerFragment;
import in.slike.player.v3core.CLWorker;
import in.slike.player.v3core.ConfigLoader;
import localserver.LocalFeedServer;

/** A video whose feed item shows ads asks the player SDK for its pre-roll (the player config's IMA ad): no fill plays the video, an arranged ad plays first. */
@RunWith(RobolectricTestRunner.class)
public class PrerollTest {
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    private static LocalFeedServer server;
    /** How many posts came before the open screen, which tracked() skips. */
    private static int postsBefore;

    /** The sample feeds, a video section of one video that shows ads, its stream feed, and the player config with a pre-roll for every section (one whose tag has no query for the section "noquery"). */
    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.newFolder("feeds");
        AppTests.copySampleFeeds(feeds);
        AppTests.write(new File(feeds, "adsvideo.json"), "{\"items\": [{\"id\": \"6001\", \"tn\": \"video\", \"hl\": \"A video with ads\", "
                + "\"eid\": \"vad6001\", \"isAdsToBeShown\": \"true\"}]}");
        AppTests.writeStreamFeed(feeds, "d6/00", "vad6001",
                "\"name\": \"A video with ads\", \"hls\": [\"http://127.0.0.1:8089/video/6001.m3u8\"]");
        AppTests.write(new File(feeds, "slike/feed/playerconfig/beta/r001/localplayerkey.json"),
                "{\"ads\": {\"default\": {\"pre\": [\"pre1\", \"https://pubads.g.doubleclick.net/gampad/ads?iu=/sample/preroll\"]}, "
                + "\"noquery\": {\"pre\": [\"pre2\", \"https://pubads.g.doubleclick.net/gampad/ads\"]}}}");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void noAds() {
        ImaSdkFactory.arrangedAd = null;
        ConfigLoader.get().getConfig().getAdsMap().clear(); // the config outlives the test in this JVM
        ConfigLoader.get().getPageConfig().setSection("");
    }

    @Test
    public void withNoFillTheVideoPlays() throws Exception {
        open();
        assertTrue("the ad is asked for and fails", AppTests.idleUntil(() -> tracked("AdRequest") && tracked("Ad+Error"), 40));
        assertTrue("the video plays", AppTests.idleUntil(PrerollTest::contentPlays, 20));
    }

    @Test
    public void aTagWithNoQueryIsAskedForToo() throws Exception {
        ConfigLoader.get().getPageConfig().setSection("noquery");
        withNoFillTheVideoPlays();
    }

    @Test
    public void anArrangedAdPlaysBeforeTheVideo() throws Exception {
        ImaSdkFactory.arrangedAd = new Ad() {
            public String getAdId() { return "ad1"; }
            public String getCreativeId() { return "c1"; }
            public String getAdvertiserName() { return "Sample"; }
            public String getContentType() { return "video/mp4"; }
            public String getTitle() { return "A sample ad"; }
            public boolean isSkippable() { return false; }
            public AdPodInfo getAdPodInfo() {
                return new AdPodInfo() {
                    public int getAdPosition() { return 1; }
                    public int getTotalAds() { return 1; }
                };
            }
            public double getDuration() { return 2; }
            public String[] getAdWrapperIds() { return new String[0]; }
        };
        open();
        assertTrue("the ad starts", AppTests.idleUntil(() -> tracked("AdRequest") && SlikePlayer2.get().getPlayer() instanceof ExoPlayerFragment
                && ((ExoPlayerFragment) SlikePlayer2.get().getPlayer()).getChildFragmentManager().findFragmentByTag(IMAAdView.class.getName()) != null, 40));
        assertTrue("the ad ends", AppTests.idleUntil(() -> tracked("AdComplete"), 40));
        assertTrue("then the video plays", AppTests.idleUntil(PrerollTest::contentPlays, 20));
    }

    /** The video screen on the section of one video, once the player config with the pre-roll is loaded. */
    private static void open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        postsBefore = server.getPosted().size();
        AppTests.startWorkManager();
        CLWorker.lastApikey = null; // an earlier test of this JVM loaded the config less than an hour ago
        // As the app's player controller does when the app starts (SlikePlayerController.onStarted).
        ConfigLoader.get().init(app.getString(com.ixvevel.np.shared.R.string.slike_api_key), true, false, null);
        assertTrue("the player config is loaded", AppTests.idleUntil(() -> !ConfigLoader.get().getConfig().getAds(1, "default").isEmpty(), 40));
        Bundle args = new Bundle();
        args.putString("sectionUrl", "http://127.0.0.1:8089/adsvideo.json");
        Robolectric.buildActivity(FragmentContentActivity.class, FragmentContentActivity.createIntent(app, args, "video_play", -1)).setup();
    }

    private static boolean tracked(String category) {
        return server.getPosted().stream().skip(postsBefore).anyMatch(p -> p.path.equals("/ga/collect") && ("&" + p.bodyText() + "&").contains("&ec=" + category + "&"));
    }

    private static boolean contentPlays() {
        Object player = SlikePlayer2.get().getPlayer();
        Object core = player instanceof ExoPlayerFragment ? ((ExoPlayerFragment) player).getPlayer() : null;
        return core instanceof CorePlayer && ((CorePlayer) core).getPlayer() != null && ((CorePlayer) core).getPlayer().getPlayWhenReady();
    }
}
