/*
 * Parses a JSON object's "items" array into SectionItem objects and files each one into an
 * insertion-ordered map keyed by uid, a separate list, both, or neither, depending on its type and
 * two visibility flags. Set those flags before calling readFrom. The map backs lookup by uid,
 * getTopItems and getAllItems. getItems returns the list only when it kept more entries than the
 * map, and otherwise returns the map's values.
 */
package com.ixvevel.np.data.model.section;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

public class SectionList implements JsonModel {

    /**
     * Insertion order makes getTopItems and getAllItems follow the JSON array order; a repeated
     * uid replaces the earlier item but keeps the first position.
     */
    private final LinkedHashMap<String, SectionItem> itemsMap = new LinkedHashMap<>();
    private final ArrayList<SectionItem> items = new ArrayList<>();

    /**
     * Type 12 is shown and types 24 and 25 are hidden by default; the flags are read only during
     * readFrom, so changing them later has no effect until the next parse.
     */
    private boolean showTypeTwelve = true;
    private boolean showTypeTwentyFour = false;

    /**
     * Returns two flags for the item: [0] whether it goes into the item list,
     * [1] whether it goes into the map keyed by uid.
     */
    private boolean[] getFlags(SectionItem item) {
        // Null items and type 0 get neither flag; types 27 to 34 go only into the list, so getItem
        // never finds them and they don't count towards a non-empty result.
        boolean[] flags = new boolean[]{false, false};
        if (item == null) return flags;
        switch (item.getType()) {
            case 0:
                break;
            case 12:
                flags[0] = flags[1] = showTypeTwelve;
                break;
            case 24:
            case 25:
                flags[0] = flags[1] = showTypeTwentyFour;
                break;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                flags[0] = true;
                break;
            default:
                flags[0] = flags[1] = true;
        }
        return flags;
    }

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        itemsMap.clear();
        items.clear();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Null values are skipped for any key, so "items": null leaves both collections empty
            // and ends in the empty-data exception.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            if ("items".equals(name)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    SectionItem item = new SectionItem();
                    item.readFrom(reader);
                    final boolean flag[] = getFlags(item);
                    if (flag[0]) {
                        items.add(item);
                    }
                    if (flag[1]) {
                        itemsMap.put(item.getUid(), item);
                    }

                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Equal sizes mean the list adds nothing beyond the map, so it is emptied and getItems
        // falls back to the map. For example, 3 list entries and 3 map entries clears the list,
        // while 5 and 3 keeps it.
        if (itemsMap.size() == items.size()) {
            items.clear();
        }
        if (itemsMap.isEmpty()) {
            throw new EmptyDataSetException("Section List empty");
        }
        return this;
    }

    public boolean hasItems() {
        return itemsMap.size() > 0;
    }

    public ArrayList<SectionItem> getTopItems() {
        ArrayList<SectionItem> list = new ArrayList<>();
        if (!hasItems()) {
            return list;
        }
        // Collects at most 5 items whose pin position is 1, in map order; if only the 2nd, 4th and
        // 9th entries are pinned, those three are returned.
        int c = 5;
        SectionItem item = null;
        Iterator<SectionItem> iterator = itemsMap.values().iterator();
        while (iterator.hasNext() && c != 0) {
            item = iterator.next();
            if (item.getPinPosition() == 1) {
                list.add(item);
                c--;
            }
        }
        return list;
    }

    public SectionItem getItem(String sectionName) {
        return this.itemsMap.get(sectionName);
    }

    /**
     * Both branches return a fresh copy, so callers can change it without affecting this object.
     */
    public List<SectionItem> getItems() {
        if (items.isEmpty()) {
            return new ArrayList<>(itemsMap.values());
        }
        return new ArrayList<>(items);
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes alter what getItem, hasItems
     * and getTopItems see.
     */
    public LinkedHashMap<String, SectionItem> getItemMap() {
        return itemsMap;
    }

    public List<SectionItem> getAllItems() {
        return new ArrayList<>(itemsMap.values());
    }

    public void setShowTypeTwelve(boolean showTypeTwelve) {
        this.showTypeTwelve = showTypeTwelve;
    }

    public void setShowTypeTwentyFour(boolean showTypeTwentyFour) {
        this.showTypeTwentyFour = showTypeTwentyFour;
    }
}
