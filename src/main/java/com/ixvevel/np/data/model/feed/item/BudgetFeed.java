/*
 * Parses a budget widget object into four parts: a header, a list section, a scroll strip and a
 * grid of items. Each part goes to its own class's readFrom, which consumes the nested value. Keys
 * are matched with exact case, and any other key is skipped. A part whose key is missing or null
 * stays null, so callers of the getters must check for null.
 */
package com.ixvevel.np.data.model.feed.item;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

public class BudgetFeed implements JsonModel {

    private BudgetFeedInfo header;
    private BudgetScroll scrollItem;
    private ArrayList<BudgetItem> gridItems;
    private BudgetSection listItem;

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException {

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "header":
                    // BudgetFeedInfo.readFrom reads the nested object through its closing brace
                    // and leaves the reader on the next key.
                    header = new BudgetFeedInfo().readFrom(reader);
                    break;
                case "listitem":
                    listItem = new BudgetSection().readFrom(reader);
                    break;
                case "scrollItem":
                    scrollItem = new BudgetScroll().readFrom(reader);
                    break;
                case "griditem":
                    // A griditem that is not an array is skipped and leaves gridItems null, while
                    // an empty array gives an empty list. Every element is kept, with no
                    // filtering.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        gridItems = new ArrayList<>();
                        while (reader.hasNext()) {
                            BudgetItem item = new BudgetItem().readFrom(reader);
                            gridItems.add(item);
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

    public ArrayList<BudgetItem> getGridItems() {
        return gridItems;
    }

    public BudgetFeedInfo getHeader() {
        return header;
    }

    public BudgetSection getListItem() {
        return listItem;
    }

    public BudgetScroll getScrollItem() {
        return scrollItem;
    }
}
