/*
 * Parses a poll listing: a single item question plus three lists of questions from the Activepoll,
 * Inactivepolllist and polllist arrays. readFrom clears the lists first, then hands each array's
 * contents to readPolls, which reads PollQuestion objects until the array ends. Errors inside
 * readPolls are logged and end that list without being thrown, while errors elsewhere in readFrom
 * reach the caller.
 */
package com.ixvevel.np.data.model.poll;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.nplogger.AppLogger;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class PollResponse implements JsonModel {

    private final ArrayList<PollQuestion> activePolls = new ArrayList<>();
    private final ArrayList<PollQuestion> inactivePolls = new ArrayList<>();
    private final ArrayList<PollQuestion> pollList = new ArrayList<>();
    /**
     * Not cleared by readFrom, so it keeps its earlier value when a later response has no item
     * key.
     */
    private PollQuestion item;

    /**
     * Expects the reader to be positioned inside an array, which the caller opens and closes;
     * questions read before a failure stay in the list.
     */
    private void readPolls(ArrayList<PollQuestion> list, JsonReader reader) {
        try {
            while (reader.hasNext()) {
                list.add(new PollQuestion().readFrom(reader));
            }
        } catch (IOException | JSONException | ParseException e) {
            AppLogger.printException(e);
        }
    }

    public ArrayList<PollQuestion> getActivePolls() {
        return activePolls;
    }

    public PollQuestion getItem() {
        return item;
    }

    public ArrayList<PollQuestion> getInactivePolls() {
        return inactivePolls;
    }

    public ArrayList<PollQuestion> getPollList() {
        return pollList;
    }

    @Override
    public PollResponse readFrom(JsonReader reader) throws IOException, ParseException, JSONException {
        // The lists are final and reused, so clearing them keeps one response's polls from mixing
        // with an earlier read.
        activePolls.clear();
        inactivePolls.clear();
        pollList.clear();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "item":
                    this.item = new PollQuestion().readFrom(reader);
                    break;
                case "Activepoll":
                    // A non-array value under a list key is skipped, leaving that list empty after
                    // the clear above.
                    if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                        reader.skipValue();
                        break;
                    }
                    reader.beginArray();
                    readPolls(activePolls, reader);
                    reader.endArray();
                    break;
                case "Inactivepolllist":
                    if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                        reader.skipValue();
                        break;
                    }
                    reader.beginArray();
                    readPolls(inactivePolls, reader);
                    reader.endArray();
                    break;
                case "polllist":
                    if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                        reader.skipValue();
                        break;
                    }
                    reader.beginArray();
                    readPolls(pollList, reader);
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return this;
    }
}
