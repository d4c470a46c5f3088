/*
 * Reads one page of a listing feed: a list of FeedItem entries from "it", a web URL, analytics
 * data from "ibeat" and paging numbers from "pg". The paging object is held in a local variable
 * and copied into count, offset and index only after the whole object has been read, so its
 * position among the keys does not matter. Through PagedResponse the caller gets the items, page
 * count, page index and analytics.
 */
package com.ixvevel.np.data.model.feed.listing;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.PagedResponse;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.data.model.item.PageInfo;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ListingResponse implements JsonModel, PagedResponse {
    /**
     * Null until an "it" key with a non-null value is read; getItems and getItems2 both return
     * this same list.
     */
    private List<FeedItem> items;
    /**
     * count, offset and index all stay 0 when "pg" is missing or null.
     */
    private int count = 0;
    private int offset = 0;
    private int index = 0;
    private String webUrl;
    private IbeatData analytics;

    /**
     * Returns the index read from "pg" ("tp"); getPageCount returns its count ("cnt").
     */
    @Override
    public int getPageIndex() {
        return index;
    }

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        PageInfo pg = null;
        FeedItem feedItem;
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }


            switch (key) {
                case "wu":
                    webUrl = reader.nextString();
                    break;
                case "ibeat":
                    analytics = new IbeatData().readFrom(reader);
                    break;
                case "it":
                    // "it" may hold either an array of items or a single item object
                    items = new ArrayList<>();
                    // Any other value, such as empty text, is skipped and leaves "it" an empty list.
                    if (token == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            // Each array element must be an object, because FeedItem.readFrom
                            // calls beginObject and the reader throws on any other token.
                            feedItem = new FeedItem().readFrom(reader);
                            items.add(feedItem);
                        }
                        reader.endArray();
                    } else if (token == JsonToken.BEGIN_OBJECT) {
                        feedItem = new FeedItem().readFrom(reader);
                        items.add(feedItem);
                    } else {
                        reader.skipValue();
                    }
                    break;

                case "pg":
                    pg = new PageInfo().readFrom(reader);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        if (pg != null) {
            count = pg.getCount();
            offset = pg.getCurrentPoints();
            index = pg.getTeamPoints();
        }
        return this;
    }


    @Override
    public int getPageCount() {
        return count;
    }

    @Override
    public List<?> getItems() {
        return items;
    }

    public List<FeedItem> getItems2() {
        return items;
    }

    @Override
    public IbeatData getIbeatInfo() {
        return analytics;
    }

    @Override
    public com.ixvevel.np.data.model.feed.FeedItem getDisplayInfo() {
        // Listing pages produce no display info.
        return null;
    }
}
