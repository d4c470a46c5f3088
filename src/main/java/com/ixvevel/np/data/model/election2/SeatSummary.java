/*
 * Reads a seat summary object: the total seat count from "ttl_seat" and, through SeatTallyGroups,
 * every tally group and its source label from an "al_rslt" array. Labels and groups are looked up
 * by index. The title is set from outside and never parsed.
 */
package com.ixvevel.np.data.model.election2;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class SeatSummary implements JsonModel {

    private int totalSeats;
    private final ArrayList<String> labels = new ArrayList<>();
    private final ArrayList<ArrayList<SeatTally>> groups = new ArrayList<>();
    private String title;

    /**
     * ArrayList.get throws for an index outside the list of groups read.
     */
    public ArrayList<SeatTally> getGroup(int index) {
        return groups.get(index);
    }

    public String getLabel(int index) {
        return labels.get(index);
    }

    /**
     * Returns a new array of the labels. It is empty when no groups were read.
     */
    public CharSequence[] getLabels() {
        return labels.toArray(new String[0]);
    }

    public String getTitle() {
        return title;
    }

    public int getTotalSeats() {
        return totalSeats;
    }


    @Override
    public SeatSummary readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        labels.clear();
        groups.clear();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken nt = reader.peek();
            if (nt == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            // totalSeats is not reset between reads, so a missing key keeps the previous total.
            if ("ttl_seat".equals(key)) {
                totalSeats = reader.nextInt();
            } else if ("al_rslt".equals(key) && nt == JsonToken.BEGIN_ARRAY) {
                SeatTallyGroups tallyGroups = new SeatTallyGroups().readFrom(reader);
                if (tallyGroups != null && tallyGroups.hasGroups()) {
                    labels.addAll(tallyGroups.getSources());
                    groups.addAll(tallyGroups.getGroups());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return this;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
