/*
 * Holds one entry of a listing feed, which readFrom fills from a JSON object, and exposes it
 * through the NewsItem2 interface. Only the message id, content, link, sender, location, image URL
 * and two flags come from the data. The other NewsItem2 methods return fixed values (null, 0,
 * false or true), and prepareTitle and finishTitle do nothing. getUID returns the "msgid" value,
 * so that value identifies the item.
 */
package com.ixvevel.np.data.model.feed.listing;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.item.ItemUtils;
import com.ixvevel.np.data.model.news.NewsItem2;

import java.io.IOException;
import java.text.ParseException;

public class FeedItem implements JsonModel, NewsItem2 {
    private String messageId;
    private String content;
    private String link;
    private String from;
    private String location;
    private String imageUrl;
    /**
     * Set true only when "isauthor" equals "1"; any other value, such as "true", leaves it false.
     */
    private boolean author;
    /**
     * True only when "override" reads as "true" in any letter case, such as "TRUE"; "1" gives
     * false.
     */
    private boolean override;

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getLocation() {
        return location;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFrom() {
        return from;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isAuthor() {
        return author;
    }


    @Override
    public String getUID() {
        return messageId;
    }

    @Override
    public FeedItem readFrom(JsonReader reader) throws IOException, ParseException {
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            // A null value is consumed and skipped, so the field keeps its earlier value, which is
            // null or false for a new item.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (key) {
                case "ct":
                    // Each known key is read with nextString, which takes string or number tokens;
                    // a JSON boolean or object here makes the reader throw.
                    content = reader.nextString();
                    break;
                case "dl":
                    link = reader.nextString();
                    break;
                case "frm":
                    from = reader.nextString();
                    break;
                case "loc":
                    location = reader.nextString();
                    break;
                case "msgid":
                    messageId = reader.nextString();
                    break;
                case "override":
                    override = "true".equalsIgnoreCase(reader.nextString());
                    break;

                case "isauthor":
                    author = "1".equalsIgnoreCase(reader.nextString());
                    break;
                case "iu":
                    imageUrl = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return this;
    }

    @Override
    public boolean isOverride(){
        return override;
    }

    @Override
    public FeatureInfo getCategory() {
        return null;
    }

    @Override
    public ImageInfo getImageObject() {
        return null;
    }

    @Override
    public String getWebUrl() {
        return null;
    }

    @Override
    public String getDomain() {
        return null;
    }

    @Override
    public String getSynopsis() {
        return null;
    }

    @Override
    public String getAdCode() {
        return null;
    }

    @Override
    public String getCaption() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDateLine() {
        return null;
    }

    @Override
    public String getDeepLink() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean hasVideos() {
        return false;
    }

    @Override
    public String getAdSection() {
        return null;
    }

    @Override
    public void prepareTitle() {

    }

    @Override
    public void finishTitle() {

    }

    @Override
    public boolean isAdvertItem() {
        return false;
    }

    @Override
    public String getSeoLocation() {
        // Built by ItemUtils from this item rather than read from the feed.
        return ItemUtils.toDisplayString(this);
    }

    /**
     * Ads are allowed for every feed item; no key in the data turns them off.
     */
    @Override
    public boolean isAdsToBeShown() {
        return true;
    }
}
