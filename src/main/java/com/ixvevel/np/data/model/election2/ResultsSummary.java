/*
 * Collects team results from a JSON object whose object-valued members each hold a "cnt_rslt"
 * array. readFrom clears every collection and hands each nested object to parseResults.
 * parseResults adds each TeamResult to the full list, adds it to the starred list when flagged,
 * and records its abbreviation, full name and status name. The name and status getters return new
 * sorted lists, while the abbreviation list comes from a hash set and has no set order.
 */
package com.ixvevel.np.data.model.election2;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;

public class ResultsSummary implements JsonModel {

    private final ArrayList<TeamResult> results = new ArrayList<>();
    /**
     * Subset of results whose starred flag is set, holding the same objects in the same order.
     */
    private final ArrayList<TeamResult> starred = new ArrayList<>();
    private final Set<String> abbreviations = new HashSet<>();
    /**
     * Tree sets keep status names and full names sorted and free of duplicates.
     */
    private final Set<String> statusNames = new TreeSet<>();
    private final Set<String> fullNames = new TreeSet<>();

    private void parseResults(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken nt = reader.peek();
            switch (key) {
                case "cnt_rslt":
                    // When cnt_rslt is not an array (including null), the case falls through to
                    // default and the value is skipped.
                    if (nt == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            TeamResult element = new TeamResult().readFrom(reader);
                            if (element != null) {
                                results.add(element);
                                if (element.isStarred()) {
                                    starred.add(element);
                                }
                                abbreviations.add(element.getAbbreviation());
                                fullNames.add(element.getFullName());
                                // getStatus is never null because TeamResult defaults to UNKNOWN,
                                // so name() always yields a constant name such as WON.
                                statusNames.add(element.getStatus().name());
                            }
                        }
                        reader.endArray();
                        break;
                    }
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        results.clear();
        starred.clear();
        abbreviations.clear();
        statusNames.clear();
        fullNames.clear();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken nt = reader.peek();
            if (nt == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            // The switch is on the value type, not the key. Every object-valued member is parsed
            // as a results block whatever its name, so several blocks add to the same lists.
            switch (nt) {
                case BEGIN_OBJECT:
                    parseResults(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return this;
    }

    public ArrayList<TeamResult> getResults() {
        return results;
    }

    public List<String> getFullNames() {
        // Each call returns a new sorted copy, so changing the returned list does not affect this
        // object.
        return new ArrayList<>(fullNames);
    }

    public List<String> getAbbreviations() {
        return new ArrayList<>(abbreviations);
    }

    public ArrayList<TeamResult> getStarred() {
        return starred;
    }

    public List<String> getStatusNames() {
        return new ArrayList<>(statusNames);
    }

    public boolean hasStarred() {
        return starred.size() > 0;
    }
}
