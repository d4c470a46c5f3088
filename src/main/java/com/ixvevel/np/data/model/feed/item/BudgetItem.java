/*
 * Reads one grid entry of a budget widget from a JSON object and presents it as a NewsItem2. The
 * headline comes from "hl" and goes through finishTitle after the object is closed. An optional
 * English headline from "englishhl" is kept as read. getTitle2 chooses between the two for
 * display. As in the header, most image and text extras of NewsItem2 return null, and the view
 * type is mapped from "tn".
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

import java.io.IOException;
import java.text.ParseException;

public class BudgetItem implements NewsItem2, JsonModel {

    private CharSequence title;
    /**
     * Optional; when non-empty it takes the place of the headline in getTitle2.
     */
    private CharSequence englishTitle;
    private String channelId;
    private String webUrl;
    private String uid;
    private String display;
    private boolean overridden;
    private String typeName;
    private String deepLink;

    @Override
    public BudgetItem readFrom(JsonReader reader) throws IOException, ParseException {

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
                case "hl":
                    // This item's title comes from "hl"; a "title" key falls to the default branch
                    // and is skipped.
                    title = reader.nextString();
                    break;
                case "englishhl":
                    englishTitle = reader.nextString();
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
                    // Only a string "true", in any letter case, sets the flag; any other string or
                    // number leaves it false.
                    overridden = "true".equalsIgnoreCase(reader.nextString());
                    break;
                case "deeplink":
                    deepLink = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }

        }
        reader.endObject();
        // Called after endObject, which is harmless because it changes only the title field and
        // never reads from the reader.
        finishTitle();

        return this;
    }

    @Override
    public void prepareTitle() {
        title = ContentUtils.toHtmlString(title);
    }

    @Override
    public void finishTitle() {
        title = ContentUtils.fromHtmlText(title);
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

    @Override
    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getTitle2() {
        // Prefers the English headline. For example, englishhl "Tax slabs" with hl "X" gives "Tax
        // slabs", while an absent or empty englishhl gives the processed title from "hl".
        return !TextUtils.isEmpty(englishTitle) ? englishTitle : title;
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
        // The story id and the slug both return the web URL from "wu".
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

    @Override
    public boolean isLive() {
        // Fixed to true for every budget grid item.
        return true;
    }
}
