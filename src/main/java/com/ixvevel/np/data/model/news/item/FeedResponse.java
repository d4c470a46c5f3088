/*
 * Parses one page of a news feed from a streaming JSON object, turning each element of items into
 * a FeedItem that carries this response as its parent and the current section. Ad positions,
 * paging, analytics and audio details are read alongside. After all keys are read, itemCount
 * records the story count and, when ads are allowed, ItemParser mixes ads into the list at the
 * parsed positions. setSection and setAdsEnabled must be called before readFrom to affect the
 * items and the ad step, and getStoryItems later filters the mixed list back to stories.
 */
package com.ixvevel.np.data.model.news.item;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.data.model.article2.AudioDetails;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.item.PageInfo;
import com.ixvevel.np.data.model.config.LocationInfo;
import com.ixvevel.np.data.model.config.UrlConfig;

import app.article.parser.ItemParser;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FeedResponse implements JsonModel {

    private List<BaseItem> items;
    private UrlConfig section;
    private String adSection;
    /**
     * Set only through setAdsEnabled; readFrom reads it but never changes it.
     */
    private boolean adsEnabled = true;
    private boolean adsToBeShown = true;
    /**
     * Stays "0" unless the feed sends a blacklist value.
     */
    private String blacklist = "0";
    private String category;
    private int itemCount;
    private PageInfo pageInfo;
    private IbeatData ibeat;
    private boolean paused;
    private String webUrl;
    private boolean sticky;
    private String audioDomain;
    private String audioAgency;

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException {
        // Filled by adsPos but used only after the loop, so adsPos may come before or after items
        // in the JSON.
        List<LocationInfo> locationList = new ArrayList<>();
        List<BaseItem> itemsTemp = new ArrayList<>();
        reader.beginObject();
        AudioDetails audioDetails;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            // Reset for every key, but only the items case uses it, so positions run 0, 1, 2 and
            // onward within the items array.
            int pos = 0;
            switch (name) {
                case "wu":
                    webUrl = reader.nextString();
                    break;
                case "items":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each item captures section when it is built, so a section set after
                        // readFrom does not reach items already parsed.
                        FeedItem item = new FeedItem(section, this).readFrom(reader);
                        item.setPosition(pos++);
                        itemsTemp.add(item);
                    }
                    reader.endArray();
                    break;
                case "adsec":
                    adSection = reader.nextString();
                    break;
                case "adsPos":
                    reader.beginArray();
                    // Cleared so that a repeated adsPos key replaces the earlier positions instead
                    // of adding to them.
                    locationList.clear();
                    while (reader.hasNext()) {
                        LocationInfo info = new LocationInfo().readFrom(reader);
                        locationList.add(info);
                    }
                    reader.endArray();
                    break;
                case "blacklist":
                    blacklist = reader.nextString();
                    break;
                case "isAdsToBeShown":
                    adsToBeShown = "true".equalsIgnoreCase(reader.nextString());
                    break;
                case "pg":
                    pageInfo = new PageInfo().readFrom(reader);
                    break;
                case "ibeat":
                    ibeat = new IbeatData().readFrom(reader);
                    break;
                case "audetails":
                    // Only the agency and the cd code are kept; the AudioDetails object itself is
                    // not stored.
                    audioDetails= new AudioDetails().readFrom(reader);
                    audioAgency=audioDetails.getAgency();
                    audioDomain=audioDetails.getCdCode();
                    break;

                default:
                    reader.skipValue();
                    break;
            }
        }
        // Counted before the ad step, so itemCount stays the number of parsed stories whatever
        // that step puts into items.
        itemCount = itemsTemp.size();
        items = itemsTemp;
        // Ads are placed among the items only when both the feed and the caller allow them
        if (adsToBeShown && adsEnabled) {
            // The returned list becomes items, which is why getStoryItems filters by type rather
            // than returning items directly.
            items = ItemParser.insertPositionedAds(itemsTemp, locationList, adSection);
        }
        reader.endObject();
        return this;
    }

    public String getWebUrl() {
        return webUrl;
    }


    public String getAudioDomain() {
        return audioDomain;
    }

    /**
     * Builds a new list of only the FeedItem entries in their order, or returns null while items
     * has not been set by readFrom.
     */
    public List<FeedItem> getStoryItems() {
        if (items != null) {
            List<FeedItem> i = new ArrayList<>();
            for (BaseItem it : items) {
                if (it instanceof FeedItem) {
                    i.add((FeedItem) it);
                }
            }
            return i;
        }
        return null;
    }


    public int getItemCount() {
        return itemCount;
    }

    public String getCategory() {
        return category;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public List<BaseItem> getItems() {
        return items;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setCategory(String category) {
        this.category = category;
    }


    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setSection(UrlConfig section) {
        this.section = section;
    }

    public IbeatData getIbeat() {
        return ibeat;
    }
}
