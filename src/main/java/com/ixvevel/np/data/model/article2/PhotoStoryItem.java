/*
 * Parses one gallery entry from JSON: headline, ids, caption, size and URLs. It then derives the
 * entry's image URL and converts the caption from HTML. The URL starts from the "imageid" and
 * "imgsize" values combined by ImageUrlBuilder. ContentUtils.firstNonEmpty then chooses between
 * that result and the "id" value, and the choice is resolved against the UrlConfig given to the
 * constructor.
 */
package com.ixvevel.np.data.model.article2;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.article3.BaseItem;

import java.io.IOException;
import java.text.ParseException;

import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;

public class PhotoStoryItem extends BaseItem implements JsonModel {
    private String headline;

    private CharSequence caption;

    private String imageId;

    private String imageUrl;

    private String imageDimensions;

    private String webUrl;
    private String domainLink;
    private final UrlConfig context;


    public PhotoStoryItem(UrlConfig context) {
        this.context = context;
    }

    /**
     * Called at the end of readFrom, so the caption is already converted when getCaption is first
     * used.
     */
    @Override
    public void finishTitle() {
        caption = ContentUtils.fromHtmlText(caption);
    }

    public String getHeadline() {
        return headline;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public CharSequence getCaption() {
        return caption;
    }

    @Override
    public PhotoStoryItem readFrom(final JsonReader reader) throws IOException, ParseException {
        reader.beginObject();
        String key;
        // s1 holds "imgsize" and s2 holds "imageid"; they are combined only after the loop, so
        // their order in the JSON does not matter.
        String s1 = null;
        String s2 = null;
        while (reader.hasNext()) {
            key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case "hl":
                    headline=reader.nextString();
                    break;
                case "id":
                    imageId = reader.nextString();
                    break;
                case "wu":
                    webUrl = reader.nextString();
                    break;
                case "cap":
                    caption = reader.nextString();
                    break;
                case "imgsize":
                    s1 = reader.nextString();
                    break;
                case "imageid":
                    s2 = reader.nextString();
                    break;
                case "dl":
                    domainLink = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        // The combined id-and-size value is also kept in imageDimensions before being used for the
        // URL.
        String s = (imageDimensions = ImageUrlBuilder.appendImageSize(s2, s1));
        // Lets the entry still get an image URL from its "id" when the "imageid"/"imgsize"
        // combination produced nothing usable.
        s = ContentUtils.firstNonEmpty(s, imageId);
        imageUrl = ImageUrlBuilder.resolvePhotoPath(context, s);
        finishTitle();

        return this;
    }

}
