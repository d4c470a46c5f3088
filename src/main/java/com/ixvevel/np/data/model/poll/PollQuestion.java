/*
 * Holds one poll question and its options, read from a JSON object by readFrom. Each element of
 * the options array is parsed by PollOption, and its count is added to totalCount during reading,
 * so getTotalCount gives the sum of all option counts as text. The options list and the total are
 * never reset, so calling readFrom again on the same instance adds to them.
 */
package com.ixvevel.np.data.model.poll;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class PollQuestion implements JsonModel {
    private String adCode;
    private String id;
    private String lang;
    /**
     * Final and returned directly by getOptions, so callers work on this same list.
     */
    private final ArrayList<PollOption> options = new ArrayList<>();
    private String pollId;
    private String status;
    private String title;
    private int totalCount = 0;

    public String getTotalCount() {
        // Options with counts 3, 5 and 2 give "10"; with no options the result is "0".
        return String.valueOf(totalCount);
    }

    public String getLang() {
        return lang;
    }

    public String getId() {
        return id;
    }

    public ArrayList<PollOption> getOptions() {
        return options;
    }

    public String getStatus() {
        return status;
    }

    public String getPollId() {
        return pollId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public PollQuestion readFrom(JsonReader reader) throws IOException, ParseException, JSONException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "id":
                    this.id = reader.nextString();
                    break;
                case "hl":
                    // The hl key is stored in the lang field.
                    this.lang = reader.nextString();
                    break;
                case "adCode":
                    this.adCode = reader.nextString();
                    break;
                case "tn":
                    this.title = reader.nextString();
                    break;
                case "txtPolliD":
                    this.pollId = reader.nextString();
                    break;
                case "status":
                    this.status = reader.nextString();
                    break;
                case "options":
                    PollOption item;
                    // An options value that is not an array, such as a string or an object, is
                    // skipped and leaves the list as it was.
                    if(reader.peek()!= JsonToken.BEGIN_ARRAY){
                        reader.skipValue();
                        break;
                    }
                    reader.beginArray();
                    while (reader.hasNext()) {
                        item = new PollOption().readFrom(reader);
                        this.options.add(item);
                        // Kept as a running total so the sum needs no second pass over the
                        // options.
                        this.totalCount += item.getCount();
                    }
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
