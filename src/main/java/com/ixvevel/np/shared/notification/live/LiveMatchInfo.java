/*
 * Gson-mapped model of one live match, filled by LiveNotificationManager from the "data" member of
 * the stored notification JSON. Plain string fields are read through getters. A few helpers derive
 * display state from the two TeamInfo objects and the raw strings: a combined score line, whether
 * both teams are named, whether either team has scored, and a parsed status colour. Every helper
 * copes with missing teams or fields.
 */
package com.ixvevel.np.shared.notification.live;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class LiveMatchInfo {
    @SerializedName("teama")
    public TeamInfo teamA;
    @SerializedName("dl_detail")
    public String dlDetail;

    public String getDlDetail() {
        return this.dlDetail;
    }

    @SerializedName("dl_stat_detail")
    public String dlStatDetail;

    public String getDlStatDetail() {
        return this.dlStatDetail;
    }

    @SerializedName("teamb")
    public TeamInfo teamB;
    @SerializedName("liveText")
    public String liveText;
    public String getLiveText() {
        return this.liveText;
    }

    @SerializedName("matchdisplayinfo")
    public String matchDisplayInfo;
    public String getMatchDisplayInfo() {
        return this.matchDisplayInfo;
    }
    @SerializedName("title")
    public String title;
    @SerializedName("status")
    public String status;
    @SerializedName("vsText")
    public String vsText;

    @SerializedName("statsText")
    public String statsText;

    @SerializedName("status_color")
    public String statusColor;

    @SerializedName("matchProgress")
    public String matchProgress;

    public TeamInfo getTeamA() { return this.teamA; }

    public TeamInfo getTeamB() { return this.teamB; }

    public String getTitle() {
        return this.title;
    }

    public String getVsText() {
        return this.vsText;
    }

    public String getStatsText() {
        return this.statsText;
    }

    /**
     * Returns "" when neither team has scored. When only team B has scored, its score appears
     * alone with no leading separator.
     */
    public String getSummaryText() {
        String summaryText = "";
        // Each team that has scored adds its one-line score, e.g. "IND 120/3 (15.2) | AUS 80/1".
        if ( this.teamA != null && this.teamA.hasScored() ) {
            summaryText = this.teamA.getFormattedSmallScoreText();
        }
        if ( this.teamB != null && this.teamB.hasScored() ) {
            summaryText = summaryText.isEmpty() ? this.teamB.getFormattedSmallScoreText()
                    : summaryText + " | " + this.teamB.getFormattedSmallScoreText();
        }
        return summaryText;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Only the exact string "0" counts as not started; a null or any other progress value returns
     * false.
     */
    public boolean isMatchNotStarted() {
        return "0".equals(this.matchProgress);
    }

    public boolean hasTeamsLoaded() {
        // Both teams must be named.
        if ( this.teamA != null && this.teamB != null ) {
            return !TextUtils.isEmpty(this.teamA.getTeamName()) && !TextUtils.isEmpty(this.teamB.getTeamName());
        }
        return false;
    }

    public boolean hasTeamsScored() {
        // True once either team has a score.
        if ( this.teamA != null && this.teamA.hasScored() ) {
            return true;
        }
        if ( this.teamB != null && this.teamB.hasScored() ) {
            return true;
        }
        return false;
    }

    /**
     * A null or unparseable statusColor makes Color.parseColor throw. That exception is swallowed,
     * so the fixed default colour below is returned instead.
     */
    public int getStatusColorValue() {
        try {
            return Color.parseColor(this.statusColor);
        } catch (Exception ignored){}
        return Color.parseColor("#00b758");
    }

}
