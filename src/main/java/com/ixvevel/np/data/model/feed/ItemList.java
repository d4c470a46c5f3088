/*
 * Holds a list of video stories parsed from a JSON object, plus state the caller sets by hand:
 * channel info, a status code, a loaded flag and an auto-play flag. readFrom fills only the story
 * list. It builds each entry with the UrlConfig given at construction and drops entries without
 * media. The other fields change only through their setters.
 */
package com.ixvevel.np.data.model.feed;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.livetv.ChannelInfo;
import com.ixvevel.np.data.model.video.VideoStoryItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ItemList implements JsonModel {

    private boolean autoPlay;

    private ChannelInfo info;
    /**
     * Integer.MIN_VALUE marks a status that no setStatus call has supplied yet.
     */
    private int status = Integer.MIN_VALUE;
    private List<VideoStoryItem> items;
    private boolean loaded;
    /**
     * Handed to every VideoStoryItem that readFrom builds.
     */
    private UrlConfig context;

    public ItemList(UrlConfig context) {
        this.context = context;
    }

    @Override
    public ItemList readFrom(JsonReader reader) throws IOException, ParseException, JSONException {

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }


            // The key match ignores case, so "Items" also counts. A value that is not an array is
            // skipped and leaves the list unchanged, and if the key repeats, the last array wins.
            if ("items".equalsIgnoreCase(name) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                List<VideoStoryItem> temp = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    VideoStoryItem item = new VideoStoryItem(context).readFrom(reader);
                    // Entries whose hasMedia is false are dropped, so the list can be shorter than
                    // the JSON array, or empty.
                    if (item != null && item.hasMedia()) {
                        temp.add(item);
                    }
                }
                reader.endArray();
                setItems(temp);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        return this;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public ChannelInfo getInfo() {
        return info;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Null until readFrom meets an items array or setItems is called.
     */
    public List<VideoStoryItem> getItems() {
        return items;
    }

    public void setInfo(ChannelInfo info) {
        this.info = info;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setItems(List<VideoStoryItem> items) {
        this.items = items;
    }

    /**
     * True for a widget whose videos came from a CTN content group (FeedResponse groups them and
     * hands each video its CmItem); such a list opens in the recommendation video screen.
     */
    public boolean isCtnVideo() {
        return items != null && !items.isEmpty() && items.get(0) != null && items.get(0).getCmItem() != null;
    }
}
