/*
 * Parses one deal object from a JSON reader into string fields and builds its image on request.
 * DealsData creates each DealItem, gives it the feed's UrlConfig through the package-private
 * setUrls and only then calls readFrom, so getImageUrl can combine those URLs with the stored
 * image id. Keys it does not know and null values are skipped, so the matching getter returns
 * null.
 */
package com.ixvevel.np.data.model.deals;

import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ImageUrlBuilder;
import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;

import java.io.IOException;

/**
 * One deal of a category on the deals page: its picture, discount, title, label and the page it
 * opens.
 */
public class DealItem implements JsonModel {

    /**
     * Filled from the "image" key; may be an id or a full URL, and getImageUrl resolves it.
     */
    private String imageId;
    private String discount;
    private String title;
    private String label;
    private String url;
    private UrlConfig urls;

    /**
     * Package-private so that only DealsData, in the same package, hands in the URLs before
     * reading.
     */
    void setUrls(UrlConfig urls) {
        this.urls = urls;
    }

    /**
     * The picture is an image id resolved through the feed's photo URLs, or a full URL kept as is.
     */
    public ImageInfo getImageUrl() {
        // Builds a new ImageInfo on every call from the current urls and imageId; nothing is
        // cached.
        return ImageUrlBuilder.buildPhotoImage(urls, imageId);
    }

    public String getDiscount() {
        return discount;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public DealItem readFrom(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Without this skip, nextString would throw on a JSON null; instead the field keeps
            // its earlier value, which is null on a fresh item.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "image":
                    imageId = reader.nextString();
                    break;
                case "discount":
                    discount = reader.nextString();
                    break;
                case "title":
                    title = reader.nextString();
                    break;
                case "label":
                    label = reader.nextString();
                    break;
                case "url":
                    url = reader.nextString();
                    break;
                // Unknown keys are consumed whole, objects and arrays included, so new server
                // fields do not break parsing.
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return this;
    }
}
