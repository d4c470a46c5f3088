/*
 * Parses a photo-gallery JSON object into a news item whose content is a list of PhotoStoryItem
 * entries. readFrom reads scalar fields, ad positions and gallery items. After closing the object,
 * it combines the subsection titles and, when ads are enabled, merges positioned ads into the item
 * list. Most NewsItem members with no gallery counterpart return null, zero or false.
 * getAudioCredit returns the story creator, and getSubsectionTitles returns the combined
 * subsection titles.
 */
package com.ixvevel.np.data.model.article2;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.data.model.config.LocationInfo;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.news.NewsItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.article.parser.ContentUtils;
import app.article.parser.ItemParser;

public class PhotoStory implements NewsItem, JsonModel {
    /**
     * Passed to each PhotoStoryItem so every entry resolves its image URL against the same
     * configuration.
     */
    private final UrlConfig urlConfig;
    private String uid;
    private List<PhotoStoryItem> items;
    private CharSequence title;
    private String domain;
    private String webUrl;
    private String dateLine;
    private String mobileUrl;
    private String storyCreator;
    private String adSection;
    /**
     * Starts true. Only an "isAdsToBeShown" string equal to "true" (any case) keeps ads on.
     */
    private boolean adsToBeShown = true;
    /**
     * Built from the three "subsectitle" keys after parsing, and returned by getSubsectionTitles.
     */
    private AdItem agencyDetails;
    private IbeatData ibeatData;

    public PhotoStory(UrlConfig urlConfig) {
        this.urlConfig = urlConfig;
    }

    /**
     * Uses the first gallery entry's image URL as the preview, or "" when items is null or empty.
     */
    @Override
    public String getLeadText() {
        List<PhotoStoryItem> ll = getItems();
        if (ll != null && ll.size() > 0) {
            return ll.get(0).getImageUrl();
        }
        return "";
    }

    @Override
    public FeatureInfo getCategory() {
        return null;
    }

    @Override
    public List<?> getSections() {
        return null;
    }

    @Override
    public List<VideoItem> getVideos() {
        return null;
    }

    @Override
    public String getRelated() {
        return null;
    }

    @Override
    public String getRelatedVideoUrl() {
        return null;
    }

    @Override
    public AdItem getSubsectionTitles() {
        return agencyDetails;
    }

    @Override
    public String getBlacklist() {
        return null;
    }

    @Override
    public String getAudioSource() {
        return null;
    }

    @Override
    public int getSectionCount() {
        return 0;
    }

    public List<PhotoStoryItem> getItems() {
        return items;
    }

    @Override
    public String getAgency() {
        return null;
    }

    /**
     * The story creator fills the audio-credit slot of NewsItem.
     */
    @Override
    public String getAudioCredit() {
        return storyCreator;
    }

    /**
     * Expects the reader at an object and consumes it fully. Unlike ArticleItem, the headline is
     * converted from HTML as it is read, and the date line comes from "dl" alone.
     */
    @Override
    public PhotoStory readFrom(JsonReader reader) throws IOException, ParseException, EmptyDataSetException, JSONException {
        String key;

        List<LocationInfo> configInfoList = new ArrayList<>();
        List<PhotoStoryItem> its = new ArrayList<>();
        PhotoStoryItem item;
        reader.beginObject();
        String subSec1 = null;
        String subSec2 = null;
        String subSec3 = null;
        while (reader.hasNext()) {

            key = reader.nextName();
            // JSON nulls are skipped so no case calls nextString on a null token.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case "storyCreator":
                    storyCreator = reader.nextString();
                    break;
                case "subsectitle1":
                    subSec1 = reader.nextString();
                    break;
                case "subsectitle2":
                    subSec2 = reader.nextString();
                    break;
                case "subsectitle3":
                    subSec3 = reader.nextString();
                    break;
                case "adsec":
                    adSection = reader.nextString();
                    break;
                case "id":
                    uid = reader.nextString();
                    break;
                case "wu":
                    webUrl = reader.nextString();
                    break;
                case "dm":
                    domain = reader.nextString();
                    break;
                case "m":
                    mobileUrl = reader.nextString();
                    break;
                case "dl":
                    dateLine = reader.nextString();
                    break;
                case "hl":
                    // Converted immediately, since this class does no later finishing pass for its
                    // title.
                    title = ContentUtils.fromHtmlText(reader.nextString());
                    break;
                case "ibeat":
                    this.ibeatData = new IbeatData().readFrom(reader);
                    break;

                case "isAdsToBeShown":
                    adsToBeShown = "true".equalsIgnoreCase(reader.nextString());
                    break;

                // Assumes an array of position objects. The list is cleared first, so the last
                // "adsPos" key wins.
                case "adsPos":
                    reader.beginArray();
                    configInfoList.clear();
                    while (reader.hasNext()) {
                        LocationInfo configInfo = new LocationInfo().readFrom(reader);
                        configInfoList.add(configInfo);
                    }
                    reader.endArray();
                    break;
                // Entries are appended to the same local list, so several "items" keys would add
                // up rather than replace one another.
                case "items":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        item = new PhotoStoryItem(urlConfig).readFrom(reader);
                        if (item != null)
                            its.add(item);
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject();

        // Subsection titles are combined only after the object is read, since the keys may come in
        // any order.
        agencyDetails = ContentUtils.collectTextNode(subSec1, subSec2, subSec3);

        // items is set to the parsed list first, so it is never null after readFrom: it is an
        // empty list for a gallery with no entries, and the plain parsed list when ads are off.
        items = its;
        if (adsToBeShown) {
            // Positioned ads use the list read from "adsPos" and the "adsec" value, which may be
            // null if that key was missing.
            items = ItemParser.insertPositionedAds(its, configInfoList, adSection);
        }
        return this;
    }

    @Override
    public String getDateLine() {
        return dateLine;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public String getWebURL() {
        return webUrl;
    }

    @Override
    public String getMobileUrl() {
        return mobileUrl;
    }

    @Override
    public List<com.ixvevel.np.data.model.article2.BaseItem> getParagraphs() {
        return null;
    }

    @Override
    public List<PhotoItem> getImages() {
        return null;
    }

    @Override
    public boolean hasVideoItems() {
        return false;
    }

    @Override
    public String getAdSection() {
        return adSection;
    }

    @Override
    public String getSeoLocationValue() {
        return null;
    }

    @Override
    public boolean isAdsToBeShown() {
        return adsToBeShown;
    }

    @Override
    public IbeatData getIbeatData() {
        return ibeatData;
    }
}
