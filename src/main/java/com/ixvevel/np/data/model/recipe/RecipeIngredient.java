/*
 * Holds the serving, recipe and ingredient texts of a recipe's ingredient section and reads them
 * from a JSON object, converting each from HTML as it is read. RecipeArticle places it among its
 * blocks and pulls its texts for search through getSearchTexts.
 */
package com.ixvevel.np.data.model.recipe;

import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.article3.BaseItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class RecipeIngredient extends BaseItem implements JsonModel {

    private CharSequence servingText;
    private CharSequence recipeText;
    private CharSequence ingredientText;

    public CharSequence getIngredientText() {
        return ingredientText;
    }

    public CharSequence getRecipeText() {
        return recipeText;
    }

    public CharSequence getServingText() {
        return servingText;
    }

    /**
     * Returns a new list in serving, recipe, ingredient order, passing each text through
     * ContentUtils.addIfNotEmpty.
     */
    ArrayList<CharSequence> getSearchTexts() {
        final ArrayList<CharSequence> items = new ArrayList<CharSequence>();
        ContentUtils.addIfNotEmpty(items, servingText);
        ContentUtils.addIfNotEmpty(items, recipeText);
        ContentUtils.addIfNotEmpty(items, ingredientText);
        return items;
    }

    /**
     * Left empty because readFrom already converts each text from HTML as it reads it.
     */
    @Override
    public void finishTitle() {

    }

    @Override
    public RecipeIngredient readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        reader.beginObject();
        while (reader.hasNext()) {
            String item = reader.nextName();
            // Null values are skipped, leaving that text null; unknown keys are skipped too.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            // A repeated key overwrites the earlier text.
            if ("servingText".equals(item)) {
                this.servingText = ContentUtils.fromHtmlText(reader.nextString());
            } else if ("recipeText".equals(item)) {
                this.recipeText = ContentUtils.fromHtmlText(reader.nextString());
            } else if ("ingredientText".equals(item)) {
                this.ingredientText = ContentUtils.fromHtmlText(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        finishTitle();
        reader.endObject();
        return this;
    }
}
