// Stand-in for a missing internal of the bundled Colombia ad SDK (its ad server is not in the tree):
// the ad network is not rebuilt. One answer of a survey ad: its goal id, text and votes.
package com.ixvevel.colombia.android.service;

import org.json.JSONObject;

public class SurveyObject {
    private final int goalId;
    private final String title;
    private int count;

    public SurveyObject(JSONObject o) {
        goalId = o.optInt("goalId");
        title = o.optString("title");
        count = o.optInt("count");
    }

    public int getGoalId() { return goalId; }

    public String getTitle() { return title; }

    public int getCount() { return count; }

    /** The user picked this answer: one more vote. */
    public void clicked() { count++; }
}
