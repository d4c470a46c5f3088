/*
 * Reads one filter section: a label, an "order" list of item values, and an "items" object whose
 * entries are FilterItem objects. Only items whose key appears in the order list are kept, each
 * stored under the item's own value together with its set of ids. FilterCatalog reads getLabel,
 * getOrder and getItems after calling readFrom.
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
import java.util.LinkedHashMap;

import org.json.JSONException;

public class FilterSection implements JsonModel {

    private String label;
    /**
     * Item values in the sequence the JSON lists them. Cleared at the start of each readFrom.
     */
    private final ArrayList<String> order = new ArrayList<>();
    /**
     * Maps each value to its id set. Entries follow the sequence of the items object, not the
     * order list.
     */
    private final LinkedHashMap<String, HashSet<Integer>> items = new LinkedHashMap<>();

    public String getLabel() {
        return label;
    }

    public LinkedHashMap<String, HashSet<Integer>> getItems() {
        return items;
    }

    public ArrayList<String> getOrder() {
        return order;
    }

    @Override
    public FilterSection readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        // Clearing first lets one instance be re-read without stale entries. The label is
        // overwritten only when that key is present.
        order.clear();
        items.clear();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken nt = reader.peek();
            if (nt == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case "label":
                    label = reader.nextString();
                    break;
                case "order":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        order.add(reader.nextString());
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
                        // Matching against the order list is exact and case-sensitive, unlike
                        // FilterCatalog, which lowercases. "order" must come before "items" in the
                        // JSON, or every item is skipped.
                        if (order.contains(key)) {
                            FilterItem item = new FilterItem().readFrom(reader);
                            if (item != null) {
                                // Keyed by the item's "value" field, not by the items key. A
                                // duplicate value replaces the earlier id set.
                                items.put(item.getValue(), item.getIds());
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return this;
    }


    /**
     * One filter choice: its value and the ids read from its "cns" array.
     */
    public static class FilterItem implements JsonModel {
        private String value;
        private final HashSet<Integer> ids = new HashSet<>();

        public String getValue() {
            return value;
        }

        public HashSet<Integer> getIds() {
            return ids;
        }

        @Override
        public FilterItem readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
            ids.clear();
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                JsonToken nt = reader.peek();
                if (nt == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                // Keys are matched ignoring case, so "Value" and "CNS" are also accepted.
                if ("value".equalsIgnoreCase(key)) {
                    value = reader.nextString();
                } else if ("cns".equalsIgnoreCase(key)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Ids go into a set, so repeats in the array collapse to one entry.
                        ids.add(reader.nextInt());
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return this;
        }
    }
}
