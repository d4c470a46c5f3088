/*
 * Parses a JSON object whose "state" array becomes a list of StateSection, each read by
 * StateSection.readFrom; other keys, null values and a non-array "state" are skipped.
 */
package com.ixvevel.np.shared.brief.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StateListResponse implements JsonModel {
    /**
     * Starts empty, and readFrom only replaces it with a new list, so getStates does not return
     * null here.
     */
    private List<StateSection> states = new ArrayList<>();

    @Override
    public JsonModel readFrom(JsonReader jp) throws IOException, ParseException, JSONException, EmptyDataSetException {
        // Cleared first so a reused instance keeps no earlier states when "state" is absent, null
        // or not an array.
        states.clear();
        jp.beginObject();
        while (jp.hasNext()) {
            String allKey = jp.nextName();
            // Null values are skipped before the key check, so {"state":null} leaves the list
            // empty.
            if (jp.peek() == JsonToken.NULL) {
                jp.skipValue();
                continue;
            }
            if ("state".equals(allKey)) {
                if (jp.peek() == JsonToken.BEGIN_ARRAY) {
                    jp.beginArray();
                    ArrayList<StateSection> tempList = new ArrayList<>();
                    StateSection gallery = null;
                    while (jp.hasNext()) {
                        // An element that is not an object is skipped and not added; an object
                        // after another object reuses nothing since gallery is reassigned.
                        if (jp.peek() == JsonToken.BEGIN_OBJECT) {
                            gallery = new StateSection().readFrom(jp);
                        } else {
                            jp.skipValue();
                            continue;
                        }
                        if (gallery != null) {
                            tempList.add(gallery);
                        }
                    }
                    jp.endArray();
                    // Replaces rather than appends, so if "state" appears twice the last array
                    // wins.
                    this.states = tempList;
                } else {
                    jp.skipValue();
                }
            } else {
                jp.skipValue();
            }
        }
        jp.endObject();
        return this;
    }

    public List<StateSection> getStates() {
        return states;
    }

    /**
     * True for an absent, null or empty "state" array alike.
     */
    public boolean isEmpty() {
        return states == null || states.size() == 0;
    }
}
