/*
 * Parses a story list entry from JSON (headline, summary, ids, urls, ad settings and optional
 * category data), then combines the image id and size into one image url. It implements NewsItem,
 * but many detail getters return null, 0 or false because this entry carries no sections, videos,
 * photos, agency or audio source. getWebURL adds a query flag and getMobileUrl returns the "m"
 * summary or an empty string. The category fields are protected so CategorizedStoryItem can expose
 * them.
 */
package com.ixvevel.np.data.model.article2;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.data.model.ibeat.IbeatData;

import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

public class StoryItem implements NewsItem, JsonModel {

    private String dateLine;
    private String creator;
    private String domain;
    private String uid;
    private String webUrl;
    private String headline;
    private String summary;
    /**
     * Stays true when "isAdsToBeShown" is absent or null.
     */
    private boolean adsToBeShown = true;
    /**
     * Derived at the end of readFrom and returned as the lead text.
     */
    private String imageUrl;
    private String adSection;

    // category information.
    protected String category;
    protected String groupName;
    protected float score;

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException {
        // Collected during the loop and combined afterwards, so "imageid" and "imgsize" may arrive
        // in either order.
        String imageUrlPart = null, imgsize = null;

        reader.beginObject();
        while (reader.hasNext()) {
            final String n = reader.nextName();
            // A null value is skipped, leaving the matching field at its previous value.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (n) {
                    case "dm":
                        domain = reader.nextString();
                        break;
                    case "id":
                        uid = reader.nextString();
                        break;
                    case "wu":
                        webUrl = reader.nextString();
                        break;
                    case "hl":
                        headline = reader.nextString();
                        break;
                    case "m":
                        summary = reader.nextString();
                        break;
                    case "imageid":
                        imageUrlPart = reader.nextString();
                        break;
                    case "dl":
                        dateLine = reader.nextString();
                        break;
                    case "storyCreator":
                        creator = reader.nextString();
                        break;
                    case "imgsize":
                        imgsize = reader.nextString();
                        break;
                    case "adsec":
                        adSection = reader.nextString();
                        break;
                    case "isAdsToBeShown":
                        String adsShow = reader.nextString();
                        // Any value other than "true" in any case turns ads off.
                        adsToBeShown = "true".equalsIgnoreCase(adsShow);
                        break;
                    case "gn":
                        // group name
                        groupName = reader.nextString();
                        break;
                    case "cr":
                        // category score.
                        score = Float.parseFloat(reader.nextString());
                        break;
                    case "ct":
                        // category name
                        category = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                }
            }
        }

        // Called even when either part is null, since the image id and size are both optional
        // keys.
        this.imageUrl = ImageUrlBuilder.appendImageSize(imageUrlPart, imgsize);

        reader.endObject();

        return this;
    }

    @Override
    public String getLeadText() {
        // The lead text is the combined image url built in readFrom.
        return imageUrl;
    }

    @Override
    public String getAgency() {
        return null;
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
    public String getDateLine() {
        return dateLine;
    }

    @Override
    public String getAudioSource() {
        return null;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public String getWebURL() {
        // The flag frmapp=yes is appended on each call and the stored webUrl is left unchanged.
        return ContentUtils.appendQueryParam(webUrl, "frmapp", "yes");
    }

    @Override
    public String getMobileUrl() {
        // A null or empty summary yields "" instead of null.
        return TextUtils.isEmpty(summary) ? "" : summary;
    }

    @Override
    public String getAdSection() {
        return adSection;
    }

    @Override
    public int getSectionCount() {
        return 0;
    }

    @Override
    public List<BaseItem> getParagraphs() {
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
    public String getTitle() {
        return this.headline;
    }

    @Override
    public String getSeoLocationValue() {
        return null;
    }

    @Override
    public String getAudioCredit() {
        return creator;
    }

    @Override
    public AdItem getSubsectionTitles() {
        return null;
    }

    @Override
    public boolean isAdsToBeShown() {
        return adsToBeShown;
    }

    @Override
    public String getBlacklist() {
        return null;
    }

    @Override
    public IbeatData getIbeatData() {
        return null;
    }
}
