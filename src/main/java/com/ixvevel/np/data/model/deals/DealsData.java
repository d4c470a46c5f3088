/*
 * Parses the deals page object in one pass. Plain string keys fill the title, logo title and three
 * disclaimers, "categories" becomes DealItem objects and "logos" becomes DealLogo objects, each
 * read in place from the same reader. setUrls must run before readFrom, because every DealItem is
 * handed the URLs when it is created. Missing or null keys leave strings null and lists empty.
 */
package com.ixvevel.np.data.model.deals;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The deals page: its title, the deals by category, the stores' logos under their own title and
 * up to three disclaimer lines.
 */
public class DealsData implements JsonModel {

    private String title;
    private String logoTitle;
    private String disclaimer1;
    private String disclaimer2;
    private String disclaimer3;
    /**
     * Created empty and final, and readFrom only appends, so calling readFrom twice on one
     * instance adds the deals and logos a second time.
     */
    private final List<DealItem> categories = new ArrayList<>();
    private final List<DealLogo> logos = new ArrayList<>();
    private UrlConfig urls;

    /**
     * Set before reading, so the deals read afterwards resolve their image ids with these URLs.
     */
    public void setUrls(UrlConfig urls) {
        this.urls = urls;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoTitle() {
        return logoTitle;
    }

    public List<DealItem> getCategories() {
        return categories;
    }

    public List<DealLogo> getLogos() {
        return logos;
    }

    public String getDisclaimer1() {
        return disclaimer1;
    }

    public String getDisclaimer2() {
        return disclaimer2;
    }

    public String getDisclaimer3() {
        return disclaimer3;
    }

    @Override
    public DealsData readFrom(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null "categories" or "logos" value is skipped like any other, so the list stays
            // empty rather than failing on beginArray.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "title":
                    title = reader.nextString();
                    break;
                case "logoTitle":
                    logoTitle = reader.nextString();
                    break;
                case "disclaimer1":
                    disclaimer1 = reader.nextString();
                    break;
                case "disclaimer2":
                    disclaimer2 = reader.nextString();
                    break;
                case "disclaimer3":
                    disclaimer3 = reader.nextString();
                    break;
                case "categories":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        DealItem item = new DealItem();
                        // The item holds the reference current at this moment, possibly null; a
                        // later setUrls call does not reach items already read.
                        item.setUrls(urls);
                        categories.add(item.readFrom(reader));
                    }
                    reader.endArray();
                    break;
                case "logos":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Logos carry full URLs and need no UrlConfig.
                        logos.add(new DealLogo().readFrom(reader));
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return this;
    }
}
