/*
 * Immutable list row built from three strings given to the constructor. getType is fixed at 0,
 * there is no date line or deep link, and readFrom does no parsing at all.
 */
package com.ixvevel.np.data.model.gallery;

import android.util.JsonReader;

import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.news.NewsItem2;

/**
 * The one story a linked slide show opens on: its title, id and web url. It is built in memory and
 * read from no feed.
 */
public class GalleryInfo implements NewsItem2 {
    private final String title;
    private final String id;
    private final String webUrl;

    public GalleryInfo(String title, String id, String webUrl) {
        this.title = title;
        this.id = id;
        this.webUrl = webUrl;
    }

    @Override
    public String getUID() {
        return id;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public String getDateLine() {
        // No date line and no deep link are ever returned, so callers must handle null for both.
        return null;
    }

    @Override
    public String getDeepLink() {
        return null;
    }

    @Override
    public String getWebUrl() {
        return webUrl;
    }

    @Override
    public JsonModel readFrom(JsonReader reader) {
        return this;
    }
}
