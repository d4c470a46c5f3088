/*
 * Reads an election page's settings object from a streaming JSON reader into display labels,
 * feature flags, a majority threshold and a lookup of StateSummary entries. readFrom fills the
 * fields, works out showExitPoll and showLive once the whole object has been read, and rebuilds
 * statesByKey. applyPositions must run after readFrom: it turns the comma-separated ad position
 * strings that readFrom captured into three position-to-AdConfig maps, all sharing one AdConfig
 * from an AdSectionConfig. The getters, getStateByKey and isLiveAvailable only read this stored
 * state.
 */
package com.ixvevel.np.data.model.election2;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.ads.AdSectionConfig;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;

public class ElectionPageConfig implements JsonModel {


    private String title;
    private String total;
    private String incumbent;
    private String totalSeats;
    private String majorityText;
    private String partyView;
    private String selectConst;
    private String selectRegion;
    private String selectStatus;
    private String selectParty;
    private String selectCategory;
    private String results;
    private String change;
    private String retain;
    private String gain;
    private String subtitle1;
    private String subtitle2;
    private String subtitle3;
    private String searchHint;
    /**
     * Defaults like this one survive when the JSON omits the key or sends null, because readFrom
     * skips null values without assigning anything.
     */
    private String exitPollText = "Exit Poll";
    private String seeMore = "See more";
    private String seatShift;
    private String constituencyMap;
    private String categoryFilter = "CATEGORY";
    private String communityFilter = "COMMUNITY";
    private String starCandidate;
    private String alliance, allParty, allianceView, party;

    private String regionFilter = "REGION";

    /**
     * Never read straight from JSON; readFrom computes it from the raw flag and homeExitPollUrl.
     */
    private boolean showExitPoll;
    private String homeResultUrl, homeExitPollUrl;
    private boolean showLive;
    /**
     * Filled from the "rft" key; stays 0 when that key is absent or null.
     */
    private int majorityThreshold;

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public String getIncumbent() {
        return incumbent;
    }

    public String getTotalSeats() {
        return totalSeats;
    }

