/*
 * Parses a results JSON object into team seat tallies, a page tally list and a map of contestants
 * by id. readFrom takes the total seats, the first group of "al_rslt" as teams (with candidate
 * names as labels), the first group of "pg_rslt" as page teams, and every "cns_rslt" contestant. A
 * contestant whose alias names a team is counted as a lead or a win for that team and flagged on
 * its ContestantInfo. After the object is read, those counts are written onto the teams, and the
 * item-count sums and the change flag are derived. The session key is set from outside and never
 * parsed.
 */
package com.ixvevel.np.data.model.election2;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;

import app.article.parser.ContentUtils;

public class MatchResults implements JsonModel {

    /**
     * Teams from the first al_rslt group. Their candidate names are the keys for the lead and win
     * counts.
     */
    private final ArrayList<SeatTally> teams = new ArrayList<>();
    /**
     * Teams from the first pg_rslt group. hasData requires both this list and teams to be
     * non-empty.
     */
    private final ArrayList<SeatTally> pageTeams = new ArrayList<>();

    /**
     * Entries are ordered by first appearance in cns_rslt. A repeated id replaces the earlier
     * contestant but keeps its original position.
     */
    private final LinkedHashMap<Integer, ContestantInfo> contestantsById = new LinkedHashMap<>();
    private final ArrayList<String> labels = new ArrayList<>();
    private int totalSeats;
    private int teamCount;
    private int pageCount;
    private String sessionKey;
    /**
     * Computed at the end of readFrom. It is false only when the first al_rslt group is leadless
     * and the summed team count equals ttl_seat, so with no al_rslt it is true.
     */
    private boolean hasChanges;

    /**
     * A positive argument is returned as given. Zero or a negative value falls back to
     * ContentUtils.roundUpHalf of the parsed total.
     */
    public int resolveSeats(int seats) {
        return seats > 0 ? seats : ContentUtils.roundUpHalf(totalSeats);
    }

    public ArrayList<SeatTally> getPageTeams() {
        return pageTeams;
    }

    public int getPageCount() {
        return pageCount;
    }

    public LinkedHashMap<Integer, ContestantInfo> getContestants() {
        return contestantsById;
    }

    public Set<Integer> getContestantIds() {
        return contestantsById.keySet();
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public ArrayList<SeatTally> getTeams() {
        return teams;
    }

    public int getTeamCount() {
        return teamCount;
    }

    /**
     * Sums getPreviousCount over all teams. Returns 0 when there are no teams.
     */
    public int getTotalEntries() {
        int result = 0;
        if (teams.size() > 0) {
            for (SeatTally team : teams) {
                result += team.getPreviousCount();
            }
        }
        return result;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getTotalSeatsValue() {
        return totalSeats;
    }

    @Override
    public MatchResults readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        // Per-team-name counters, seeded to 0 only for names from al_rslt. Contestants are tallied
        // only against these keys.
        HashMap<String, Integer> winMap = new HashMap<>();
        HashMap<String, Integer> leadMap = new HashMap<>();
        teams.clear();
        pageTeams.clear();
        contestantsById.clear();
        labels.clear();
        reader.beginObject();
        // Stays false unless al_rslt yields groups, which makes hasChanges true in that case.
        boolean noLead = false;
        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken nt = reader.peek();
            if (nt == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case "ttl_seat":
                    totalSeats = reader.nextInt();
                    break;
                case "al_rslt":
                    if (nt == JsonToken.BEGIN_ARRAY) {
                        SeatTallyGroups allGroups = new SeatTallyGroups().readFrom(reader);
                        if (allGroups != null && allGroups.hasGroups()) {
                            ArrayList<SeatTally> members = allGroups.getFirstGroup();
                            for (SeatTally team : members) {
                                String key2 = team.getCandidateName();
                                // Seeding both maps is what makes a team eligible for tallying.
                                // For this reason al_rslt must come before cns_rslt in the JSON
                                // object, or no contestant is counted.
                                leadMap.put(key2, 0);
                                winMap.put(key2, 0);
                            }
                            noLead = allGroups.isFirstGroupLeadless();
                            teams.addAll(members);
                            labels.addAll(allGroups.getCandidateNames());
                        }
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "pg_rslt":
                    if (nt == JsonToken.BEGIN_ARRAY) {
                        SeatTallyGroups allGroups = new SeatTallyGroups().readFrom(reader);
                        if (allGroups != null && allGroups.hasGroups()) {
                            pageTeams.addAll(allGroups.getFirstGroup());
                        }
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "cns_rslt":
                    if (nt == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            ContestantInfo data = new ContestantInfo().readFrom(reader);
                            if (data != null) {
                                // tally contestants per known team alias
                                String cha = data.getAlias();
                                if (!TextUtils.isEmpty(cha) && leadMap.containsKey(cha)) {
                                    String init = data.getInitials();
                                    // The alias matches a team. If the initials are empty or
                                    // differ from the alias, the contestant counts as a lead and
                                    // is highlighted. If the initials equal the alias ignoring
                                    // case, it counts as a win and its color is adjusted. For
                                    // example, alias "ABC" with initials "abc" is a win, while
                                    // initials "XY" or none is a lead.
                                    if (TextUtils.isEmpty(init) || !init.equalsIgnoreCase(cha)) {
                                        Integer lead = leadMap.get(cha);
                                        if (lead == null)
                                            lead = 0;
                                        leadMap.put(cha, lead + 1);
                                        data.setHighlighted(true);
                                    } else {
                                        if (!TextUtils.isEmpty(init) && init.equalsIgnoreCase(cha)) {
                                            Integer win = winMap.get(cha);
                                            if (win == null)
                                                win = 0;
                                            winMap.put(cha, win + 1);
                                            data.setColorAdjusted(true);
                                        }
                                    }
                                }
                                // Every parsed contestant is stored, whether or not it matched a
                                // team.
                                contestantsById.put(data.getId(), data);
                            }
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Copies the counts onto each team. Every team here was seeded, so a team with no matching
        // contestant gets 0 leads and 0 wins.
        for (SeatTally team : teams) {
            Integer lead = leadMap.get(team.getCandidateName());
            if (lead != null) {
                team.setLeadSeats(lead);
            }
            Integer win = winMap.get(team.getCandidateName());
            if (win != null) {
                team.setWinSeats(win);
            }
        }
        // Both sums come from ContentUtils.sumItemCounts. The team sum is compared with ttl_seat
        // just below.
        teamCount = ContentUtils.sumItemCounts(teams);
        pageCount = ContentUtils.sumItemCounts(pageTeams);
        hasChanges = !noLead || teamCount != totalSeats;
        return this;
    }

    public boolean getHasChanges() {
        return hasChanges;
    }

    /**
     * Returns the same value as getHasChanges.
     */
    public boolean hasChanges() {
        return hasChanges;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean hasData() {
        return teams.size() > 0 && pageTeams.size() > 0;
    }
}
