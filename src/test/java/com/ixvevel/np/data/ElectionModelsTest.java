/*
 * Checks that the election models parse straight from JSON held in memory, with no network. The
 * page config keeps each state under a key looked up in lower case, and its first old result
 * carries the current year and the landing URL. A candidate result maps its numeric status code
 * and its starMeta flag.
 */
package com.ixvevel.np.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;

import com.ixvevel.np.data.model.election2.ElectionPageConfig;
import com.ixvevel.np.data.model.election2.MatchStatus;
import com.ixvevel.np.data.model.election2.StateSummary;
import com.ixvevel.np.data.model.election2.TeamResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;

/**
 * The election feed parses into its page config, with each state under its lower-case key and
 * the current year first among its results; a candidate's status code and star flag are read.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectionModelsTest {

    @Test
    public void electionPageParsesStatesAndCandidates() throws Exception {
        ElectionPageConfig page = new ElectionPageConfig();
        page.readFrom(new JsonReader(new StringReader(
                "{\"title\":\"Results\",\"states\":[{\"state\":\"Goa\",\"currentYear\":\"2027\","
                        + "\"oldYear\":\"2022\",\"landingUrl\":\"http://127.0.0.1/goa.json\"}]}")));
        // The feed names the state "Goa", so finding it under "goa" shows the key is stored
        // lower-cased.
        StateSummary state = page.getStateByKey("goa");
        assertEquals("2027 vs 2022", state.getMatchTitle());
        // The first old result holds the current year 2027, not the old year 2022, together with
        // the state's landing URL.
        assertEquals("2027", state.getOldResults().get(0).getYear());
        assertEquals("http://127.0.0.1/goa.json", state.getOldResults().get(0).getUrl());

        TeamResult candidate = new TeamResult().readFrom(new JsonReader(new StringReader(
                "{\"cn\":\"A\",\"cs\":3,\"starMeta\":{\"NBT\":\"1\"}}")));
        // The test expects cs 3 to read as WON, and starMeta NBT "1" to read as starred.
        assertEquals(MatchStatus.WON, candidate.getStatus());
        assertTrue(candidate.isStarred());
    }
}
