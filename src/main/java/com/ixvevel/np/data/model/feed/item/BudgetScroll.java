/*
 * Reads the scroll strip of a budget widget: a headline built from left, centre and right parts,
 * an optional English headline, link fields and a list of ScrollImage entries. Once all keys are
 * read, readFrom joins the three parts into text. getHeadline falls back to that text when no
 * English headline is present. getTitle returns null, so the headline is reachable only through
 * getHeadline or getText. Each ScrollImage holds an image URL built from an id and a size, plus a
 * direction and a highlight.
 */
package com.ixvevel.np.data.model.feed.item;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.feed.ItemTypeMapper;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.item.ItemUtils;
import com.ixvevel.np.data.model.item.NewsItem2;

import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

public class BudgetScroll implements NewsItem2, JsonModel {


    private String channelId;
    private String webUrl;
    private String uid;
    private String display;
    private CharSequence leftHighlight;
    private CharSequence rightHighlight;
    private CharSequence centreText;
    private boolean overridden;
    private String typeName;
    private String deepLink;
    /**
     * Null unless an items array was read.
     */
    private ArrayList<ScrollImage> items;
    /**
     * Set only at the end of readFrom: null before it runs, and at least the empty string after.
     */
    private String text;
    /**
     * Kept as a String; when non-empty it takes the place of text in getHeadline.
     */
    private String englishHighlight;

    @Override
    public BudgetScroll readFrom(JsonReader reader) throws IOException, ParseException {
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "id":
                    uid = reader.nextString();
                    break;
                case "lefthl":
                    leftHighlight = reader.nextString();
                    break;
                case "centreText":
                    centreText = reader.nextString();
                    break;
                case "englishhl":
                    englishHighlight = reader.nextString();
                    break;
                case "righthl":
                    rightHighlight = reader.nextString();
                    break;
                case "dm":
                    display = reader.nextString();
                    break;
                case "tn":
                    typeName = reader.nextString();
                    break;
                case "wu":
                    webUrl = reader.nextString();
                    break;
                case "channel_id":
                    channelId = reader.nextString();
                    break;
                case "override":
                    overridden = "true".equalsIgnoreCase(reader.nextString());
                    break;
                case "deeplink":
                    deepLink = reader.nextString();
                    break;
                case "items":
                    // An "items" value that is not an array is skipped and leaves the list null.
                    // Each array element is kept, with no filtering.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        items = new ArrayList<>();
                        while (reader.hasNext()) {
                            ScrollImage item = new ScrollImage().readFrom(reader);
                            items.add(item);
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }

        }

        reader.endObject();

        // Join left, centre and right parts into the display text
        CharSequence s = "";

        // Every part except the left one adds a space before itself. Left "A", centre "B" and
        // right "C" give "A B C". With the left part empty, centre "B" and right "C" give " B C",
        // and with all three empty the text is "". The parts are used as read, because readFrom
        // never calls finishTitle here.
        if (!TextUtils.isEmpty(leftHighlight)) {
            s = leftHighlight;
        }
        if (!TextUtils.isEmpty(centreText)) {
            s += " " + centreText;
        }
        if (!TextUtils.isEmpty(rightHighlight)) {
            s += " " + rightHighlight;
        }
        // toString is needed because text is a String, while s may still be the left part's
        // CharSequence.
        text = s.toString();
        return this;
    }

    @Override
    public void prepareTitle() {
        leftHighlight = ContentUtils.toHtmlString(leftHighlight);
        rightHighlight = ContentUtils.toHtmlString(rightHighlight);
        centreText = ContentUtils.toHtmlString(centreText);
    }

    /**
     * Like prepareTitle, this changes only the three parts and leaves text and englishHighlight as
     * they are; readFrom does not call it.
     */
    @Override
    public void finishTitle() {
        leftHighlight = ContentUtils.fromHtmlText(leftHighlight);
        rightHighlight = ContentUtils.fromHtmlText(rightHighlight);
        centreText = ContentUtils.fromHtmlText(centreText);
    }

    @Override
    public String getSlug() {
        return webUrl;
    }

    @Override
    public ImageInfo getRequest() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getSourceLabel() {
        return null;
    }

    @Override
    public int getType() {
        return ItemTypeMapper.toViewType(typeName);
    }

    @Override
    public FeatureInfo getLayout() {
        return null;
    }

    @Override
    public boolean isSponsored() {
        return false;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public String getSummaryText() {
        return null;
    }

    /**
     * Always null for the scroll strip; the headline comes from getHeadline instead.
     */
    @Override
    public String getTitle() {
        return null;
    }

    public ArrayList<ScrollImage> getItems() {
        return items;
    }

    @Override
    public String getDateLine() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return ItemUtils.resolveItem(this);
    }

    @Override
    public String getDeepLink() {
        return deepLink;
    }

    @Override
    public boolean isBreaking() {
        return overridden;
    }

    @Override
    public String getStoryId() {
        return webUrl;
    }

    @Override
    public String getKicker() {
        return null;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    public boolean hasItems() {
        // False both when no items array was read and when the array was empty.
        return items != null && items.size() > 0;
    }

    public String getHeadline() {
        // For example, englishhl "Markets" gives "Markets", while an absent or empty englishhl
        // gives the joined text, such as "A B C".
        return !TextUtils.isEmpty(englishHighlight) ? englishHighlight : text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    /**
     * One image in the scroll strip. Its URL is put together from separate id and size keys after
     * the whole object is read.
     */
    public static class ScrollImage implements JsonModel {

        private String percentage;
        private String imageUrl;
        private String direction;
        private String highlight;

        @Override
        public ScrollImage readFrom(JsonReader reader) throws IOException, ParseException {

            reader.beginObject();

            // These are locals rather than fields because they only feed imageUrl, and their keys
            // may arrive in any order.
            String imgSize = null;
            String imageId = null;

            while (reader.hasNext()) {
                String name = reader.nextName();

                // Empty key names and JSON null values are skipped.
                if (TextUtils.isEmpty(name) || reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                switch (name) {
                    case "imgsize":
                        imgSize = reader.nextString();
                        break;
                    case "imageid":
                    // Both spellings of the key are accepted, and if both appear, the later one
                    // wins.
                    case "imageId":
                        imageId = reader.nextString();
                        break;
                    case "direction":
                        direction = reader.nextString();
                        break;
                    case "hl":
                        highlight = reader.nextString();
                        break;
                    case "percentage":
                        percentage = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }

            reader.endObject();

            // Built once after endObject, so imgsize and imageid are both known whatever their
            // order. If either key is missing, null is passed to ImageUrlBuilder.appendImageSize.
            imageUrl = ImageUrlBuilder.appendImageSize(imageId, imgSize);
            finishTitle();

            return this;
        }

        /**
         * Has no text to process; highlight is kept as read.
         */
        @Override
        public void finishTitle() {
            //Nothing to do here
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDirection() {
            return direction;
        }

        public String getHighlight() {
            return highlight;
        }
    }
}
