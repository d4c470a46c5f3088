/*
 * Holds one story from a news feed, filled by readFrom from a streaming JSON object, where
 * recognised keys set fields and the same values are copied into a JSONObject that getJson
 * returns. After the object ends, the image is built from the section and the parsed id. The SEO
 * location then falls back to values built from the parent response and then from this item.
 * FeedResponse passes itself and its section into the constructor when it reads each element of
 * its items array. Most other NewsItem getters return fixed null, zero or false values.
 */
package com.ixvevel.np.data.model.news.item;

import android.text.Html;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.data.model.article2.PhotoItem;
import com.ixvevel.np.data.model.article2.VideoItem;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.data.model.config.UrlConfig;

import app.article.parser.ContentUrlBuilder;
import app.article.parser.ImageUrlBuilder;
import app.html.HtmlUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem extends BaseItem implements NewsItem, JsonModel {

    private String agency;
    private String creator;
    private String caption;
    private JSONObject json;
    private String dateLine;
    private String domain;
    private ImageInfo image;
    /**
     * Index of this item within the parent's items array, set by FeedResponse after parsing; it is
     * not read from the JSON.
     */
    private int position;
    private String media;
    private String uid;
    private UrlConfig section;
    private String seoLocation;
    private String title;
    /**
     * Final, and null when built with the no-argument constructor, in which case
     * ContentUrlBuilder.buildUrl receives null during readFrom.
     */
    private final FeedResponse parent;
    private String webUrl;
    /**
     * Defaults to true, so a feed object without an isAdsToBeShown key allows ads.
     */
    private boolean showAds = true;


    public FeedItem() {
        this(null, null);
    }

    public FeedItem(UrlConfig section, FeedResponse parent) {
        this.section = section;
        this.parent = parent;
    }

    @Override
    public String getAgency() {
        return agency;
    }

    @Override
    public String getStoryCreator() {
        return creator;
    }

    @Override
    public String getImageUrl() {
        // Gives an empty string rather than null whenever image is null.
        if (getImage() != null) return getImage().url;
        return "";
    }

    @Override
    public String getSubHeading() {
        return null;
    }

    @Override
    public String getSeoLocation() {
        return seoLocation;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getThumbnailUrl() {
        return null;
    }

    @Override
    public List<?> getSubItems() {
        return null;
    }

    @Override
    public void finishTitle() {

    }

    @Override
    public IbeatData getIbeat() {
        return null;
    }

    @Override
    public FeatureInfo getFeatureInfo() {
        return null;
    }

    @Override
    public String getShareUrl() {
        return null;
    }

    @Override
    public AdItem getAdItem() {
        return null;
    }

    @Override
    public List<VideoItem> getVideos() {
        return null;
    }

    @Override
    public List<PhotoItem> getPhotos() {
        return null;
    }

    @Override
    public List<com.ixvevel.np.data.model.article2.BaseItem> getMediaItems() {
        return null;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public String getDateLine() {
        return dateLine;
    }

    public CharSequence getCaptionSpanned() {
        // Only a non-empty caption goes through Html.fromHtml; a null or empty caption is returned
        // unchanged, so callers can still get null.
        if (!TextUtils.isEmpty(caption)) return Html.fromHtml(caption);
        return caption;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    public String getCaption() {
        return caption;
    }

    public ImageInfo getImage() {
        return image;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String getMedia() {
        return media;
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
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isAdsToBeShown() {
        return showAds;
    }

    @Override
    public String getSourceDomain() {
        return null;
    }

    @Override
    public boolean isSponsored() {
        return false;
    }

    public JSONObject getJson() {
        return json;
    }

    public FeedResponse getParent() {
        return parent;
    }

    @Override
    public FeedItem readFrom(JsonReader reader) throws IOException, ParseException, JSONException {
        // Keeps a copy of each recognised value under its feed key; storyCreator and
        // isAdsToBeShown are not copied, and seoLocation is added only after the fallbacks below.
        JSONObject json = new JSONObject();
        reader.beginObject();
        // A local rather than the field, so the fallback checks below see only what this object
        // supplied and ignore any earlier value.
        String seoLocation = null;
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null for any key is consumed and skipped, leaving the field at its previous
            // value; nextString would throw on a null token.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "m":
                    json.put("m", media = reader.nextString());
                    break;
                case "id":
                    json.put("id", uid = reader.nextString());
                    break;
                case "hl":
                    json.put("hl", title = reader.nextString());
                    break;
                case "dl":
                    json.put("dl", dateLine = reader.nextString());
                    break;
                case "dm":
                    json.put("dm", domain = reader.nextString());
                    break;
                case "cap":
                    // Paragraph tags are removed first, and the stripped text is what both the
                    // field and the JSON copy hold.
                    json.put("cap", caption = HtmlUtils.stripParagraphTags(reader.nextString()));
                    break;
                case "ag":
                    json.put("ag", agency = reader.nextString());
                    break;
                case "wu":
                    json.put("wu", webUrl = reader.nextString());
                    break;
                case "storyCreator":
                    creator=reader.nextString();
                    break;
                case "seolocation":
                    seoLocation = reader.nextString();
                    break;

                case "isAdsToBeShown":
                    // Any value other than true in any letter case, such as "false" or "1", turns
                    // ads off for this item.
                    showAds = "true".equalsIgnoreCase(reader.nextString());
                    break;
                default:
                    // Unknown keys are skipped whole, nested objects and arrays included, so the
                    // reader stays aligned with the next key.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Runs after the loop so uid holds the parsed id whatever the key order; without an id
        // key, uid keeps its earlier value, null on a fresh item.
        image = ImageUrlBuilder.buildPhotoSource(section, uid);

        // Without a location from the feed, build one from the parent, then from the item itself
        if (TextUtils.isEmpty(seoLocation)) {
            seoLocation = ContentUrlBuilder.buildUrl(this.parent);
        }
        if (TextUtils.isEmpty(seoLocation)) {
            // Called only after every field has been read, so it receives this item with its
            // parsed id, title and other values in place.
            seoLocation = ContentUrlBuilder.buildUrlForItem(this);
        }
        this.seoLocation = seoLocation;
        json.put("seoLocation", seoLocation);

        // Replaces any earlier copy, so getJson reflects only the latest readFrom.
        this.json = json;
        return this;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setImage(ImageInfo image) {
        this.image = image;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setSection(UrlConfig section) {
        this.section = section;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
