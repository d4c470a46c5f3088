/*
 * Reads the header of a budget widget from a JSON object and exposes it through NewsItem2, so it
 * can be handled like other feed items. readFrom copies short-keyed string fields, turns the
 * "override" value into a boolean and then runs finishTitle on the title. Several NewsItem2
 * methods return fixed values here: null for image, layout, label, summary text, date line and
 * kicker, false for sponsored and hidden, and true for live. The view type comes from the "tn"
 * value through ItemTypeMapper.
 */
package com.ixvevel.np.data.model.feed.item;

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

public class BudgetFeedInfo implements NewsItem2, JsonModel {


    private String status;
    private String channelId;
    private String webUrl;
    private String uid;
    /**
     * Declared as CharSequence so it can hold whatever ContentUtils.fromHtmlText returns.
     */
    private CharSequence title;
    private String highlight;
    private String dept;
    private String summary;
    private boolean overridden;
    private String typeName;
    private String deepLink;
    private String display;
    /**
     * Kept as the raw string, so callers that need a number must parse it themselves.
     */
    private String refreshIntervalSeconds;
    private String reappearTime;

    @Override
    public BudgetFeedInfo readFrom(JsonReader reader) throws IOException, ParseException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            // Keys are matched with exact case. Every value read with nextString must be a JSON
            // string or number, or the reader throws.
            switch (name) {
                case "id":
                    uid = reader.nextString();
                    break;
                case "title":
                    title = reader.nextString();
                    break;
                case "hl":
                    highlight = reader.nextString();
                    break;
                case "dm":
                    display = reader.nextString();
                    break;
                case "dpt":
                    dept = reader.nextString();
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
                case "nst":
                    summary = reader.nextString();
                    break;
                case "status":
                    status = reader.nextString();
                    break;
                case "override":
                    // Only the string "true", in any letter case, sets the flag; "false", "1" or
                    // any other text leaves it false.
                    overridden = "true".equalsIgnoreCase(reader.nextString());
                    break;
                case "deeplink":
                    deepLink = reader.nextString();
                    break;
                case "rtt":
                    refreshIntervalSeconds = reader.nextString();
                    break;
                case "reAppearTimeInMin":
                    reappearTime = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        // Runs only after every key is read, because "title" may come at any position in the
        // object.
        finishTitle();
        reader.endObject();

        return this;
    }

    /**
     * Passes the title through ContentUtils.toHtmlString, the counterpart of finishTitle, which
     * readFrom applies once.
     */
    @Override
    public void prepareTitle() {
        title = ContentUtils.toHtmlString(title);
    }

    @Override
    public void finishTitle() {
        title = ContentUtils.fromHtmlText(title);
    }

    /**
     * The slug and the story id are both the web URL from "wu", and both are null if that key was
     * absent.
     */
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
        // Mapped on every call from the stored "tn" text, so a missing key passes null to
        // ItemTypeMapper.toViewType.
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

    public String getHighlight() {
        return highlight;
    }

    @Override
    public CharSequence getTitle() {
        return title;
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

    /**
     * Reports the "override" flag as breaking news.
     */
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

    @Override
    public boolean isLive() {
        return true;
    }

    public String getDept() {
        return dept;
    }

    public String getSummary() {
        return summary;
    }

    public String getTypeName() {
        return typeName;
    }

    /** Seconds between reloads of the budget widget ("rtt"), as text. */
    public String getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }

    /** Minutes the widget stays away after it is dismissed ("reAppearTimeInMin"), as text. */
    public String getReappearTime() {
        return reappearTime;
    }
}
