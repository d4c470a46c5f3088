/*
 * Reads one state entry from JSON: its name, an English section name, and a list of cities, each
 * parsed by SectionItem.readFrom. Unknown keys and null values are skipped, leaving the matching
 * field at its previous value, which is null on a fresh instance.
 */
package com.ixvevel.np.shared.brief.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.home.SectionItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StateSection implements JsonModel {

    /**
     * Stays null unless a "cities" array was read, so callers of getCities must handle null.
     */
    private List<SectionItem> cities;
    private String name;
    private String sectionNameEnglish;

    public List<SectionItem> getCities() {
        return cities;
    }

    public String getName() {
        return name;
    }

    @Override
    public StateSection readFrom(JsonReader jp) throws IOException, ParseException, JSONException, EmptyDataSetException {
        jp.beginObject();
        while (jp.hasNext()) {
            String allKey = jp.nextName();
            if (jp.peek() == JsonToken.NULL) {
                jp.skipValue();
                continue;
            }
            if ("name".equals(allKey)) {
                // JsonReader.nextString also accepts a number token and returns it as text; an
                // object or array here throws IllegalStateException.
                this.name = jp.nextString();
            } else if ("sectionNameEnglish".equals(allKey)) {
                this.sectionNameEnglish = jp.nextString();
            } else if ("cities".equals(allKey)) {
                if (jp.peek() == JsonToken.BEGIN_ARRAY) {
                    jp.beginArray();
                    ArrayList<SectionItem> tempList = new ArrayList<>();
                    SectionItem city = null;
                    while (jp.hasNext()) {
                        // A non-object element is skipped and not added to the list.
                        if (jp.peek() == JsonToken.BEGIN_OBJECT) {
                            city = new SectionItem().readFrom(jp);
                        } else {
                            jp.skipValue();
                            city = null;
                        }
                        // A null result from SectionItem.readFrom is also left out.
                        if (city != null) {
                            tempList.add(city);
                        }
                    }
                    jp.endArray();
                    // An empty array gives an empty list rather than null.
                    this.cities = tempList;
                } else {
                    // A non-array "cities" value is skipped, so cities stays null.
                    jp.skipValue();
                }
            } else {
                jp.skipValue();
            }
        }
        jp.endObject();
        return this;
    }

}
