/*
 * Reads the list section of a budget widget: a title, link and type fields, and a list of
 * GroupLink entries, each a highlight text with a link. It exposes the section as a NewsItem2 like
 * the header and grid items do, with the view type mapped from "tn" and fixed values for the image
 * and text extras. Unlike those classes, prepareTitle and finishTitle do nothing here, so the
 * title is returned exactly as read. GroupLink entries read only the "hl" and "dl" keys and skip
 * all others.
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

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

public class BudgetSection implements NewsItem2, JsonModel {

    /**
     * Null unless the JSON held an items array; keeps every element in array order.
     */
    private ArrayList<GroupLink> items;
    private String channelId;
    private String webUrl;
    private String uid;
    private String display;
    private CharSequence title;
    private boolean overridden;
    private String typeName;
    private String deepLink;

    @Override
    public BudgetSection readFrom(JsonReader reader) throws IOException, ParseException {
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            // Keys match with exact case. An unknown key, such as "hl", is skipped whole, nested
            // objects included.
            switch (name) {
                case "id":
                    uid = reader.nextString();
                    break;
                case "title":
                    title = reader.nextString();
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
                    // Only a string "true", in any letter case, sets the flag.
                    overridden = "true".equalsIgnoreCase(reader.nextString());
                    break;
                case "deeplink":
                    deepLink = reader.nextString();
                    break;
                case "items":
                    // A non-array items value is skipped and leaves items null, while an empty
                    // array gives an empty list.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        items = new ArrayList<>();
                        while (reader.hasNext()) {
                            GroupLink item = new GroupLink().readFrom(reader);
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
        return this;
    }

    /**
     * Empty, so the section title is never converted in either direction.
     */
    @Override
    public void prepareTitle() {

    }

    @Override
    public void finishTitle() {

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
        // Mapped from the raw "tn" text on each call, so a missing key passes null to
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

    /**
     * Always null, since the section reads no summary text.
     */
    @Override
    public CharSequence getSummaryText() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        // Returned exactly as read from "title", with no HTML processing.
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
        // Fixed to true, as for the other budget parts.
        return true;
    }

    public ArrayList<GroupLink> getItems() {
        return items;
    }

    /**
     * One link in the section list: a highlight text from "hl" and a link from "dl", each null
     * when its key is missing or null.
     */
    public static class GroupLink implements JsonModel {

        private String highlight;
        private String link;
        private int count = 1;

        @Override
        public GroupLink readFrom(JsonReader reader) throws IOException, ParseException {

            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();

                // A JSON null leaves the field null. Other values for "hl" and "dl" must be
                // strings or numbers, or nextString throws.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                // Keys match with exact case, and a repeated key overwrites the earlier value.
                if ("hl".equals(name)) {
                    highlight = reader.nextString();
                } else if ("dl".equals(name)) {
                    link = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }


            reader.endObject();
            return this;
        }

        public String getLink() {
            return link;
        }

        public String getHighlight() {
            return highlight;
        }
    }
}
