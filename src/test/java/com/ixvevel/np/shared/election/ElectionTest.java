package com.ixvevel.np.shared.election;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localserver.LocalFeedServer;

/** Elections: the results page, the constituency map with its year toggle, the candidate list. */
@RunWith(RobolectricTestRunner.class)
public class ElectionTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static LocalFeedServer server;
    private static final String E = "http://127.0.0.1:8089/election/";

    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.getRoot();
        AppTests.copySampleFeeds(feeds);
        new File(feeds, "election").mkdirs();
        String root = new String(Files.readAllBytes(new File(feeds, "root.json").toPath()), StandardCharsets.UTF_8);
        write(feeds, "root.json", root.replace("\"urls\": {", "\"urls\": { \"electionRootFeedUrl\": \"" + E + "config.json\","));
        write(feeds, "election/config.json", "{\"title\": \"Elections\", \"totalSeats\": \"Seats\", \"majority_text\": \"Majority\", \"selectParty\": \"Party\", \"selectStatus\": \"Status\", \"selectConst\": \"Seat\", \"seatShift\": \"Seat shift\", \"cnstMap\": \"Map\","
                + " \"allParty\": \"All parties\", \"selectRegion\": \"Region\", \"selectCatg\": \"Category\", \"selectComnty\": \"Community\","
                + " \"states\": [{\"state\": \"goa\", \"display_name\": \"Goa\", \"title\": \"Goa results\", \"majority\": 21,"
                + " \"landingUrl\": \"" + E + "results.json\", \"mapFilter\": \"" + E + "filters.json\","
                + " \"electioncandidates\": \"" + E + "candidates.json\", \"mapUrl\": \"" + E + "map.svg\","
                + " \"currentYear\": \"2026\", \"oldYear\": \"2021\","
                + " \"oldResults\": [{\"year\": \"2021\", \"url\": \"" + E + "results2021.json\"}]}]}");
        write(feeds, "election/results.json", "{\"goa\": {\"ttl_seat\": 40, \"al_rslt\": [["
                + "{\"pn\": \"Sun Party\", \"an\": \"SUN\", \"cc\": \"#ff0000\", \"ws\": 20, \"ls\": 2},"
                + "{\"pn\": \"Moon Party\", \"an\": \"MOON\", \"cc\": \"#0000ff\", \"ws\": 10, \"ls\": 3}]],"
                + " \"cns_rslt\": [{\"cns_id\": 1, \"cns_name\": \"Panaji\", \"lwan\": \"SUN\", \"inan\": \"SUN\", \"lwcc\": \"#ff0000\"}]}}");
        write(feeds, "election/results2021.json", "{\"goa\": {\"ttl_seat\": 40, \"al_rslt\": [["
                + "{\"pn\": \"Star Party\", \"an\": \"STAR\", \"cc\": \"#00ff00\", \"ws\": 24, \"ls\": 1}]], \"cns_rslt\": []}}");
        write(feeds, "election/map.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 100\">"
                + "<path id=\"1\" d=\"M10 10 H90 V90 H10 Z\"/></svg>");
        write(feeds, "election/filters.json", "{\"order\": [], \"items\": {}}");
        write(feeds, "election/candidates.json", "{\"goa\": {\"cnt_rslt\": [{\"cns_name\": \"Panaji\", \"cn\": \"Asha Rao\", \"pn\": \"Sun Party\", \"an\": \"SUN\", \"cs\": 1}]}}");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void write(File feeds, String path, String json) throws Exception {
        Files.write(new File(feeds, path).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static TextView shownText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean shows(View root, String... texts) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (String t : texts) if (shownText(root, t) == null) return false;
        return true;
    }

    private static View open(String key) {
        Intent intent = FragmentContentActivity.createIntent(RuntimeEnvironment.getApplication(), new Bundle(), key, 0);
        return Robolectric.buildActivity(FragmentContentActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    @Test
    public void resultsPageListsItsPartyResults() throws Exception {
        View root = open("electionLanding");
        assertTrue(AppTests.idleUntil(() -> shows(root, "Goa results", "SUN", "MOON"), 80));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void mapDrawsAndItsYearToggleSwitchesTheYear() throws Exception {
        View root = open("electionMap");
        assertTrue("the years and results show", AppTests.idleUntil(() -> shows(root, "2026", "2021", "SUN"), 80));
        assertTrue("the map draws", AppTests.idleUntil(() -> ((ImageView) root.findViewById(R.id.svgMap)).getDrawable() != null, 40));
        shownText(root, "2021").performClick();
        assertTrue("the 2021 results show", AppTests.idleUntil(() -> shows(root, "STAR") && !shows(root, "MOON"), 40));
    }

    @Test
    public void candidateListShowsItsCandidates() throws Exception {
        View root = open("electionCandidate");
        assertTrue(AppTests.idleUntil(() -> shows(root, "Asha Rao"), 80));
    }
}
