/*
 * Gson-mapped, Serializable score record for one team, with every value kept as a feed string,
 * plus a helper that joins them into a one-line summary.
 */
package com.ixvevel.np.shared.notification.live;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeamInfo implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    public String teamName;
    @SerializedName("score")
    public String score;
    @SerializedName("wickets")
    public String wickets;
    @SerializedName("overs")
    public String overs;

    public String getTeamName() {
        return teamName;
    }

    /** A team has scored once the feed gives it a score. */
    public boolean hasScored() {
        return !TextUtils.isEmpty(score);
    }

    /** The one-line score of the small overlay, e.g. "IND 120/3 (15.2)". */
    public String getFormattedSmallScoreText() {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(teamName)) {
            text.append(teamName).append(' ');
        }
        // The score is appended unchecked, so callers test hasScored first. With name "IND", score
        // "120", no wickets and overs "15.2", the result is "IND 120 (15.2)".
        text.append(score);
        if (!TextUtils.isEmpty(wickets)) {
            text.append('/').append(wickets);
        }
        if (!TextUtils.isEmpty(overs)) {
            text.append(" (").append(overs).append(')');
        }
        return text.toString();
    }
}
