/*
 * Reads one state's settings from a JSON object: map and landing URLs, years, majority,
 * call-to-action links, past results, notes and a download link. After the object is read,
 * readFrom derives the fields that do not come straight from JSON: it puts a current-year
 * ElectionRegionRef at the front of oldResults, builds matchTitle from the two years, picks and
 * lowercases the lookup key, and splits the notes text into a list. ElectionPageConfig parses one
 * of these per element of its states array and stores them under getKey.
 */
package com.ixvevel.np.data.model.election2;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.results.MediaLink;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class StateSummary implements JsonModel {

    private String state;
    private String source;
    private String mapUrl;
    private String electionCandidates;
    private String starCandidateUrl;
    private String landingUrl;
    private boolean showOldResult;

    private String currentYear;
    private String oldYear;

    private int majority;
    /**
     * Always lowercase after readFrom, which matches how ElectionPageConfig.getStateByKey
     * lowercases its argument.
     */
    private String key;
    private String displayName;
    private String mapFilter;
    private String matchTitle;
    /**
     * After readFrom this is an empty list rather than null when there is no notes text.
     */
    private List<String> notes;

    private String downloadLink;
    private String disclaimer;

    public String getTitle() {
        return title;
    }

    private String title;

    private final ArrayList<MediaLink> homeCtas = new ArrayList<>();

    private final ArrayList<ElectionRegionRef> oldResults = new ArrayList<>();

    public String getElectionCandidates() {
        return electionCandidates;
    }

    public ArrayList<MediaLink> getHomeCtas() {
        return homeCtas;
    }


    public String getCurrentYear() {
        return currentYear;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getKey() {
        return key;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public int getMajority() {
        return majority;
    }

    public String getMapFilter() {
        return mapFilter;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public ArrayList<ElectionRegionRef> getOldResults() {
        return oldResults;
    }

    public List<String> getNotes() {
        return notes;
    }

    public String getMatchTitle() {
        return matchTitle;
    }

    public String getOldYear() {
        return oldYear;
    }

    public String getSource() {
        return source;
    }

    /**
     * Prefers starCandidateUrl and falls back to electionCandidates, as decided by
     * ContentUtils.firstNonEmpty.
     */
    public String getCandidateLabel() {
        return ContentUtils.firstNonEmpty(starCandidateUrl, electionCandidates);
    }

    @Override
    public StateSummary readFrom(JsonReader jr) throws IOException, ParseException, JSONException, EmptyDataSetException {
        jr.beginObject();
        // Start empty rather than null, so an absent key gives an empty notes list and lets key
        // fall back to state.
        String stateKey = "";
        String notesText="";
        while (jr.hasNext()) {
            final String name = jr.nextName();
            if (jr.peek() == JsonToken.NULL) {
                jr.skipValue();
                continue;
            }
            switch (name) {

                case "state":
                    state = jr.nextString();
                    break;

                case "source":
                    source = jr.nextString();
                    break;

                case "title":
                    title = jr.nextString();
                    break;

                case "mapUrl":
                    mapUrl = jr.nextString();
                    break;
                // The list is cleared only when the key appears, and then refilled from the array.
                case "home_cta":
                    homeCtas.clear();
                    jr.beginArray();
                    while (jr.hasNext()) {
                        homeCtas.add(new MediaLink().readFrom(jr));
                    }
                    jr.endArray();
                    break;


                case "notes_text":
                    notesText = jr.nextString();
                    break;

                case "dl":
                    downloadLink = jr.nextString();
                    break;
                case "majority":
                    majority = jr.nextInt();
                    break;


                case "electioncandidates":
                    electionCandidates = jr.nextString();
                    break;

                case "starcandidateurl":
                    starCandidateUrl = jr.nextString();
                    break;


                case "landingUrl":
                    landingUrl = jr.nextString();
                    break;
                // Any case of "true" sets the flag, and any other string clears it.
                case "showOldResult":
                    showOldResult = "true".equalsIgnoreCase(jr.nextString());
                    break;

                case "stateKey":
                    stateKey = jr.nextString();
                    break;

                case "display_name":
                    displayName = jr.nextString();
                    break;

                case "currentYear":
                    currentYear = jr.nextString();
                    break;

                case "oldYear":
                    oldYear = jr.nextString();
                    break;
                case "mapFilter":
                    mapFilter = jr.nextString();
                    break;
                // The list is cleared before filling; the current-year entry is added after the
                // loop.
                case "oldResults":
                    oldResults.clear();
                    jr.beginArray();
                    while (jr.hasNext()) {
                        oldResults.add(new ElectionRegionRef().readFrom(jr));
                    }
                    jr.endArray();
                    break;
                case "disclaimer":
                    disclaimer = jr.nextString();
                    break;
                default:
                    jr.skipValue();
                    break;
            }

        }
        jr.endObject();
        // the current year always comes first
        oldResults.add(0, new ElectionRegionRef().set(currentYear, landingUrl));
        // Both years are joined with " vs " through ContentUtils.joinNonEmpty.
        matchTitle = ContentUtils.joinNonEmpty(" vs ", currentYear, oldYear);
        // stateKey wins over state when firstNonEmpty picks it, and the result is lowercased for
        // case-insensitive lookup.
        key = ContentUtils.firstNonEmpty(stateKey, state).toLowerCase();
        // Arrays.asList below returns a fixed-size list, so callers must not add to notes; the
        // empty case is a regular ArrayList.
        notes = new ArrayList<>();
        if (!TextUtils.isEmpty(notesText)) {
            // notes are separated by "--|$|--"
            notes = Arrays.asList(notesText.split("\\--\\|\\$\\|--"));
        }
        return this;
    }

    public boolean isShowOldResult() {
        return showOldResult;
    }

}
