/*
 * A fixed news item made from just a title, an id and a link, with no parsed content. Most other
 * getters return null, false or a constant, while the SEO location is computed from the item
 * itself.
 */
package com.ixvevel.np.data.model.gallery;

import android.util.JsonReader;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.item.ItemUtils;
import com.ixvevel.np.data.model.news.NewsItem2;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public class PlaceholderItem implements NewsItem2 {
    private final String title;
    private final String uid;
    private final String link;

    public PlaceholderItem(String title, String uid, String link) {
        this.title = title;
        this.uid = uid;
        this.link = link;
    }

    /**
     * The title hooks do nothing because the title is final and is never converted.
     */
    @Override
    public void finishTitle() {

    }

    @Override
    public String getAdCode() {
        return null;
    }

    @Override
    public String getAdSection() {
        return null;
    }

    @Override
    public String getDateLine() {
        return null;
    }

    @Override
    public String getDeepLink() {
        return null;
    }

    @Override
    public FeatureInfo getFeatureInfo() {
        return null;
    }

    @Override
    public ImageInfo getImageObject() {
        return null;
    }

    @Override
    public String getImageId() {
        return null;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public String getSeoLocation() {
        // Computed on each call from this item by ItemUtils.buildSeoLocation rather than stored.
        return ItemUtils.buildSeoLocation(this);
    }

    @Override
    public CharSequence getSynopsis() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public int getType() {
        // Every placeholder reports type 0.
        return 0;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public String getWebUrl() {
        return null;
    }

    @Override
    public boolean isAdsToBeShown() {
        // Ads are reported as shown for every placeholder.
        return true;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public boolean isAdvertItem() {
        return false;
    }

    @Override
    public boolean isOverride() {
        return false;
    }

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException {
        // Returns null without reading anything, so the reader stays where it was; this item is
        // not built from JSON.
        return null;
    }

    @Override
    public void prepareTitle() {

    }
}
