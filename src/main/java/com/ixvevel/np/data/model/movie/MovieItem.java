/*
 * Parses one movie entry from a streaming JSON object into a feed item and exposes it through the
 * NewsItem2 accessors. readFrom walks the object's keys into fields, then derives the image key,
 * title, thumbnail request and share URL, using the UrlConfig handed to the constructor and
 * dropping it afterwards. Several accessors return fields whose names differ from the accessor,
 * such as getRawTitle returning the sized image key and getStoryId returning the share URL. The
 * selected flag is set from outside, by the list response that picks highlight items.
 */
package com.ixvevel.np.data.model.movie;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.ItemTypeMapper;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.item.NewsItem2;

import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public class MovieItem implements NewsItem2, JsonModel {

    private ImageInfo thumbnail;
    private CharSequence title;
    private String rawTitle;
    private String section;
    private String category;
    private String categoryGroup;
    private String adsec;
    private String domain;
    private String dateLine;
    private String imageUrl;
    private String webUrl;
    private String adCode;
    private String seoLocation;
    private String uid;
    private int type;
    private String shareUrl;
    private String deepLink;
    private boolean override;
    private String caption;
    /**
     * Starts true, so an item whose JSON lacks isAdsToBeShown, or has it as null, reports true
     * from isLive.
     */
    private boolean adsToBeShown = true;
    private boolean selected;
    private Float aspectRatio;

    /**
     * Needed only while readFrom builds the thumbnail and share URL; readFrom sets it to null at
     * the end, so a second readFrom on the same instance would pass null to those builders.
     */
    private UrlConfig urlConfig;

    public MovieItem(UrlConfig urlCfg) {
        this.urlConfig = urlCfg;
    }

    @Override
    public FeatureInfo getLayout() {
        return null;
    }

    @Override
    public void prepareTitle() {
    }

    @Override
    public void finishTitle() {
        // Converts the HTML title to styled text and then flattens it to a plain String, dropping
        // any spans; a null result stays null.
        title = ContentUtils.fromHtmlText(title);
        if (title != null) {
            title = title.toString();
        }
    }

    @Override
    public ImageInfo getRequest() {
        return thumbnail;
    }

    @Override
    public String getSlug() {
        return webUrl;
    }

    @Override
    public String getRawTitle() {
        return rawTitle;
    }

    @Override
    public String getSubtitle() {
        return seoLocation;
    }

    @Override
    public String getKicker() {
        return adsec;
    }

    @Override
    public boolean isSponsored() {
        return false;
    }

    @Override
    public boolean isLive() {
        return adsToBeShown;
    }

    @Override
    public String getSummaryText() {
        return null;
    }

    @Override
    public String getSourceLabel() {
        return adCode;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public String getDeepLink() {
        return deepLink;
    }

    public String getCategoryKey() {
        return category;
    }

    public String getSection() {
        return section;
    }

    public Float getAspectRatio() {
        return aspectRatio;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String getStoryId() {
        return shareUrl;
    }

    @Override
    public boolean isBreaking() {
        return override;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public String getDateLine() {
        return dateLine;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public MovieItem readFrom(JsonReader reader) throws IOException, ParseException, EmptyDataSetException, JSONException {

        reader.beginObject();

        String imageId = null;
        String imgSize = null;
        String shl = null;
        String hl = null;
        String sd = null;

        while (reader.hasNext()) {
            String name = reader.nextName();

            // A null value is consumed and the key ignored, so the field keeps its earlier value
            // or default rather than becoming null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            switch (name) {

                case "dm":
                    domain = reader.nextString();
                    break;
                case "imageid":
                    imageId = reader.nextString();
                    break;
                case "id":
                    uid = reader.nextString();
                    break;
                case "ct":
                    category = reader.nextString();
                    break;
                case "cg":
                    categoryGroup = reader.nextString();
                    break;
                case "gn":
                    section = reader.nextString();
                    break;
                case "wu":
                    webUrl = reader.nextString();
                    break;
                case "sd":
                    sd = reader.nextString();
                    break;
                case "hl":
                    hl = reader.nextString();
                    break;
                case "shl":
                    shl = reader.nextString();
                    break;
                case "imgsize":
                    imgSize = reader.nextString();
                    break;
                case "tn":
                    // The tn text is turned into the int view type by ItemTypeMapper; the share
                    // URL branch after parsing depends on this value.
                    type = ItemTypeMapper.toViewType(reader.nextString());
                    break;
                case "cr":
                    aspectRatio = ContentUtils.parseFloatOrZero(reader.nextString());
                    break;
                case "adsec":
                    adsec = reader.nextString();
                    break;
                case "isAdsToBeShown":
                    // Only the text "true", in any case, gives true; any other string, such as
                    // "yes" or "1", gives false. The same rule holds for override below.
                    adsToBeShown = "true".equalsIgnoreCase(reader.nextString());
                    break;
                case "override":
                    override = "true".equalsIgnoreCase(reader.nextString());
                    break;
                case "caption":
                    caption = reader.nextString();
                    break;
                case "adcode":
                    adCode = reader.nextString();
                    break;
                case "seolocation":
                    seoLocation = reader.nextString();
                    break;
                case "rd":
                    imageUrl = reader.nextString();
                    break;
                case "deeplink":
                    deepLink = reader.nextString();
                    break;
                case "dl":
                    dateLine = reader.nextString();
                    break;
                // Unknown keys are skipped so the reader stays positioned at the next name.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        // rawTitle holds the image id combined with its size, not headline text; the same value
        // keys the thumbnail below.
        rawTitle = ImageUrlBuilder.appendImageSize(imageId, imgSize);
        // shl is passed before hl to ContentUtils.firstNonEmpty; finishTitle at the end turns the
        // result into plain text.
        title = ContentUtils.firstNonEmpty(shl, hl);

        // The thumbnail request uses urlConfig and a fixed 1.33 ratio, so it must run before
        // urlConfig is cleared.
        thumbnail = ImageUrlBuilder.buildPhotoImage(urlConfig, rawTitle, 1.33f);

        // Type 3 items share their web url directly; others get a built url
        if (type == 3) {
            // frmapp=yes is appended as a query parameter to the web URL.
            shareUrl = ContentUtils.appendQueryParam(webUrl, "frmapp", "yes");
        } else {

            // Other types build the share URL from urlConfig, the item id, the domain and the sd
            // value.
            shareUrl = ContentUtils.buildUrlWithSuffix(urlConfig, uid, domain, sd);
        }

        urlConfig = null;

        // finishTitle runs last so the headline picked above is the one converted.
        finishTitle();
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
