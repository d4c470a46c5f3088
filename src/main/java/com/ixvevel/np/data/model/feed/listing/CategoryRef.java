/*
 * Reads a small JSON object into an id string and an integer code, skipping null values and any
 * other key, and exposes both through getters.
 */
package com.ixvevel.np.data.model.feed.listing;

import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;
import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;

public class CategoryRef implements JsonModel {
    /**
     * Stays 0 when "cc" is absent or null.
     */
    private int code = 0;
    private String id;

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException {
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }

            if ("id".equals(key)) {
                id = reader.nextString();
            } else if ("cc".equals(key)) {
                // The current code is passed to ContentUtils.parseIntOr as its default argument,
                // so the value given for unreadable text depends on what was stored before.
                code = ContentUtils.parseIntOr(reader.nextString(), code);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getId() {
        return id;
    }
}
