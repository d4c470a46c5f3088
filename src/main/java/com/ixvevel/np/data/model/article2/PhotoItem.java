/*
 * Parses one photo entry's domain, type, caption and id from a JSON object, then builds its image
 * descriptor from the id, the config and the scale given at construction. The image is derived
 * after every key is read, so key order does not matter. hasImage lets callers keep only photos
 * with a usable url, and fillCaption gives an empty caption a default such as the story title.
 */
package com.ixvevel.np.data.model.article2;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;

import app.article.parser.ImageUrlBuilder;

import java.io.IOException;
import java.text.ParseException;

public class PhotoItem extends BaseItem implements JsonModel {

    private final UrlConfig config;
    /**
     * Passed to ImageUrlBuilder.buildPhotoImage with the id; MovieDetailItem constructs photos
     * with 0.67.
     */
    private final float imageScale;
    private ImageInfo image;

    public PhotoItem(UrlConfig config, float scale) {
        this.config = config;
        this.imageScale = scale;
    }

    public ImageInfo getImage() {
        return image;
    }

    @Override
    public PhotoItem readFrom(JsonReader reader) throws IOException, ParseException {

        reader.beginObject();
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
                        // parseType maps "photo" to PHOTO and "video" to VIDEO; any other word
                        // gives 0.
                        type = ContentType.parseType(reader.nextString());
                        break;
                    case "cap":
                        caption = reader.nextString();
                        break;
                    case "id":
                        uid = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                }
            }
        }

        // Built even when "id" was absent or null, in which case uid is null and hasImage decides
        // whether the result is usable.
        image = ImageUrlBuilder.buildPhotoImage(config, uid, imageScale);

        reader.endObject();

        return this;
    }

    public boolean hasImage() {
        // True only when an image exists and its url is non-null and non-empty.
        return getImage() != null && !TextUtils.isEmpty(getImage().url);
    }

    /**
     * if caption not present then filling the caption with story title
     * @param str story title
     */
    public void fillCaption(String str) {
        // A non-empty caption is never overwritten, and str may itself be null, leaving the
        // caption null.
        if (TextUtils.isEmpty(this.caption)) {
            this.caption = str;
        }
    }
}
