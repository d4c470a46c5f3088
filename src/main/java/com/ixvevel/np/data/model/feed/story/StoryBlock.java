/*
 * Turns one entry of a story's "items" array into a list of child items: an optional image
 * (StoryTitleBlock), an optional headline (StoryHeaderBlock) and the story text split up by
 * ItemParser. The constructor fixes the block's type, which is its position in the array or -1 for
 * the leading subtitle block, and the slot count handed to the parser. readFrom or setText then
 * builds the children. finishTitle converts the headline from HTML and passes the call on to each
 * child.
 */
package com.ixvevel.np.data.model.feed.story;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;
import app.article.parser.ItemParser;
import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.article3.ImageItem;
import com.ixvevel.np.data.model.article3.SectionTextItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StoryBlock extends BaseItem implements JsonModel {
    /**
     * The URL config supplied by StoryDetail, passed to ItemParser.parseItems for each story text.
     */
    private final UrlConfig source;
    /**
     * Holds the paragraphCount constructor argument, not the index; the index becomes the item
     * type instead.
     */
    private final int slot;

    private CharSequence headline;
    private List<BaseItem> children;

    StoryBlock(UrlConfig source, int index, int paragraphCount) {
        this.source = source;
        slot = paragraphCount;
        setType(index);
    }

    // With an image: image, headline, story; without: story, headline
    private void addContent(List<BaseItem> children, String id, String imageUrl, String story) {
        if (!TextUtils.isEmpty(imageUrl)) {
            addHeadlineAndImage(children, id, imageUrl, story);
        } else {
            addImageOnly(children, id, story);
        }
    }

    private void addImageOnly(List<BaseItem> children, String id, String story) {
        addStory(children, id, story);
        addHeadline(children);
    }

    private void addHeadlineAndImage(List<BaseItem> children, String id, String imageUrl, String story) {
        addTitle(children, imageUrl);
        addHeadline(children);
        addStory(children, id, story);
    }

    private void addTitle(List<BaseItem> children, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageItem item = new StoryTitleBlock();
            item.setImageUrl(imageUrl);
            children.add(item);
        }
    }

    private void addStory(List<BaseItem> children, String id, String story) {
        if (!TextUtils.isEmpty(story)) {
            List<BaseItem> items = ItemParser.parseItems(source, story, slot, id);
            children.addAll(items);
        }
    }

    private void addHeadline(List<BaseItem> children) {
        if (!TextUtils.isEmpty(headline)) {
            SectionTextItem item = new StoryHeaderBlock();
            item.setHtml(headline);
            children.add(item);
        }
    }


    private void buildChildren(String id, String imageUrl, String story) {
        ArrayList<BaseItem> list = new ArrayList<>();
        addContent(list, id, imageUrl, story);
        // Children are numbered starting from the block's type, so a block created with index 2
        // passes 2 to numberItemsAt.
        children = ItemParser.numberItemsAt(list, getType());
    }

    public List<BaseItem> getChildren() {
        return children;
    }

    @Override
    public void finishTitle() {
        // The StoryHeaderBlock already received the raw headline in buildChildren; only this field
        // is converted here, and each child converts its own text.
        headline = ContentUtils.fromHtmlText(headline);

        if (children != null) {
            for (BaseItem baseItem : children) {
                baseItem.finishTitle();
            }
        }
    }

    boolean hasChildren() {
        return children != null && children.size() > 0;
    }

    @Override
    public StoryBlock readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        reader.beginObject();
        // id and story default to empty strings, so a missing "Story" adds no story items; imageId
        // stays null when "imageid" is absent.
        String imageId = null, id = "", story = "", size = null;
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case "hl":
                    headline = reader.nextString();
                    break;
                case "id":
                    id = reader.nextString();
                    break;
                case "imgsize":
                    size = reader.nextString();
                    break;
                case "Story":
                    story = reader.nextString();
                    break;
                case "imageid":
                    imageId = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        // Children are built only after the whole object has been read, so "hl" is applied even
        // when it comes after "Story" or "imageid".
        buildChildren(id, ImageUrlBuilder.appendImageSize(imageId, size), story);
        return this;
    }

    /**
     * On StoryDetail's subtitle path no image is passed and the headline has not been set, so the
     * children are only the parsed story items.
     */
    void setText(String id, String text) {
        buildChildren(id, null, text);
    }
}
