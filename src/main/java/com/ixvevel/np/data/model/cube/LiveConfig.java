/*
 * Parses the live-cube configuration object from a streaming JSON reader and turns the raw values
 * into ready-to-use settings. readFrom walks the object key by key, hands each element of "items"
 * to CardItem.readFrom, and keeps only entries that produced a card. After the object is consumed
 * it builds the position-numbered item list and applies defaults for the refresh interval and
 * cache timeout. It also forces showLive off when no items survived and lowercases the
 * disabled-pages string. The getters only expose the values that readFrom has stored.
 */
package com.ixvevel.np.data.model.cube;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.cube.card.CardItem;
import com.ixvevel.np.data.model.cube.card.CubeItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class LiveConfig implements JsonModel {

    private int refreshInterval;
    /**
     * Stored in seconds: readFrom multiplies the "reAppearTimeInMin" value by 60, so 3 becomes
     * 180.
     */
    private int reAppearTime;
    private int autoCloseTime;
    private int cacheTimeout;
    private boolean showLive;

    private String cubeDisabledPages;

    private int dailyFCap;

    private int sessionGap;

    private ArrayList<CubeItem> items;

    /**
     * Unwraps each CardItem into its CubeItem and numbers the kept items 0, 1, 2, … with no gaps,
     * because pos only advances when an item is added. A null or empty input gives an empty list
     * rather than null, which readFrom relies on when it calls items.size().
     */
    private ArrayList<CubeItem> buildCards(ArrayList<CardItem> cards) {
        ArrayList<CubeItem> list = new ArrayList<>();
        if (cards != null && cards.size() > 0) {
            int pos = 0;
            for (CardItem card : cards) {
                CubeItem item = card.getCard();
                if (item != null) {
                    item.setPosition(pos);
                    list.add(item);
                    pos++;
                }
            }
        }
        return list;
    }

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {

        // These locals shadow the fields so the final rules for showLive and cubeDisabledPages run
        // only after the whole object is read, whatever order the keys arrive in.
        boolean showLive = false;
        ArrayList<CardItem> cards = null;
        String cubeDisabledPages = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            // A JSON null is skipped, so its field keeps whatever value it already had (0, false
            // or null on a fresh instance).
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (key) {
                    case "rtt":
                        refreshInterval = ContentUtils.parseInt(reader.nextString());
                        break;
                    case "reAppearTimeInMin":
                        reAppearTime = ContentUtils.parseInt(reader.nextString()) * 60; //in sec
                        break;
                    case "autoCloseTime":
                        autoCloseTime = ContentUtils.parseInt(reader.nextString());
                        break;
                    case "rft":
                        this.cacheTimeout = ContentUtils.parseInt(reader.nextString());
                        break;
                    case "items":
                        reader.beginArray();
                        cards = new ArrayList<>();
                        while (reader.hasNext()) {
                            CardItem c = new CardItem().readFrom(reader);
                            // Entries whose card could not be built are dropped here, so
                            // buildCards never sees a null card from this path.
                            if (c.getCard() != null)
                                cards.add(c);
                        }
                        reader.endArray();
                        break;
                    case "dailyFCap":
                        dailyFCap = ContentUtils.parseInt(reader.nextString());
                        break;
                    case "cubeDisabledPages":
                        cubeDisabledPages = reader.nextString();
                        break;
                    case "sessionGap":
                        sessionGap = ContentUtils.parseInt(reader.nextString());
                        break;
                    case "showLive":
                        showLive = "true".equalsIgnoreCase(reader.nextString());
                        break;
                    default:
                        reader.skipValue();
                }
            }
        }
        reader.endObject();
        // buildCards is called even when "items" was missing, so items becomes an empty list and
        // is never null after a successful read.
        items = buildCards(cards);
        // A missing, zero or negative "rtt" falls back to 5; for example, "0" gives 5 and "12"
        // stays 12.
        this.refreshInterval = refreshInterval > 0 ? refreshInterval : 5;
        // showLive is true only when the flag was "true" (in any case) and at least one card
        // survived filtering.
        this.showLive = showLive && (items.size() > 0);

        // A cacheTimeout of 0 or less becomes 300, for example a missing "rft".
        this.cacheTimeout = this.cacheTimeout <= 0 ? 300 : this.cacheTimeout;

        // An empty or missing value leaves the field untouched, so it stays null on a fresh
        // instance.
        if (!TextUtils.isEmpty(cubeDisabledPages)) {
            this.cubeDisabledPages = cubeDisabledPages.toLowerCase();
        }

        return this;
    }

    public int getAutoCloseTime() {
        return autoCloseTime;
    }

    public String getCubeDisabledPages() {
        return cubeDisabledPages;
    }

    public ArrayList<CubeItem> getItems() {
        return items;
    }

    public int getDailyFCap() {
        return dailyFCap;
    }

    public int getReAppearTime() {
        return reAppearTime;
    }

    public int getCacheTimeout() {
        return cacheTimeout;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public int getSessionGap() {
        return sessionGap;
    }

    public boolean isShowLive() {
        return showLive;
    }
}
