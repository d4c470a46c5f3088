/*
 * Parses a page of movie items plus paging and tracking data, and marks the leading items as
 * highlights. The caller sets urlConfig through setPageInfo, plus the highlight flag and limit,
 * before readFrom, because readFrom passes that config to each MovieItem and uses the flag and
 * limit once parsing ends. A page with no kept items throws EmptyDataSetException.
 */
package com.ixvevel.np.data.model.movie;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.PagedResponse;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.data.model.item.PageInfo;

import app.article.parser.ContentUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MovieListResponse implements JsonModel, PagedResponse {

    /**
     * Holds the same MovieItem objects as items, not copies, so the selected flag set on a
     * highlight shows in both lists.
     */
    private final List<MovieItem> highlightItems = new ArrayList<>();
    private final List<MovieItem> items = new ArrayList<>();
    private int currentPage = 0;
    private int totalCount = 0;
    private int nextPage = 0;
    private int limit;
    private boolean highlightEnabled;

    private UrlConfig urlConfig;
    private IbeatData ibeatInfo;

    public MovieListResponse() {
    }

    @Override
    public int getPageIndex() {
        return currentPage;
    }

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {

        reader.beginObject();
        PageInfo pageInfo = null;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "ibeat":
                    ibeatInfo = new IbeatData().readFrom(reader);
                    break;
                case "pg":
                    pageInfo = new PageInfo().readFrom(reader);
                    break;
                case "items":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        items.clear();
                        while (reader.hasNext()) {
                            // Each item gets the config set before readFrom; items failing
                            // ContentUtils.isActionRequired(item, true) are dropped.
                            MovieItem item = new MovieItem(urlConfig).readFrom(reader);
                            if (ContentUtils.isActionRequired(item, true)) {
                                items.add(item);
                            }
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

        // Paging fields keep their zero defaults if no pg object was present. nextPage comes from
        // getPreviousPoints and is what getPageCount returns.
        if (pageInfo != null) {
            currentPage = pageInfo.getTeamPoints();
            totalCount = pageInfo.getCurrentPoints();
            nextPage = pageInfo.getPreviousPoints();
        }

        highlightItems.clear();
        if (highlightEnabled && items.size() > 0) {
            // Takes the first min(limit, size) items; with limit 3 and 5 items, items 0, 1 and 2
            // are selected. A limit of zero or less, including the default when setLimit is never
            // called, highlights nothing.
            for (int i = 0; i < limit && i < items.size(); i++) {
                MovieItem item = items.get(i);
                item.setSelected(true);
                highlightItems.add(item);
            }
        }

        // The check comes after paging and ibeat data are stored, so the exception is thrown with
        // those fields already set on this instance.
        if (items.isEmpty()) {
            throw new EmptyDataSetException("movieListItems is null or empty");
        }

        return this;
    }

    @Override
    public int getPageCount() {
        return nextPage;
    }

    /**
     * Returns the live list, the same one getMovieItems returns.
     */
    @Override
    public List<?> getItems() {
        return items;
    }

    public List<MovieItem> getMovieItems() {
        return items;
    }

    public List<MovieItem> getHighlightItems() {
        return highlightItems;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setHighlightEnabled(boolean highlightData) {
        this.highlightEnabled = highlightData;
    }

    public void setPageInfo(UrlConfig urlCfg) {
        this.urlConfig = urlCfg;
    }

    @Override
    public FeedItem getDisplayInfo() {
        return null;
    }

    @Override
    public IbeatData getIbeatInfo() {
        return ibeatInfo;
    }
}
