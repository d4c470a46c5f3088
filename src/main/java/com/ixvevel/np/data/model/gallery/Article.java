/*
 * Represents one gallery photo entry parsed from a JSON object with a JsonReader. readFrom fills
 * the fields, then uses the helper classes and the UrlConfig given to the constructor to derive
 * the final image id, the image object, the title and the link. It also keeps a JSONObject copy of
 * the parsed values, with some keys renamed, plus the derived title and image id. prepareTitle and
 * finishTitle convert the title in place to and from an HTML string.
 */
package com.ixvevel.np.data.model.gallery;

import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.ItemTypeMapper;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.news.NewsItem2;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class Article implements NewsItem2, JsonModel {
    private String webUrl;
    private String imageId;
    private String uid;
    private String deepLink;
    private String adSection;
    private String seoLocation;
    private boolean adsToBeShown = true;
    private ImageInfo imageObject;
    private String dateLine;
    private int type;
    private CharSequence title;
    private String caption;
    private boolean override;
    private String link;
    private String domain;
    private String adCode;
    private JSONObject jsonObject;
    /**
     * Needed only by readFrom, which uses it for the image and the link and then clears it; the
     * second constructor keeps it.
     */
    private UrlConfig urlConfig;

    public Article(UrlConfig urlConfig) {
        this.urlConfig = urlConfig;
    }

    @Override
    public void prepareTitle() {

        // Replaces title in place, so a second call converts the already converted value again.
        this.title = ContentUtils.toHtmlString(this.title);
    }

    @Override
    public void finishTitle() {

        this.title = ContentUtils.fromHtmlText(this.title);
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public ImageInfo getImageObject() {
        return imageObject;
    }

    @Override
    public String getWebUrl() {
        return webUrl;
    }

    @Override
    public String getImageId() {
        return imageId;
    }

    @Override
    public String getAdCode() {
        return adCode;
    }

    @Override
    public Article readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        JsonToken next;

        // These locals collect the parts that are combined once the object ends; this imageId
        // shadows the field until the field is assigned below.
        String shl = null;
        String hl = null;
        String imageId = null;
        String imgsize = null;
        JSONObject jObj = new JSONObject();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            next = reader.peek();
            // JSON nulls are skipped, so a field keeps its default: adsToBeShown stays true and
            // the strings stay null.
            if (next == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {

                // Stored in jObj under adSlotName rather than the input key; adsec is likewise
                // renamed to adCategory.
                case "adcode":
                    adCode = reader.nextString();
                    jObj.put("adSlotName", adCode);
                    break;

                case "override":
                    String txt = reader.nextString();
                    // Only "true", in any letter case, sets the flag; any other text clears it.
                    override = "true".equalsIgnoreCase(txt);
                    jObj.put("override", override);
                    break;

                case "seolocation":
                    seoLocation = reader.nextString();
                    jObj.put("seoLocation", seoLocation);
                    break;

                case "isAdsToBeShown":
                    // The flag starts true, so any present value other than "true", such as
                    // "false" or "1", turns ads off.
                    txt = reader.nextString();
                    adsToBeShown = "true".equalsIgnoreCase(txt);
                    jObj.put("isAdsToBeShown", adsToBeShown);
                    break;

                case "adsec":
                    adSection = reader.nextString();
                    jObj.put("adCategory", adSection);
                    break;

                case "deeplink":
                    deepLink = reader.nextString();
                    jObj.put("deeplink", deepLink);
                    break;

                case "m":
                    webUrl = reader.nextString();
                    jObj.put("m", webUrl);
                    break;

                case "dl":
                    dateLine = reader.nextString();
                    jObj.put("dl", dateLine);
                    break;

                case "hl":
                    hl = reader.nextString();
                    jObj.put("hl", hl);
                    break;

                case "shl":
                    shl = reader.nextString();
                    jObj.put("shl", shl);
                    break;

                case "tn":
                    String tn = reader.nextString();
                    jObj.put("tn", tn);
                    // jObj keeps the raw tn text, while type holds the view type mapped from it.
                    type = ItemTypeMapper.toViewType(tn);
                    break;

                // Either key fills caption, and jObj gets the value under both names; if both keys
                // appear, the later one wins.
                case "cap":
                case "caption":

                    caption = reader.nextString();
                    jObj.put("caption", caption);
                    jObj.put("cap", caption);
                    break;

                case "id":
                    uid = reader.nextString();
                    jObj.put("id", uid);
                    break;

                case "dm":
                    domain = reader.nextString();
                    jObj.put("dm", domain);
                    break;

                case "imageid":
                    imageId = reader.nextString();
                    jObj.put("imageid", imageId);
                    break;

                case "imgsize":
                    imgsize = reader.nextString();
                    jObj.put("imgsize", imgsize);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject();
        // The final image id combines the raw id with imgsize through appendImageSize; either
        // input is null if its key was missing.
        this.imageId = ImageUrlBuilder.appendImageSize(imageId, imgsize);

        // shl is passed first to firstNonEmpty, with hl as the fallback.
        title = ContentUtils.firstNonEmpty(shl, hl);

        imageObject = ImageUrlBuilder.buildPhotoImage(urlConfig, this.imageId);

        link = ContentUtils.buildUrl(urlConfig, uid, domain);

        // These overwrite the raw imageid put earlier, so jObj ends up holding the derived image
        // id.
        jObj.put("title", title);
        jObj.put("imageid", this.imageId);
        this.jsonObject = jObj;
        this.urlConfig = null;
        return this;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public String getDateLine() {
        return dateLine;
    }

    @Override
    public String getDeepLink() {
        return deepLink;
    }

    /**
     * Gallery entries have no feature info or synopsis and are never adverts or videos, so these
     * return fixed values.
     */
    @Override
    public FeatureInfo getFeatureInfo() {
        return null;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public boolean isAdvertItem() {
        return false;
    }

    @Override
    public String getSynopsis() {
        return null;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public boolean isOverride() {
        return override;
    }

    @Override
    public String getAdSection() {
        return adSection;
    }

    @Override
    public String getSeoLocation() {
        return seoLocation;
    }

    @Override
    public boolean isAdsToBeShown() {
        return adsToBeShown;
    }

    /**
     * Builds an item directly from a link and a title without parsing; other fields keep their
     * defaults, with adsToBeShown true.
     */
    public Article(UrlConfig urlConfig, String link,String title) {
        this.urlConfig=urlConfig;
        this.link=link;
        this.title=title;
    }

}
