/*
 * Turns one recipe step object into a list of child blocks: a title text block followed by the
 * items ItemParser.parseItems builds from the step's story text. RecipeArticle keeps the step as a
 * single block and unfolds these children through getBlocks when flattening. imageSource is needed
 * only during readFrom and is cleared afterwards.
 */
package com.ixvevel.np.data.model.recipe;

import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;
import app.article.parser.ItemParser;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.article3.SectionTextItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecipeStep extends BaseItem implements JsonModel {
    /**
     * Final list reused across reads; readFrom clears it first, so each read replaces the previous
     * children.
     */
    private final List<BaseItem> stepBlocks = new ArrayList<>();
    private UrlConfig imageSource;

    RecipeStep(UrlConfig imageSource) {
        this.imageSource = imageSource;
    }

    /**
     * storyText is "" and paragraphCount is 0 when their keys are absent or null; only a non-empty
     * result is added.
     */
    private void addParagraphs(String storyText, int paragraphCount) {
        final List<BaseItem> blocks = ItemParser.parseItems(imageSource, storyText, paragraphCount, null);
        if (blocks.size() > 0) {
            stepBlocks.addAll(blocks);
        }
    }

    /**
     * Runs even when no stepTitle was read, so the first child is always a text block.
     */
    private void addStepTitle(CharSequence stepTitle) {
        final SectionTextItem item = new SectionTextItem();
        item.setHtml(ContentUtils.fromHtmlText(stepTitle));
        stepBlocks.add(item);
    }

    private void clearSource() {
        imageSource = null;
    }

    /**
     * Forwarded to every child, which is how RecipeArticle.finishTitle reaches them.
     */
    @Override
    public void finishTitle() {
        for (BaseItem item : stepBlocks) {
            item.finishTitle();
        }
    }

    boolean hasBlocks() {
        return stepBlocks.size() > 0;
    }

    /**
     * Returns the internal list itself rather than a copy; RecipeArticle.getFlatBlocks adds its
     * contents into its own list.
     */
    List<BaseItem> getBlocks() {
        return stepBlocks;
    }

    @Override
    public RecipeStep readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        stepBlocks.clear();
        int paragraphCount = 0;
        CharSequence stepTitle = null;
        String storyText = "";
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "stepTitle":
                    stepTitle = ContentUtils.fromHtmlText(reader.nextString());
                    break;
                case "Story":
                    storyText = reader.nextString();
                    break;
                case "paragraphCount":
                    paragraphCount = ContentUtils.parseInt(reader.nextString());
                    break;
                default:
                    reader.skipValue();
            }
        }

        // Title first, then paragraphs; this sets the order of the step's children in the
        // flattened article.
        addStepTitle(stepTitle);
        addParagraphs(storyText, paragraphCount);

        // Cleared only after addParagraphs has used it; a later readFrom on the same step would
        // pass null to parseItems.
        clearSource();
        reader.endObject();
        return this;
    }
}
