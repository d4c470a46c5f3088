/*
 * Unwraps a response object whose "it" key holds the photo story. It parses the story with the
 * UrlConfig set through setContext, and throws EmptyDataSetException when no non-null "it" value
 * was found. setContext must be called before readFrom, or the story and its items receive a null
 * configuration.
 */
package com.ixvevel.np.data.model.article2;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public class PhotoStoryContainer implements JsonModel {
    private PhotoStory photoStory;
    private UrlConfig context;

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, EmptyDataSetException, JSONException {

        String key;
        reader.beginObject();
        while (reader.hasNext()) {

            key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            // Every key other than "it" is skipped; a repeated "it" replaces the earlier story.
            if ("it".equals(key)) {
                photoStory = new PhotoStory(context).readFrom(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The check runs after endObject, so the whole object is consumed even when the exception
        // is thrown.
        if (photoStory == null) {
            throw new EmptyDataSetException("photostorydetail is null");
        }
        return this;
    }

    public PhotoStory getPhotoStory() {
        return photoStory;
    }


    public void setContext(UrlConfig context) {
        this.context = context;
    }
}
