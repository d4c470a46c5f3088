/*
 * Parses one match from the calendar feed into header text, status text, two team entries and link
 * URLs. The parent passes in URL templates through the constructor. readFrom gathers raw strings
 * into locals, derives the match status from "isprogress", and chooses the status or result text
 * from it. It then builds the header, which gets the match time only when the match is not
 * completed. Each team gets a MatchInfo, marked highlighted for the batting side and featured for
 * the losing side, and is stored under "teama" or "teamb" by batting order. Finally "<matchid>" in
 * the link templates is replaced with the parsed match id.
 */
package com.ixvevel.np.data.model.home.match;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;

import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

public class CalendarItem implements JsonModel {

    private MatchStatus status;
    private final HashMap<String, MatchInfo> teams = new HashMap<>();

    private String matchId;
    private String vsText;


    private String matchHeader;

    private String completedResult;
    private String liveStatus;
    private String liveText;

    private String seriesName;
    private String superOverTitle;
    private String venueLocation;

    private boolean superOver;

    private String deeplinkUrl;

    private String dlUrl;

    /**
     * URL template supplied by CalendarResponse; it becomes deeplinkUrl after match-id
     * substitution.
     */
    private final String webLink;

    /**
     * Fallback template for dlUrl, used only when the item has no non-empty "dl" value of its own.
     */
    private final String deeplink;

    public CalendarItem(String webLink,String deeplink) {
        this.webLink = webLink;
        this.deeplink = deeplink;

    }

    /**
     * Only "0", "1" and "2" map to a real status. Any other string, including the "" left when
     * "isprogress" is absent, gives NONE.
     */
    private static MatchStatus parseStatus(String key) {
        switch (key) {
            case "0":
                return MatchStatus.UPCOMING;
            case "1":
                return MatchStatus.LIVE;
            case "2":
                return MatchStatus.COMPLETED;
        }
        return MatchStatus.NONE;
    }