    @Override
    public JsonModel readFrom(JsonReader jr) throws IOException, ParseException, JSONException, EmptyDataSetException {
        // Local only: the parsed states feed the showLive check and statesByKey, and the list
        // itself is not kept.
        ArrayList<StateSummary> states = new ArrayList<>();
        jr.beginObject();
        // The raw flags are held in locals and combined only after endObject, because
        // homeExitPollUrl and the states array may come after the flag in the JSON.
        boolean showEp = false;
        boolean showL = false;
        while (jr.hasNext()) {
            final String name = jr.nextName();
            // A null value is consumed and ignored, so the field keeps its default or its value
            // from an earlier read.
            if (jr.peek() == JsonToken.NULL) {
                jr.skipValue();
                continue;
            }
            // Several JSON names differ from the field they fill (selectCatg, selectComnty,
            // subsectitle1 to 3, cnstMap, rft, adsec, adcode), so search by the JSON key when
            // changing one.
            switch (name) {
                case "title":
                    title = jr.nextString();
                    break;
                case "incumbent":
                    incumbent = jr.nextString();
                    break;
                case "total":
                    total = jr.nextString();
                    break;
                case "majority_text":
                    majorityText = jr.nextString();
                    break;
                case "totalSeats":
                    totalSeats = jr.nextString();
                    break;
                case "selectRegion":
                    selectRegion = jr.nextString();
                    break;
                case "selectConst":
                    selectConst = jr.nextString();
                    break;
                case "selectStatus":
                    selectStatus = jr.nextString();
                    break;
                case "partyView":
                    partyView = jr.nextString();
                    break;
                case "selectParty":
                    selectParty = jr.nextString();
                    break;
                case "selectCatg":
                    selectCategory = jr.nextString();
                    break;
                case "selectComnty":
                    selectCommunity = jr.nextString();
                    break;
                case "results":
                    results = jr.nextString();
                    break;
                case "regionFilter":
                    regionFilter = jr.nextString();
                    break;
                case "categoryFilter":
                    categoryFilter = jr.nextString();
                    break;
                case "communityFilter":
                    communityFilter = jr.nextString();
                    break;
                case "starCandidate":
                    starCandidate = jr.nextString();
                    break;
                case "allianceView":
                    allianceView = jr.nextString();
                    break;
                case "allParty":
                    allParty = jr.nextString();
                    break;
                case "party":
                    party = jr.nextString();
                    break;
                case "alliance":
                    alliance = jr.nextString();
                    break;
                case "change":
                    change = jr.nextString();
                    break;
                case "retain":
                    retain = jr.nextString();
                    break;
                case "gain":
                    gain = jr.nextString();
                    break;
                case "lost":
                    lost = jr.nextString();
                    break;
                case "subsectitle1":
                    subtitle1 = jr.nextString();
                    break;
                case "subsectitle2":
                    subtitle2 = jr.nextString();
                    break;
                case "subsectitle3":
                    subtitle3 = jr.nextString();
                    break;
                case "searchHint":
                    searchHint = jr.nextString();
                    break;
                case "leadWin":
                    leadWin = jr.nextString();
                    break;
                case "leading":
                    leading = jr.nextString();
                    break;
                case "trailing":
                    trailing = jr.nextString();
                    break;
                case "exitPollText":
                    exitPollText = jr.nextString();
                    break;
                case "homeResultUrl":
                    homeResultUrl = jr.nextString();
                    break;

                case "homeExitPollUrl":
                    homeExitPollUrl = jr.nextString();
                    break;
                case "result":
                    result = jr.nextString();
                    break;

                case "seeMore":
                    seeMore = jr.nextString();
                    break;

                case "candidates":
                    candidates = jr.nextString();
                    break;
                case "adcode":
                    adCode = jr.nextString();
                    break;
                case "ok":
                    ok = jr.nextString();
                    break;
                case "notes":
                    notes = jr.nextString();
                    break;
                // Each element is read by a fresh StateSummary, which stores its key lowercased,
                // so getStateByKey can match keys in any case.
                case "states":
                    jr.beginArray();
                    while (jr.hasNext()) {
                        states.add(new StateSummary().readFrom(jr));
                    }
                    jr.endArray();
                    break;
                case "showExitPoll":
                    // The match is case-sensitive, so only the exact string "true" sets the flag,
                    // whereas showLive below accepts any case.
                    showEp = "true".equals(jr.nextString());
                    break;
                case "cnstMap":
                    constituencyMap = jr.nextString();
                    break;
                case "seatShift":
                    seatShift = jr.nextString();
                    break;
                case "showLive":
                    showL = "true".equalsIgnoreCase(jr.nextString());
                    break;


                case "adPosition":
                    adPosition = jr.nextString();
                    break;
                case "adsec":
                    adSection = jr.nextString();
                    break;


                case "rft":
                    // The threshold arrives as a string and is stored as an int via
                    // ContentUtils.parseInt.
                    majorityThreshold = ContentUtils.parseInt(jr.nextString());
                    break;
                case "won":
                    won = jr.nextString();
                    break;

                case "mapAdPosition":
                    mapAdPosition = jr.nextString();
                    break;

                case "candidateAdPosition":
                    candidateAdPosition = jr.nextString();
                    break;

                case "mapGainNotes":
                    mapGainNotes = jr.nextString();
                    break;
                // Unknown keys are skipped, so new server fields do not break parsing.
                default:
                    jr.skipValue();
                    break;
            }

        }
        jr.endObject();
        // For example, showExitPoll "true" with no homeExitPollUrl still gives false.
        showExitPoll = showEp && !TextUtils.isEmpty(homeExitPollUrl);
        // Live mode also needs at least one parsed state; a "true" flag with an empty or missing
        // states array gives false.
        showLive = (showL && (states.size() > 0 ));
        // The map is cleared on every read, so states from an earlier read do not linger; if two
        // states share a key, the later one wins but keeps the first one's position.
        statesByKey.clear();
        if (states.size() > 0) {
            for (StateSummary ss : states) {
                statesByKey.put(ss.getKey(), ss);
            }
        }
        return this;
    }

    public String getTrailing() {
        return trailing;
    }

    public String getWon() {
        return won;
    }

    public boolean isShowExitPoll() {
        return showExitPoll;
    }

    public String getLeadWin() {
        return leadWin;
    }

    /**
     * Needs showLive plus at least one of the two home URLs; for example, showLive true with only
     * homeResultUrl set returns true.
     */
    public boolean isLiveAvailable() {
        return showLive && (!TextUtils.isEmpty(homeResultUrl) || !TextUtils.isEmpty(homeExitPollUrl));
    }

    public boolean isShowLive() {
        return showLive;
    }

    public String getLeading() {
        return leading;
    }

