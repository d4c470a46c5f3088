/*
 * Parses one entry of the cube "items" array and turns it into a single concrete CubeItem.
 * readFrom reads the card type, the ad fields and at most one nested election, news or cricket
 * object. After the object ends, createCard chooses the result. A non-empty ad URL yields an
 * AdCard built from this entry's own fields; otherwise the first nested object that parsed is
 * used, tagged with the card type. The small image and small ad URLs are copied onto whichever
 * card was chosen, and getCard exposes it, or null when nothing was produced.
 */
package com.ixvevel.np.data.model.cube.card;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.cube.AdCard;
import com.ixvevel.np.data.model.cube.CubeNewsItem;
import com.ixvevel.np.data.model.cube.Election;
import com.ixvevel.np.data.model.cube.LiveScore;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public class CardItem extends CubeItem {

    private String title;
    private String imageUrl;
    private String adUrl;
    private String dl;
    /**
     * Null when the entry had no ad URL and no nested object parsed; LiveConfig drops such
     * entries.
     */
    private CubeItem card;


    // An ad url makes this an ad card; otherwise the first parsed item is used.
    private CubeItem createCard(CardType cardType, CubeItem... items) {
        if (!TextUtils.isEmpty(adUrl)) {
            AdCard c = new AdCard();
            c.setCategory(cardType);
            c.setTitle(title);
            c.setImageUrl(imageUrl);
            c.setAdUrl(adUrl);
            c.setDeeplink(dl);
            return c;
        }
        // The candidates come in the order readFrom passes them: election, live score, then news.
        // The first non-null one wins, and null is returned when all are absent. In the ad branch
        // above, any parsed nested objects are discarded.
        if (items != null && items.length > 0) {
            for (CubeItem item : items) {
                if (item != null) {
                    item.setCategory(cardType);
                    return item;
                }
            }
        }

        return null;

    }

    @Override
    public CardType getCategory() {
        return super.getCategory();
    }

    public CubeItem getCard() {
        return card;
    }

    @Override
    public CardItem readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        // With no "tn" key the type stays AD, and that type is then applied to whichever card
        // createCard returns.
        CardType type = CardType.AD;

        String smallImageUrl = "";
        String smallAdUrl = "";

        Election election = null;
        LiveScore liveScore = null;
        CubeNewsItem newsItem = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (key) {
                    case "tn":
                        type = CubeItem.fromKey(reader.nextString());
                        break;
                    case "title":
                        title = reader.nextString();
                        break;
                    case "imageUrl":
                        imageUrl = reader.nextString();
                        break;
                    case "adUrl":
                        adUrl = reader.nextString();
                        break;
                    case "smallImageUrl":
                        smallImageUrl=reader.nextString();
                        break;
                    case "smallAdUrl":
                        smallAdUrl=reader.nextString();
                        break;
                    case "dl":
                        dl = reader.nextString();
                        break;
                    case "election":
                        election = new Election().readFrom(reader);
                        break;
                    case "news":
                        newsItem = new CubeNewsItem().readFrom(reader);
                        break;
                    case "cricket":
                        liveScore = new LiveScore().readFrom(reader);
                        break;
                    default:
                        reader.skipValue();
                }
            }
        }
        reader.endObject();
        // createCard reads the title, imageUrl, adUrl and dl fields set during the loop, so it
        // must run after the whole object is consumed.
        CubeItem card = createCard(type, election, liveScore, newsItem);
        if(card!=null) {
            // Absent small URLs are set as "" rather than null, since the locals start empty.
            card.setSmallImageUrl(smallImageUrl);
            card.setSmallAdUrl(smallAdUrl);
        }
        this.card=card;
        return this;
    }
}
