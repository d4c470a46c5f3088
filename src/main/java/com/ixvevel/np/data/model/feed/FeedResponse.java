/*
 * Builds a page of FeedItem rows from one of two sources: readFrom parses a JSON page with an
 * "items" array, while parseResponse wraps each entity of a CmResponse byte payload. Both paths
 * filter rows and then pass the list to insertAds, which places the ad rows gathered earlier by
 * collectAds and stores the result as the feed items. setDataSource, setAutoPlay, setItemsEnabled,
 * setTrackingEnabled, setRetryCount and collectAds feed state that parsing reads, so they must be
 * called before either parse method. Paging values come from the "pg" object when present,
 * otherwise from counts set by parseResponse.
 */
package com.ixvevel.np.data.model.feed;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.colombia.android.service.CmItem;
import com.ixvevel.colombia.android.service.CmResponse;
import com.ixvevel.ctn.exceptions.CTNNoFillErrorException;
import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ResponseModel;
import com.ixvevel.np.data.model.PagedResponse;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.dottedline.RemoteConfig;
import com.ixvevel.np.data.model.item.PageInfo;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.data.model.home.HomeItem;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.WidgetItem;
import com.ixvevel.np.nplogger.AppLogger;

import app.article.parser.ContentUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FeedResponse implements ResponseModel, PagedResponse {

    /**
     * Assigned only by insertAds, so it stays null until one of the parse methods reaches that
     * call.
     */
    private List<FeedItem> feedItems;
    /**
     * Filled by collectAds and consumed by the next insertAds call that has a non-empty list.
     */
    private ArrayList<HomeItem> pendingAdItems;
    private UrlConfig dataSource;
    private PageInfo pageInfo;
    private int itemCount, pageSize, totalItems;
    private IbeatData ibeatData;
    private boolean itemsEnabled = true;
    private boolean autoPlay;
    private FeedItem advertorialItem;
    /**
     * Set through setTrackingEnabled; only parseResponse reads it, to enlarge the first row.
     */
    private boolean topItemFlag = false;
    private RemoteConfig widgets;


    @Override
    public int getPageIndex() {
        // Uses the "pg" object when one was parsed, otherwise the totalItems value computed by
        // parseResponse.
        return pageInfo != null ? pageInfo.getTeamPoints() : totalItems;
    }

    @Override
    public JsonModel readFrom(JsonReader reader)
            throws IOException, ParseException, JSONException, EmptyDataSetException {
        // Child rows receive dataSource and autoPlay as they are read, so both must be set first.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "items":
                    // A non-array "items" value is skipped, leaving feedItems null, and the check
                    // after the loop then throws.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        ArrayList<FeedItem> tempList = new ArrayList<>();
                        while (reader.hasNext()) {
                            FeedItem item = new FeedItem(dataSource);
                            item.readFrom(reader);
                            // Rows for which ContentUtils.isActionRequired returns false under the
                            // current itemsEnabled flag are dropped.
                            boolean flag = ContentUtils.isActionRequired(item, itemsEnabled);
                            if (flag) {
                                int type = item.getType();
                                if (item.getVideoDataItems() != null
                                        && (type == 17 || type == 20)) {
                                    item.getVideoDataItems().setAutoPlay(autoPlay);
                                }

                                // A banner row whose banner array was present but empty is
                                // dropped; a banner row with no "bannerItems" key at all is kept.
                                if (type == 23 && (item.getBannerItems() != null && item.getBannerItems().size() == 0)) {

                                } else {
                                    tempList.add(item);
                                }
                            }
                        }
                        insertAds(tempList);
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "ibeat":
                    ibeatData = new IbeatData().readFrom(reader);
                    break;
                case "pg":
                    pageInfo = new PageInfo().readFrom(reader);
                    break;
                case "advertorialItem":
                    // Parsed as a separate row that is not added to the list; getDisplayInfo
                    // returns it.
                    advertorialItem = new FeedItem(dataSource).readFrom(reader);
                    break;
                case "widgets":
                    widgets = new RemoteConfig().readFrom(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Also throws when "items" was missing, or when every row was filtered out and no ads were
        // waiting.
        if (feedItems == null || feedItems.isEmpty()) {
            throw new EmptyDataSetException("newsListItems is null or empty");
        }
        return this;
    }

    @Override
    public FeedItem getDisplayInfo() {
        return advertorialItem;
    }

    @Override
    public int getPageCount() {
        // Falls back to itemCount, which only parseResponse sets.
        return pageInfo != null ? pageInfo.getPreviousPoints() : itemCount;
    }

    @Override
    public List<?> getItems() {
        return feedItems;
    }

    public List<FeedItem> getFeedItems() {
        return feedItems;
    }

    @Override
    public void setTrackingEnabled(boolean flag) {
        topItemFlag = flag;
    }
    public RemoteConfig getWidgets() {
        return widgets;
    }

    public boolean getItemsEnabled() {
        return itemsEnabled;
    }

    public UrlConfig getDataSource() {
        return dataSource;
    }

    public void setItemsEnabled(boolean flag) {
        this.itemsEnabled = flag;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDataSource(UrlConfig dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * This method adds section item ad info in use for inserting ads in the news list
     *
     * @param item : section item (contains data of section)
     */
    public void collectAds(SectionItem item) {
        // Only widgets of type 1 become pending ad rows; the widget url falls back to the section
        // name. Repeated calls add to the same list until insertAds consumes it.
        if (item != null && item.getWidgets() != null && item.getWidgets().size() > 0) {
            for (WidgetItem widgetInfo : item.getWidgets()) {
                if (widgetInfo.getType() == 1) {
                    if (pendingAdItems == null) {
                        pendingAdItems = new ArrayList<>();
                    }
                    String url = ContentUtils.firstNonEmpty(widgetInfo.getUrl(), item.getName());
                    HomeItem adItem = new HomeItem();
                    adItem.setName(widgetInfo.getWidgetName());
                    adItem.setDefaultUrl(widgetInfo.getDefaultUrl());
                    adItem.setUrl(url);
                    adItem.setIconUrl(widgetInfo.getIconUrl());
                    adItem.setUid(widgetInfo.getUid());
                    adItem.setPosition(widgetInfo.getPosition());
                    adItem.setSectionNameEnglish(widgetInfo.getSectionNameEnglish());
                    pendingAdItems.add(adItem);
                }
            }
        }
    }

    @Override
    public void setRetryCount(int pageSize) {
        // Stores the value as pageSize, which parseResponse uses to compute totalItems.
        this.pageSize = pageSize;
    }

    @Override
    public void parseResponse(byte[] bytes, boolean test)
            throws JSONException, IOException, ParseException {
        // Null input returns without touching any state, so earlier feed items remain.
        if (bytes == null)
            return;
        CmResponse cmResponse = new CmResponse(bytes, test);

        // Status 102 is reported as a no-fill error instead of an empty list.
        if (cmResponse.status() == 102) {
            throw new CTNNoFillErrorException();
        }

        ArrayList<FeedItem> tempList = new ArrayList<>();
        FeedItem pItem = null;
        List<CmEntity> cmEntities = cmResponse.getCmEntities();
        if (cmEntities == null) throw new IOException() ;
        int size = cmEntities.size();
        CharSequence pTitle = "";
        for (int i = 0; i < size; i++) {
            try {
                // A failing entity is logged with its index and the last title that was added,
                // then skipped, so one bad entity does not drop the whole page.
                pItem = toFeedItem(cmEntities.get(i));
                if (pItem != null
                        && (pItem.getType() != 23 || (pItem.getBannerItems() == null || pItem.getBannerItems().size() != 0))) {
                    // Checks the entity index, not the list position, so if entity 0 fails or is
                    // filtered no row is enlarged.
                    if (topItemFlag && i == 0) {
                        pItem.setBigShow(true);
                    }
                    tempList.add(pItem);
                    pTitle = pItem.getTitle();
                }
            } catch (Exception ex) {
                AppLogger.error("CPStack", "Failed at:" + i + " after " + pTitle);
                AppLogger.printException(ex);
            }
        }
        insertAds(tempList);
        itemCount = feedItems.size();
        if (itemCount > 0) {
            // For example, pageSize 10 gives totalItems 12; when no row survives, totalItems keeps
            // its previous value.
            totalItems = pageSize + 2;
        }
    }

    @Override
    public IbeatData getIbeatInfo() {
        return ibeatData;
    }

    private FeedItem toFeedItem(CmEntity cmEntity)
            throws IOException, ParseException, JSONException {
        FeedItem item = null;
        List<CmItem> cmItems = cmEntity.getCmItems();
        if (cmItems != null && cmItems.size() > 0) {
            int size = cmEntity.getCmItems().size();
            // Two or more content items become one grouped row; anything else uses only the first
            // item.
            if (size >= 2 && cmEntity.getFeedEntityType() != null
                    && (cmEntity.getFeedEntityType() == CmEntity.CM_ENTITY_TYPE.CONTENT)) {
                item = toGroupedItem(cmItems);
            } else {
                CmItem cmItem = cmItems.get(0);
                if (cmItem != null) {
                    // The item's data tags are serialized back to JSON text and read with
                    // FeedItem.readFrom; without tags the row is an empty FeedItem of type 0.
                    if (cmItem.getDataTags() != null) {
                        InputStream jsonStream = new ByteArrayInputStream(
                                cmItem.getDataTags().toString().getBytes());
                        InputStreamReader inputStreamReader = new InputStreamReader(jsonStream);
                        item = new FeedItem(dataSource);
                        item = item.readFrom(new JsonReader(inputStreamReader));
                    } else {
                        item = new FeedItem(dataSource);
                    }
                }
            }
            if (item != null) {
                // The entity type overrides the parsed type: ads become type 1, grouped content
                // becomes type 17 with autoplay, and a single type 20 row with video items also
                // autoplays.
                if (cmEntity.getFeedEntityType() == CmEntity.CM_ENTITY_TYPE.AD) {
                    item.setType(1);
                } else if (cmEntity.getFeedEntityType() == CmEntity.CM_ENTITY_TYPE.CONTENT) {
                    if (size >= 2) {
                        item.setType(17);
                        if (item.getVideoDataItems() != null) item.getVideoDataItems().setAutoPlay(true);
                    }
                    if (item.getType() == 20 && item.getVideoDataItems() != null) {
                        item.getVideoDataItems().setAutoPlay(true);
                    }
                }
                item.setCmEntity(cmEntity);
            }
        }
        return item;
    }

    private FeedItem toGroupedItem(List<CmItem> cmItems)
            throws IOException, ParseException, JSONException {
        // Each item's tags are read as a VideoStoryItem and kept only when hasMedia is true; if
        // none qualify this returns null and the entity is dropped.
        List<VideoStoryItem> items = new ArrayList<>(4);
        if (cmItems != null) {
            VideoStoryItem videoStoryItem;
            int size = cmItems.size();
            for (int i = 0; i < size; i++) {
                InputStream jsonStream = new ByteArrayInputStream(cmItems.get(i).getDataTags().toString().getBytes());
                InputStreamReader inputStreamReader = new InputStreamReader(jsonStream);
                videoStoryItem = new VideoStoryItem(dataSource).readFrom(new JsonReader(inputStreamReader));
                if (videoStoryItem != null && videoStoryItem.hasMedia()) {
                    videoStoryItem.setItem(cmItems.get(i));
                    items.add(videoStoryItem);
                }
            }
            if (items.size() > 0) {
                ItemList widgetItem = new ItemList(dataSource);
                widgetItem.setItems(items);
                FeedItem item = new FeedItem(dataSource);
                item.setVideoDataItems(widgetItem);
                return item;
            }
        }
        return null;
    }

    /**
     * Inserts the pending ad items into the given list at their configured positions
     * and stores the list as the feed items.
     */
    private void insertAds(ArrayList<FeedItem> feeds) {
        // When the list is empty, pending ads are left untouched for a later call.
        if (feeds.size() > 0 && pendingAdItems != null && !pendingAdItems.isEmpty()) {

            for (HomeItem homeItem : pendingAdItems) {
                if (homeItem == null) continue;
                // A position at or past the current size appends the ad; since each insert grows
                // the list, later ads are clamped against the larger size.
                int position = adjustIndex(homeItem.getPosition(), feeds.size());
                FeedItem item = new FeedItem(dataSource);
                // Ad rows use type 34 with their target in videoData, the same shape FeedItem
                // builds for type 34 rows that have no "videodata" object.
                item.setType(34);

                SectionItem videoData = new SectionItem();
                videoData.setDefaultUrl(homeItem.getDefaultUrl());
                videoData.setUid(homeItem.getUid());
                videoData.setName(homeItem.getName());
                videoData.setSectionNameEnglish(homeItem.getSectionNameEnglish());
                item.setVideoData(videoData);
                feeds.add(position, item);
            }
            pendingAdItems.clear();
            pendingAdItems = null;
        }
        // Assigned even when no ads were inserted, so the caller's list becomes the feed list.
        feedItems = feeds;
    }

    private int adjustIndex(int position, int listSize) {
        // Example: with 10 rows, position 12 becomes 10 (append) and position 3 stays 3.
        return listSize - position <= 0 ? listSize : position;
    }
}