    public String getLost() {
        return lost;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getMajorityText() {
        return majorityText;
    }

    public LinkedHashMap<Integer, AdConfig> getMapAdPositionMap() {
        return mapAdPositionMap;
    }

    public String getMapGainNotes() {
        return mapGainNotes;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * If provider is null or has no config for expr, this returns early and leaves all three maps
     * as they were, including positions from an earlier call.
     */
    public void applyPositions(AdSectionConfig provider, String expr) {
        if (provider == null) {
            return;
        }
        AdConfig adConfig = provider.getConfig(expr);
        if (adConfig == null) {
            return;
        }
        // The same AdConfig instance goes into all three maps, each at the positions listed in its
        // own string.
        fillPositionMap(adPosition, adConfig, adPositionMap);
        fillPositionMap(mapAdPosition, adConfig, mapAdPositionMap);
        fillPositionMap(candidateAdPosition, adConfig, candidateAdPositionMap);
    }


    // positionString is a comma-separated list of positions
    private void fillPositionMap(String positionString, AdConfig adConfig, LinkedHashMap<Integer, AdConfig> adPositionMap) {
        // The map is cleared first, so each call replaces the old positions, and a null or empty
        // string leaves it empty; for example, "2,5,2" gives keys 2 then 5, with the repeated 2
        // collapsing into one entry.
        adPositionMap.clear();
        if (!TextUtils.isEmpty(positionString)) {
            String[] positions = positionString.split(",");
            for (String position : positions) {
                adPositionMap.put(ContentUtils.parseInt(position), adConfig);
            }
        }
    }

    /**
     * Returns the live map rather than a snapshot, so a later applyPositions changes what callers
     * already hold.
     */
    public LinkedHashMap<Integer, AdConfig> getAdPositionMap() {
        return adPositionMap;
    }


    public String getOk() {
        return ok;
    }

    public String getAllParty() {
        return allParty;
    }

    public String getAlliance() {
        return alliance;
    }

    public String getAllianceView() {
        return allianceView;
    }

    public String getParty() {
        return party;
    }

    public LinkedHashMap<Integer, AdConfig> getCandidateAdPositionMap() {
        return candidateAdPositionMap;
    }

    public String getPartyView() {
        return partyView;
    }

    public String getSelectConst() {
        return selectConst;
    }

    public int getMajorityThreshold() {
        return majorityThreshold;
    }

    public String getCandidates() {
        return candidates;
    }

    public String getRegionFilter() {
        return regionFilter;
    }

    public String getSelectParty() {
        return selectParty;
    }

    public String getSelectStatus() {
        return selectStatus;
    }

    public String getResult() {
        return result;
    }

    public String getCategoryFilter() {
        return categoryFilter;
    }

    public String getChange() {
        return change;
    }

    public String getRetain() {
        return retain;
    }

    public String getCommunityFilter() {
        return communityFilter;
    }

    public String getSeatShift() {
        return seatShift;
    }

    public String getConstituencyMap() {
        return constituencyMap;
    }

    public String getSearchHint() {
        return searchHint;
    }

    public String getExitPollText() {
        return exitPollText;
    }

    public String getSeeMore() {
        return seeMore;
    }

    public String getGain() {
        return gain;
    }

    public String getSelectCategory() {
        return selectCategory;
    }

    public String getAdSection() {
        return adSection;
    }

    private String candidates;
    private String adCode;
    private String adSection;
    private String mapGainNotes = "A dark colour indicates a seat gained. A lighter colour indicates a seat retained.";
    private String result;
    private String won;
    private final LinkedHashMap<Integer, AdConfig> adPositionMap = new LinkedHashMap<>();
    private final LinkedHashMap<Integer, AdConfig> mapAdPositionMap = new LinkedHashMap<>();
    private final LinkedHashMap<Integer, AdConfig> candidateAdPositionMap = new LinkedHashMap<>();
    private String adPosition = null;
    private String mapAdPosition = null;
    private String candidateAdPosition = null;

    private String leadWin;
    private String leading;
    private String trailing;
    private String lost;
    private String ok = "OK";
    private String notes = "Notes:";
    private String selectCommunity;

    /**
     * Keyed by StateSummary.getKey in JSON array order; the insertion order is what lets
     * getStateByKey return the first state.
     */
    private final LinkedHashMap<String, StateSummary> statesByKey = new LinkedHashMap<>();

    public String getSelectCommunity() {
        return selectCommunity;
    }

    public String getSelectRegion() {
        return selectRegion;
    }

    public String getStarCandidate() {
        return starCandidate;
    }

    public String getHomeExitPollUrl() {
        return homeExitPollUrl;
    }

    // an empty key returns the first state
    public StateSummary getStateByKey(String key) {
        // Returns null when no states were parsed, and also for a non-empty key that matches
        // nothing.
        if (statesByKey.isEmpty()) {
            return null;
        } else if (!TextUtils.isEmpty(key)) {
            // The key is lowercased to match the lowercased keys that StateSummary stores, so "KA"
            // and "ka" find the same entry.
            return statesByKey.get(key.toLowerCase());
        } else {
            // The first entry in the LinkedHashMap is the first state in the JSON array.
            return statesByKey.entrySet().iterator().next().getValue();
        }
    }

    public String getHomeResultUrl() {
        return homeResultUrl;
    }

    public String getSubtitle1() {
        return subtitle1;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public String getSubtitle3() {
        return subtitle3;
    }
}
