/*
 * Parses one page of a photo gallery feed into tracking data, page info and a filtered list of
 * Article items. The caller must set urlConfig, actionRequired and excludeFilter through the
 * setters before readFrom, because each Article is built and filtered as it is read. readFrom
 * throws EmptyDataSetException when no item survives, so a successful parse always leaves a
 * non-empty list.
 */
package com.ixvevel.np.data.model.gallery;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.PagedResponse;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.data.model.item.PageInfo;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GalleryResponse implements JsonModel, PagedResponse {

    private IbeatData ibeatData;
    private PageInfo pageInfo;
    private List<Article> items;

    private String excludeFilter;
    private boolean actionRequired;
    private UrlConfig urlConfig;

    // Items whose id occurs in the exclude filter are dropped.
    private boolean isAllowed(String id) {
        // A null or empty filter allows everything. contains is a substring test, so id "12" is
        // dropped by filter "3124" as well as by "12".
        if (TextUtils.isEmpty(excludeFilter)) {
            return true;
        }
        return !excludeFilter.contains(id);
    }

    @Override
    public int getPageIndex() {
        // The index comes from pageInfo.getTeamPoints and getPageCount reads getPreviousPoints;
        // both return 0 when no pg block was parsed.
        return pageInfo != null ? pageInfo.getTeamPoints() : 0;
    }

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        JsonToken next;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            next = reader.peek();
            if (next == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "ibeat":
                    ibeatData = new IbeatData().readFrom(reader);
                    break;

                case "pg":
                    pageInfo = new PageInfo().readFrom(reader);
                    break;

                case "items":
                    // A non-array value for items is skipped and leaves items null, which ends in
                    // the empty-data exception below.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        items = new ArrayList<>();

                        while (reader.hasNext()) {
                            // Each element must be an object and is read by a new Article using
                            // the current urlConfig; it is kept only if both isActionRequired and
                            // the exclude filter accept it.
                            Article news = new Article(urlConfig).readFrom(reader);
                            if (ContentUtils.isActionRequired(news,actionRequired)&&isAllowed(news.getUID())) {
                                items.add(news);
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

        // Also thrown when items were present but all of them were filtered out.
        if (items == null || items.isEmpty()) {
            throw new EmptyDataSetException("photoGalleryListItems is null or empty");
        }

        return this;
    }

    @Override
    public int getPageCount() {
        return pageInfo != null ? pageInfo.getPreviousPoints() : 0;
    }

    @Override
    public List<?> getItems() {
        return items;
    }

    /**
     * Returns the same list as getItems, typed as Article.
     */
    public List<Article> getItemList() {
        return items;
    }

    public void setExcludeFilter(String filter) {
        this.excludeFilter = filter;
    }

    public void setActionRequired(boolean b) {
        this.actionRequired = b;
    }

    public void setUrlConfig(UrlConfig urlConfig) {
        this.urlConfig = urlConfig;
    }

    @Override
    public IbeatData getIbeatInfo() {
        return ibeatData;
    }

    @Override
    public FeedItem getDisplayInfo() {
        return null;
    }

    @Override
    public void finishTitle() {

    }

    @Override
    public void prepareTitle() {

    }
}
