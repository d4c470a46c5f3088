// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. An item of the sponsored feed.
package com.ixvevel.colombia.android.service;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CmItem {
    private final String title, description, brand, ctaText, imageUrl, clickUrl;
    private final List<String> dataTags = new ArrayList<>();

    public CmItem(JSONObject o) {
        title = o.optString("title", null);
        description = o.optString("description", null);
        brand = o.optString("brand", null);
        ctaText = o.optString("cta", null);
        imageUrl = o.optString("image", null);
        clickUrl = o.optString("url", null);
        org.json.JSONArray tags = o.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) dataTags.add(tags.optString(i));
    }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getBrand() { return brand; }

    public String getCtaText() { return ctaText; }

    public String getImageUrl() { return imageUrl; }

    public String getClickUrl() { return clickUrl; }

    public List<String> getDataTags() { return dataTags; }
}
