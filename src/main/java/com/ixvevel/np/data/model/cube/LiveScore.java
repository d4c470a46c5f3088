/*
 * Parses one cricket live-score object into display-ready text and two team entries. readFrom
 * collects the raw strings into locals, then builds a title from the match number and date parts.
 * It picks a status line, formats each team's score with its overs, and marks the team currently
 * batting as visible. The two TeamInfo objects are stored under "teamA" and "teamB" according to
 * which side played first. getTeam and the getters read only what readFrom stored, and isDls or
 * isInProgress are derived from the numeric progress state.
 */
package com.ixvevel.np.data.model.cube;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.cube.card.CubeItem;
import com.ixvevel.np.data.model.cube.card.TeamInfo;

import app.article.parser.ContentUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;

public class LiveScore extends CubeItem implements JsonModel {

    private String title;
    private String dlText;
    private String liveText;

    private String statusText;
    private final HashMap<String, TeamInfo> teams = new HashMap<>();
    /**
     * Starts at -1, so before a read or when "isprogress" is absent neither isDls (2) nor
     * isInProgress (1) is true. Any other number behaves the same way.
     */
    private int progressState = -1;

    private String vsText;

    /**
     * Appends separator plus text only when text is non-empty, so empty parts add neither text nor
     * separator.
     */
    private String joinTitle(String title, String text, String separator) {
        if (!TextUtils.isEmpty(text)) {
            title += separator + text;
        }
        return title;
    }

    /**
     * The subtitle is the score, followed by the overs in parentheses when overs is non-empty. For
     * example, "120/3" with "15.2" gives "120/3 (15.2)", and with empty overs it stays "120/3".
     */
    private TeamInfo createTeamInfo(String title, String score, String overs) {
        TeamInfo info = new TeamInfo();
        info.setTitle(title);
        if (!TextUtils.isEmpty(overs))
            score = score + " (" + overs + ")";
        info.setSubtitle(score);
        return info;
    }

    @Override
    public LiveScore readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {

        // All team and match locals start as "" so absent or null keys produce empty strings, not
        // null, in the title and team text.
        String matchnumber = "";
        String matchmm = "";
        String matchdd = "";

        String matchresult = "";

        String matchstatus = "";
        String teamAName = "";
        String teamBName = "";

        String teamA_score = "";
        String teamB_score = "";

        String teamA_overs = "";
        String teamB_overs = "";


        String isteamA1st = "";
        String currentBatting = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (key) {
                    case "matchnumber":
                        matchnumber = reader.nextString();
                        break;
                    case "matchmm":
                        matchmm = reader.nextString();
                        break;
                    case "matchdd":
                        matchdd = reader.nextString();
                        break;
                    case "matchstatus":
                        matchstatus = reader.nextString();
                        break;
                    case "matchresult":
                        matchresult = reader.nextString();
                        break;
                    case "teama_short":
                        teamAName = reader.nextString();
                        break;
                    case "teamb_short":
                        teamBName = reader.nextString();
                        break;
                    case "teama_score":
                        teamA_score = reader.nextString();
                        break;
                    case "teamb_score":
                        teamB_score = reader.nextString();
                        break;
                    case "teama_overs":
                        teamA_overs = reader.nextString();
                        break;
                    case "teamb_overs":
                        teamB_overs = reader.nextString();
                        break;
                    case "firstplayingteam":
                        isteamA1st = reader.nextString();
                        break;
                    case "current_batting":
                        currentBatting = reader.nextString();
                        break;
                    case "dl":
                        dlText = reader.nextString();
                        break;
                    case "liveText":
                        liveText = reader.nextString();
                        break;
                    case "isprogress":
                        progressState = ContentUtils.parseInt(reader.nextString());
                        break;
                    case "vsText":
                        vsText = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                }
            }
        }
        reader.endObject();

        // For example, matchnumber "A", matchmm "B" and matchdd "C" give "A - B C", and an empty
        // matchmm gives "A C".
        title = matchnumber;
        title = joinTitle(title, matchmm, " - ");
        title = joinTitle(title, matchdd, " ");

        // The result text replaces the status only when progressState is 2 and a result was sent.
        // In every other case the status string is shown. Because this runs after the loop, the
        // key order in the JSON does not matter.
        statusText = (isDls() && !TextUtils.isEmpty(matchresult)) ? matchresult : matchstatus;

        TeamInfo teamA = createTeamInfo(teamAName, teamA_score, teamA_overs);
        TeamInfo teamB = createTeamInfo(teamBName, teamB_score, teamB_overs);
        // Exactly one team is made visible: team A when current_batting is empty or "teamA" (any
        // case), team B for any other value.
        if (TextUtils.isEmpty(currentBatting) || currentBatting.equalsIgnoreCase("teamA")) {
            teamA.setVisible(true);
        } else {
            teamB.setVisible(true);
        }

        // Clearing first makes a repeated read replace both entries. The "teamA" key always holds
        // the side that batted first, so a "firstplayingteam" value other than empty or "teamA"
        // swaps the two objects.
        teams.clear();
        if (TextUtils.isEmpty(isteamA1st) || isteamA1st.equalsIgnoreCase("teamA")) {
            teams.put("teamA", teamA);
            teams.put("teamB", teamB);
        } else {
            teams.put("teamA", teamB);
            teams.put("teamB", teamA);
        }


        return this;
    }

    public boolean isDls() {
        return progressState == 2;
    }

    public boolean isInProgress() {
        return progressState == 1;
    }

    public String getDlText() {
        return dlText;
    }

    public String getLiveText() {
        return liveText;
    }

    public String getTitle() {
        return title;
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * Returns null for an empty key or for any key other than the two written by readFrom.
     */
    public TeamInfo getTeam(String key) {

        if (TextUtils.isEmpty(key))
            return null;
        if (!teams.containsKey(key))
            return null;
        return teams.get(key);
    }

    public String getVsText() {
        return vsText;
    }
}
