/*
 * Parses one store logo object, its "logo" image URL and the "url" it opens, from a JSON reader;
 * both getters return null when a key is missing, null or absent.
 */
package com.ixvevel.np.data.model.deals;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;

/**
 * A store's logo on the deals page and the page it opens.
 */
public class DealLogo implements JsonModel {

    private String logoUrl;
    private String url;

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public DealLogo readFrom(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A JSON null is consumed here because nextString would throw on it; the field stays
            // null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "logo":
                    logoUrl = reader.nextString();
                    break;
                case "url":
                    url = reader.nextString();
                    break;
                // Any other key is skipped whole, nested values included.
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return this;
    }
}
