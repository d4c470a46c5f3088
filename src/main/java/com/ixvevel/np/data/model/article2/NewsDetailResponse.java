/*
 * Reads a response envelope whose "it" member holds one news article, parsed by ArticleItem; every
 * other member and any null value are skipped. setConfig must be called before readFrom, because
 * the config is passed to the ArticleItem constructor during parsing. When no non-null "it" member
 * appears, readFrom throws EmptyDataSetException once the whole object is consumed.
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

public class NewsDetailResponse implements JsonModel {

    private UrlConfig config;
    private ArticleItem item;

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, EmptyDataSetException, JSONException {

        reader.beginObject();

        while (reader.hasNext()) {
            final String n = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                if ("it".equals(n)) {
                    // A repeated "it" key replaces the earlier item.
                    item = new ArticleItem(config).readFrom(reader);
                } else {
                    reader.skipValue();
                }
            }

        }

        reader.endObject();

        if (item == null) {
            throw new EmptyDataSetException("newsdetailitem is null");
        }

        return this;
    }

    public ArticleItem getItem() {
        return item;
    }

    public void setConfig(UrlConfig config) {
        this.config = config;
    }
}