    // Substitutes the match id into the url template.
    private String replaceMatchId(String url) {
        // For example, "x/<matchid>/y" with matchId "42" becomes "x/42/y". An empty url or matchId
        // leaves the url unchanged, including null.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(matchId)) {
            url = url.replace("<matchid>", matchId);
        }
        return url;
    }

    public String getLiveText() {
        return liveText;
    }

    public String getMatchHeader() {
        return matchHeader;
    }

    public String getCompletedResult() {
        return completedResult;
    }

    public String getLiveStatus() {
        return liveStatus;
    }

    public String getDlUrl() {
        return dlUrl;
    }

    /**
     * Returns null only before readFrom, since every read puts both "teama" and "teamb" into the
     * map.
     */
    public String getTitle(){
        if(teams.isEmpty()){
            return  null;
        }
        return ContentUtils.joinNonEmpty("",getTeam("teama").getMatchId(),
                " vs ",
                getTeam("teamb").getMatchId());

    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getSuperOverTitle() {
        return superOverTitle;
    }

    public MatchInfo getTeam(String key) {
        if (TextUtils.isEmpty(key))
            return null;
        return teams.get(key);
    }

    public String getVsText(){
        return vsText;
    }

    @Override
    public CalendarItem readFrom(JsonReader reader) throws IOException, ParseException {
        String matchnumber = "";
        String matchmm = "";
        String matchdd = "";

        String matchstatus = "";
        String venueLocation = "";

        String matchresult = "";

        String teamA_short = "";
        String teamB_short = "";

        String teamA_score = "";
        String teamB_score = "";

        String teamA_overs = "";
        String teamB_overs = "";

        String current_batting = "";
        String firstplayingteam = "";
        String loosingteam = "";
        String progress = "";

        String teamA_flag = "";
        String teamB_flag = "";

        String dlText = "";

        boolean isDL = false;

        String soTeamA_score = "";
        String soTeamA_overs = "";
        String soTeamB_score = "";
        String soTeamB_overs = "";

        String matchTimeIst = "";

        String dl = "";

        reader.beginObject();
        while (reader.hasNext()) {
            // Like the other parsers, this loop skips JSON nulls, so a null value never
            // reaches nextString.
            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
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

                case "venuelocation":
                    venueLocation = reader.nextString();
                    break;
                case "matchid":
                    matchId = reader.nextString();
                    break;

                case "matchresult":
                    matchresult = reader.nextString();
                    break;

                case "teama_short":
                    teamA_short = reader.nextString();
                    break;

                case "teamb_short":
                    teamB_short = reader.nextString();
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
                    firstplayingteam = reader.nextString();
                    break;
                case "loosingteam":
                    loosingteam = reader.nextString();
                    break;

                case "current_batting":
                    current_batting = reader.nextString();
                    break;

                case "isprogress":
                    progress = reader.nextString();
                    break;

                case "teamb_flag_square":
                    teamB_flag = reader.nextString();
                    break;
                case "teama_flag_square":
                    teamA_flag = reader.nextString();
                    break;
                case "isSuperOver":
                    // Only the exact string "1" turns this on; "true" or "01" leave it false.
                    superOver = "1".equals(reader.nextString());
                    break;
                case "so_teamb_score":
                    soTeamB_score = reader.nextString();
                    break;
                case "so_teama_score":
                    soTeamA_score = reader.nextString();
                    break;
                case "so_teama_overs":
                    soTeamA_overs = reader.nextString();
                    break;
                case "so_teamb_overs":
                    soTeamB_overs = reader.nextString();
                    break;
                case "seriesname":
                    seriesName = reader.nextString();
                    break;
                case "matchtime_ist":
                    matchTimeIst = reader.nextString();
                    break;
                case "liveText":
                    liveText = reader.nextString();
                    break;
                case "so_title":

                    superOverTitle = reader.nextString();
                    // The stored title always ends with " - ", so "Super Over" is stored as "Super
                    // Over - ".
                    superOverTitle = superOverTitle + " - ";
                    break;
                case "dl":
                    dl = reader.nextString();
                    break;
                case "isDL":
                    isDL = "1".equals(reader.nextString());
                    break;

                case "vsText":
                    vsText= reader.nextString();
                    break;
                case "dl_title":
                    dlText = reader.nextString();
                    break;

                default:
                    reader.skipValue();
            }
        }
        // The status must be set here, before the header is built, because isCompleted below reads
        // it.
        status = parseStatus(progress);
        this.venueLocation = venueLocation;

        // NONE has no branch, so liveStatus and completedResult keep their previous values (null
        // on a fresh instance). An upcoming match shows the venue, a live one the status text, and
        // a completed one the result.
        switch (status) {
            case UPCOMING:
                liveStatus = venueLocation;
                completedResult = null;
                break;
            case LIVE:
                liveStatus = matchstatus;
                completedResult = null;
                break;
            case COMPLETED:
                liveStatus = null;
                completedResult = matchresult;
                break;
        }

        // The header joins the match number and month with " - ", then the day with " ". The match
        // time is added with " - " only for matches that are not completed.
        String s = ContentUtils.joinNonEmpty(" - ", matchnumber, matchmm);
        s = ContentUtils.joinNonEmpty(" ", s, matchdd);

        if (!isCompleted()) {
            s = ContentUtils.joinNonEmpty(" - ", s, matchTimeIst);
        }
        matchHeader = s;

        // Team A is built with true and team B with false in the same argument position; both
        // share the superOver flag, the DL flag and the DL title.
        MatchInfo infoA = MatchInfo.of(teamA_short, teamA_score,
                teamA_overs, teamA_flag, superOver,
                soTeamA_score, soTeamA_overs,
                true,isDL, dlText);


        MatchInfo infoB = MatchInfo.of(teamB_short, teamB_score,
                teamB_overs, teamB_flag, superOver,
                soTeamB_score, soTeamB_overs,
                false,isDL, dlText);


        // Unlike the selection of the first-batting side, an empty current_batting highlights
        // neither team. Any non-empty value other than "teama" highlights team B.
        if (!TextUtils.isEmpty(current_batting)) {
            if ("teama".equalsIgnoreCase(current_batting)) {
                infoA.setHighlighted(true);
            } else {
                infoB.setHighlighted(true);
            }
        }

        // The same rule applies to the losing side: empty marks neither team, "teama" in any case
        // marks A, and anything else marks B.
        if (!TextUtils.isEmpty(loosingteam)) {
            if ("teama".equalsIgnoreCase(loosingteam)) {
                infoA.setFeatured(true);
            } else {
                infoB.setFeatured(true);
            }
        }

        // The "teama" key always holds the side that played first. A non-empty "firstplayingteam"
        // other than "teama" swaps the two entries.
        teams.clear();
        if (TextUtils.isEmpty(firstplayingteam) || firstplayingteam.equalsIgnoreCase("teama")) {
            teams.put("teama", infoA);
            teams.put("teamb", infoB);
        } else {
            teams.put("teama", infoB);
            teams.put("teamb", infoA);
        }

        // The item's own "dl" wins; otherwise the template from the constructor is used.
        dlUrl = TextUtils.isEmpty(dl) ? deeplink : dl;

        deeplinkUrl=webLink;

        // Substitution runs after both URLs are chosen, so the placeholder in either source is
        // filled with this item's match id.
        deeplinkUrl = replaceMatchId(deeplinkUrl);
        dlUrl = replaceMatchId(dlUrl);
        reader.endObject();

        return this;


    }





    public boolean isCompleted() {
        return status == MatchStatus.COMPLETED;
    }

    public boolean isLive() {
        return status == MatchStatus.LIVE;
    }

    public boolean isSuperOver() {
        return superOver;
    }

    /**
     * True only while the status is LIVE and a non-empty "liveText" was received.
     */
    public boolean hasLiveText() {
        return isLive() && !TextUtils.isEmpty(liveText);

    }

}
