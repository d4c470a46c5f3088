/*
 * Parses the "selective" array of a JSON object into SectionItems keyed by msid, kept in feed
 * order. It then answers which of a caller's keys exist in that map, either as the matching items
 * or as the matching keys. Each readFrom starts from an empty map, so only the latest parse
 * counts.
 */
package com.ixvevel.np.data.model.selective;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.section.SectionItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class SectionChipModel implements JsonModel {

    /**
     * Keyed by msid. A repeated msid replaces the earlier item but keeps the slot where that msid
     * first appeared.
     */
    private final LinkedHashMap<String, SectionItem> selectiveItems = new LinkedHashMap<>();

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        // Cleared before reading, so a failed or partial parse never mixes with results from an
        // earlier call.
        selectiveItems.clear();
        reader.beginObject();
        String key;
        SectionItem item;
        while (reader.hasNext()) {
            key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case "selective":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            item = new SectionItem().readFrom(reader);
                            selectiveItems.put(item.getMsid(), item);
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
        return this;
    }

    /**
     * Returns the live map itself, so changes made by the caller alter what filterItems and
     * filterKeys see.
     */
    public LinkedHashMap<String, SectionItem> getItemMap() {
        return selectiveItems;
    }

    /**
     * Results follow the map's feed order, not the order of keys. A null or empty key set, or an
     * empty map, gives an empty list.
     */
    public ArrayList<SectionItem> filterItems(Set<String> keys) {
        ArrayList<SectionItem> items = new ArrayList<>();
        if (keys == null || keys.size() == 0 || isEmpty()) {
            return items;
        }
        Set<Map.Entry<String, SectionItem>> set = selectiveItems.entrySet();
        for (Map.Entry<String, SectionItem> entry : set) {
            if (keys.contains(entry.getKey())) {
                items.add(entry.getValue());
            }
        }
        return items;
    }

    /**
     * With a null or empty key set, or an empty map, the given set itself comes back unfiltered,
     * null included. So with an empty map, keys {b, c} return that same {b, c} object.
     */
    public Set<String> filterKeys(Set<String> keys) {
        if (keys == null || keys.isEmpty() || isEmpty()) {
            return keys;
        }
        // Otherwise a new unordered set holds the intersection; with map keys {a, b} and keys {b,
        // c} it is {b}.
        HashSet<String> filteredKeys = new HashSet<>();
        Set<String> set = selectiveItems.keySet();
        for (String key : set) {
            if (keys.contains(key)) {
                filteredKeys.add(key);
            }
        }
        return filteredKeys;
    }

    public boolean isEmpty() {
        return selectiveItems.size() == 0;
    }
}
