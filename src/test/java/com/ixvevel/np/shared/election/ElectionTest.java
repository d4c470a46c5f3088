/*
 * Runs the election screens against a local feed server that serves the sample feeds plus election
 * files written into a temporary folder: a config, current and old results, a one-path map and a
 * candidate list. The class setup rewrites the root feed so its urls point the app at the election
 * config. Each test then opens a screen by key and polls its view tree until the expected texts
 * appear. The config's single state entry ties each screen to its file: landingUrl for the results
 * page, mapUrl and the oldResults entry for the map and its year toggle, and electioncandidates
 * for the candidate list.
 */
package com.ixvevel.np.shared.election;

import static org.junit.Assert.assertTrue;
import static com.ixvevel.np.shared.AppTests.shows;
import static com.ixvevel.np.shared.AppTests.write;
import static com.ixvevel.np.shared.AppTests.shownText;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import localserver.LocalFeedServer;

/** Elections: the results page, the constituency map with its year toggle, the candidate list. */
@RunWith(RobolectricTestRunner.class)
public class ElectionTest {

    /**
     * JUnit creates this folder before startServer runs and deletes it after the class, so the
     * written feeds last only for this class's tests.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static LocalFeedServer server;
    /**
     * Base of every election URL written into the feeds; its host and port must match the server
     * started below, or the app's requests find no files.
     */
    private static final String E = "http://127.0.0.1:8089/election/";

    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.getRoot();
        AppTests.copySampleFeeds(feeds);
        String root = AppTests.read(new File(feeds, "root.json"));
        // Adds the election config URL as the first key of the root feed's urls object by
        // replacing that object's opening text; if the sample root feed lacks that exact text,
        // nothing is added and the election screens get no config.
        write(new File(feeds, "root.json"), root.replace("\"urls\": {", "\"urls\": { \"electionRootFeedUrl\": \"" + E + "config.json\","));
        // The state key goa must match the top-level key of each results and candidate file
        // written below, and each URL here must name one of those files.
        write(new File(feeds, "election/config.json"), "{\"title\": \"Elections\", \"totalSeats\": \"Seats\", \"majority_text\": \"Majority\", \"selectParty\": \"Party\", \"selectStatus\": \"Status\", \"selectConst\": \"Seat\", \"seatShift\": \"Seat shift\", \"cnstMap\": \"Map\","
                + " \"allParty\": \"All parties\", \"selectRegion\": \"Region\", \"selectCatg\": \"Category\", \"selectComnty\": \"Community\","
                + " \"states\": [{\"state\": \"goa\", \"display_name\": \"Goa\", \"title\": \"Goa results\", \"majority\": 21,"
                + " \"landingUrl\": \"" + E + "results.json\", \"mapFilter\": \"" + E + "filters.json\","
                + " \"electioncandidates\": \"" + E + "candidates.json\", \"mapUrl\": \"" + E + "map.svg\","
                + " \"currentYear\": \"2026\", \"oldYear\": \"2021\","
                + " \"oldResults\": [{\"year\": \"2021\", \"url\": \"" + E + "results2021.json\"}]}]}");
        // Two parties in one result group, plus one constituency whose cns_id 1 is the same id as
        // the single path in map.svg.
        write(new File(feeds, "election/results.json"), "{\"goa\": {\"ttl_seat\": 40, \"al_rslt\": [["
                + "{\"pn\": \"Sun Party\", \"an\": \"SUN\", \"cc\": \"#ff0000\", \"ws\": 20, \"ls\": 2},"
                + "{\"pn\": \"Moon Party\", \"an\": \"MOON\", \"cc\": \"#0000ff\", \"ws\": 10, \"ls\": 3}]],"
                + " \"cns_rslt\": [{\"cns_id\": 1, \"cns_name\": \"Panaji\", \"lwan\": \"SUN\", \"inan\": \"SUN\", \"lwcc\": \"#ff0000\"}]}}");
        // The old year holds a different party and no constituencies, so after the toggle the
        // checks expect its abbreviation to show and a current party to be gone.
        write(new File(feeds, "election/results2021.json"), "{\"goa\": {\"ttl_seat\": 40, \"al_rslt\": [["
                + "{\"pn\": \"Star Party\", \"an\": \"STAR\", \"cc\": \"#00ff00\", \"ws\": 24, \"ls\": 1}]], \"cns_rslt\": []}}");
        write(new File(feeds, "election/map.svg"), "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 100\">"
                + "<path id=\"1\" d=\"M10 10 H90 V90 H10 Z\"/></svg>");
        // The map's filter URL answers with an empty order and no items.
        write(new File(feeds, "election/filters.json"), "{\"order\": [], \"items\": {}}");
        write(new File(feeds, "election/candidates.json"), "{\"goa\": {\"cnt_rslt\": [{\"cns_name\": \"Panaji\", \"cn\": \"Asha Rao\", \"pn\": \"Sun Party\", \"an\": \"SUN\", \"cs\": 1}]}}");
        // Started only after every file is written, so the first request already finds them all.
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Opens the screen registered under key with an empty argument bundle, and returns the
     * window's decor view so the checks search every view on screen.
     */
    private static View open(String key) {
        return AppTests.openScreen(new Bundle(), key, 0).getWindow().getDecorView();
    }

    @Test
    public void resultsPageListsItsPartyResults() throws Exception {
        View root = open("electionLanding");
        // One poll must see the state's title and both party abbreviations together.
        assertTrue(AppTests.idleUntil(() -> shows(root, "Goa results", "SUN", "MOON"), 80));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void mapDrawsAndItsYearToggleSwitchesTheYear() throws Exception {
        View root = open("electionMap");
        assertTrue("the years and results show", AppTests.idleUntil(() -> shows(root, "2026", "2021", "SUN"), 80));
        // The map counts as drawn once the svgMap ImageView holds a drawable; the cast fails if
        // that id belongs to another view type.
        assertTrue("the map draws", AppTests.idleUntil(() -> ((ImageView) root.findViewById(R.id.svgMap)).getDrawable() != null, 40));
        // Clicks the view showing the old year's label, which is the map's year toggle.
        shownText(root, "2021").performClick();
        // Both conditions must hold in the same poll, so a screen that adds the old party while
        // still showing the current ones does not pass.
        assertTrue("the 2021 results show", AppTests.idleUntil(() -> shows(root, "STAR") && !shows(root, "MOON"), 40));
    }

    @Test
    public void candidateListShowsItsCandidates() throws Exception {
        View root = open("electionCandidate");
        assertTrue(AppTests.idleUntil(() -> shows(root, "Asha Rao"), 80));
    }
}
