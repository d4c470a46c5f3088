/*
 * Builds filter lookups from a JSON object that has an "order" list of section labels and an
 * "items" object of sections. readFrom reads each listed section through FilterSection. It then
 * walks the order list, keeping each section's value order under its label and merging every
 * section's value-to-ids sets into one flat map. filterIds intersects a set of ids with the sets
 * for the chosen values, and getOrderByLabel exposes the ordered labels and values.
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class FilterCatalog implements JsonModel {

    /**
     * Keyed by each section's own label as written inside the section, with entries in the
     * sequence of the "order" list.
     */
    private final LinkedHashMap<String, ArrayList<String>> orderByLabel = new LinkedHashMap<>();
    /**
     * Flat map from item value to ids across all sections. If two sections share a value, the
     * section later in the order list replaces the earlier one's set.
     */
    private final LinkedHashMap<String, HashSet<Integer>> idsByLabel = new LinkedHashMap<>();

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        LinkedHashSet<String> labels = new LinkedHashSet<>();
        LinkedHashMap<String, FilterSection> sections = new LinkedHashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken nt = reader.peek();
            if (nt == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case "order":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Labels are lowercased so that matching against items keys and section
                        // labels ignores case.
                        labels.add(reader.nextString().toLowerCase());
                    }
                    reader.endArray();
                    break;
                case "items":
                    reader.beginObject();
                    while (reader.hasNext()) {
                        key = reader.nextName();
                        nt = reader.peek();
                        if (nt == JsonToken.NULL) {
                            reader.skipValue();
                            continue;
                        }
                        // Only keys named in "order" are parsed. Labels are filled only from the
                        // "order" key, so if "items" appears before "order" in the JSON, every
                        // section is skipped.
                        if (labels.contains(key.toLowerCase())) {
                            FilterSection section = new FilterSection().readFrom(reader);
                            if (section != null) {
                                // Stored under the label found inside the section, lowercased, not
                                // under the items key. The two must agree for the lookup below to
                                // find the section.
                                sections.put(section.getLabel().toLowerCase(), section);
                            }
                            continue;
                        }
                        reader.skipValue();
                    }
                    reader.endObject();
                    break;
                default:
                    reader.skipValue();
                    break;
            }

        }
        reader.endObject();
        //order
        orderByLabel.clear();
        idsByLabel.clear();
        if (labels.size() > 0 && sections.size() > 0) {
            for (String label : labels) {
                FilterSection section = sections.get(label);
                if (section != null) {
                    orderByLabel.put(section.getLabel(), section.getOrder());
                    //fast lookup
                    LinkedHashMap<String, HashSet<Integer>> items = section.getItems();
                    for (Map.Entry<String, HashSet<Integer>> item : items.entrySet()) {
                        idsByLabel.put(item.getKey(), item.getValue());
                    }
                }
            }
        }
        return this;
    }

    /**
     * Works on a copy of source, so the passed set is not changed here. Each non-empty value that
     * has a non-empty id set narrows the result. Unknown or empty values are ignored rather than
     * emptying the result. Example: with source {1,2,3}, where "A" maps to {2,3,9} and "B" is
     * unknown, the result is {2,3}.
     */
    public HashSet<Integer> filterIds(Set<Integer> source, String... values) {
        HashSet<Integer> result = new HashSet<>(source);
        for (String value : values) {
            if (TextUtils.isEmpty(value)) continue;
            HashSet<Integer> items = idsByLabel.get(value);
            if (items == null || items.size() <= 0) continue;
            result.retainAll(items);
        }
        return result;
    }

    public LinkedHashMap<String, ArrayList<String>> getOrderByLabel() {
        return orderByLabel;
    }
}
