/*
 * Reads a JSON object whose "items" array holds objects with an "id", turning each id into an
 * ImageInfo with the shared UrlConfig, one entry per array element in order. getItem gives
 * index-based access and returns null instead of failing when the list was never parsed or is too
 * short.
 */
package com.ixvevel.np.data.model.feed;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;

import app.article.parser.ImageUrlBuilder;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ItemListModel implements JsonModel {
    private List<ImageInfo> items;
    private final UrlConfig dataSource;

    public ItemListModel(UrlConfig dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Returns null when no "items" array was parsed or the index is at or past the list size.
     */
    public ImageInfo getItem(int index) {
        if (items != null) {
            if (items.size() > index) {
                return items.get(index);
            }
        }
        return null;
    }

    @Override
    public ItemListModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            // "items" is matched ignoring case; any other key, or an "items" value that is not an
            // array, is skipped and leaves the list null.
            if ("items".equalsIgnoreCase(name)) {
                if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                    items = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        // Only "id" is read from each entry; other keys and null values are
                        // skipped.
                        String k = null, id = null;
                        while (reader.hasNext()) {
                            k = reader.nextName();
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                continue;
                            }
                            if ("id".equals(k)) {
                                id = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                        }
                        // An entry without an id is still added, built from a null id, so list
                        // positions match the array positions.
                        ImageInfo info = ImageUrlBuilder.buildPhotoImage(dataSource, id);
                        items.add(info);
                        reader.endObject();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return this;
    }
}
