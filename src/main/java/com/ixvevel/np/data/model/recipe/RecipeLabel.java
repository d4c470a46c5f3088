/*
 * Reads one recipe info label from a JSON object: its text, its value and two image ids, which are
 * turned into photo paths with the UrlConfig given at construction. RecipeArticle builds one label
 * per entry of its info array.
 */
package com.ixvevel.np.data.model.recipe;

import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ImageUrlBuilder;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public class RecipeLabel implements JsonModel {
    /**
     * Needed only while parsing. readFrom sets it to null at the end, so a second readFrom on the
     * same label resolves image ids against null.
     */
    private UrlConfig imageSource;
    private String defaultImageId;
    private String darkImageId;
    private String text;
    private String value;

    RecipeLabel(UrlConfig imageSource) {
        this.imageSource = imageSource;
    }

    public String getDarkImageId() {
        return darkImageId;
    }

    public String getDefaultImageId() {
        return defaultImageId;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    /**
     * Does nothing, though readFrom still calls it.
     */
    @Override
    public void finishTitle() {
    }

    @Override
    public RecipeLabel readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        reader.beginObject();
        while (reader.hasNext()) {
            String item = reader.nextName();
            // Null values and unknown keys are skipped, leaving the matching field null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (item) {
                case "defaultImageId":
                    // The id is resolved as soon as it is read, so imageSource must already be
                    // set; the constructor supplies it.
                    this.defaultImageId = ImageUrlBuilder.resolvePhotoPath(imageSource, reader.nextString());
                    break;
                case "darkImageId":
                    this.darkImageId = ImageUrlBuilder.resolvePhotoPath(imageSource, reader.nextString());
                    break;
                case "text":
                    this.text = reader.nextString();
                    break;
                case "value":
                    this.value = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        this.imageSource = null;
        finishTitle();
        reader.endObject();
        return this;
    }

}
