/*
 * Parses one video entry from JSON and, once all keys are read, derives its image url, thumbnail
 * url, image descriptor and share url from the id, image id, size, domain and config. The
 * one-argument constructor uses scale 0.75, while MovieDetailItem passes 0.67. The section name is
 * not read from JSON; the owner sets it afterwards through setSectionName.
 */
package com.ixvevel.np.data.model.article2;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;

import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;

import java.io.IOException;
import java.text.ParseException;

public class VideoItem extends BaseItem implements JsonModel {

    private final UrlConfig config;
    /**
     * Passed to ImageUrlBuilder.buildPhotoImage together with uid.
     */
    private final float scale;
    private String embedId;
    private String imageUrl;
    private String youtubeId;
    private String thumbnailUrl;
    private String shareUrl;
    /**
     * Stays true when "isAdsToBeShown" is absent or null.
     */
    private boolean adsShown = true;

    private ImageInfo image;
    private String playUrl;
    private String webUrl;
    private String sectionName;

    public VideoItem(UrlConfig config) {
        this(config, 0.75f);

    }

    public VideoItem(UrlConfig config, float scale) {
        this.config = config;
        this.scale = scale;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getEmbedId() {
        return embedId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public UrlConfig getConfig() {
        return config;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSectionName() {
        return sectionName;
    }

    public ImageInfo getImage() {
        return image;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    @Override
    public VideoItem readFrom(JsonReader reader) throws IOException, ParseException {

        reader.beginObject();
        // Image id and size are combined only after the loop, so their key order does not matter.
        String imageUrlPart = null, imgSize = null;
        while (reader.hasNext()) {
            final String n = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (n) {
                    case "dm":
                        domain = reader.nextString();
                        break;
                    case "tn":
                        type = ContentType.parseType(reader.nextString());
                        break;
                    case "eid":
                        embedId = reader.nextString();
                        break;
                    case "yt":
                        youtubeId = reader.nextString();
                        break;
                    case "cap":
                        caption = reader.nextString();
                        break;
                    case "id":
                        uid = reader.nextString();
                        break;
                    case "pu":
                        this.playUrl = reader.nextString();
                        break;
                    case "wu":
                        this.webUrl = reader.nextString();
                        break;
                    case "imageid":
                        imageUrlPart = reader.nextString();
                        break;
                    case "imgsize":
                        imgSize = reader.nextString();
                        break;
                    case "isAdsToBeShown":
                        String adsShow = reader.nextString();
                        // Any value other than "true" in any case turns ads off.
                        adsShown = "true".equalsIgnoreCase(adsShow);
                        break;
                    default:
                        reader.skipValue();
                }
            }
        }
        reader.endObject();

        // sized image url, or the uid when it is empty.
        imageUrl = ContentUtils.firstNonEmpty(ImageUrlBuilder.appendImageSize(imageUrlPart, imgSize), uid);

        // The thumbnail is resolved from the raw image id without the size, and imageUrlPart may
        // be null when "imageid" was absent.
        thumbnailUrl = ImageUrlBuilder.resolvePhotoPath(config, imageUrlPart);

        // The image descriptor comes from uid, not from the "imageid" value.
        image = ImageUrlBuilder.buildPhotoImage(config, uid, scale);

        // The share url is derived from uid and domain, both of which may be null when their keys
        // were absent.
        shareUrl = ContentUtils.buildCategoryUrl(config, uid, domain);

        return this;
    }

    public boolean hasYoutubeId() {
        // True only for a non-null, non-empty "yt" value.
        return !TextUtils.isEmpty(youtubeId);
    }

    public void setSectionName(String name) {
        this.sectionName = name;
    }

    public boolean isAdsShown() {
        return adsShown;
    }
}
