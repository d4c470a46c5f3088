/*
 * Holds one answer option of a poll, read from a JSON object by readFrom, plus selection and vote
 * flags that only callers set. The count is converted to an int while parsing, whereas the
 * percentage stays as text and is converted on each getPercent call. PollQuestion adds up the
 * counts of its options.
 */
package com.ixvevel.np.data.model.poll;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;

import app.article.parser.ContentUtils;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public class PollOption implements JsonModel {
    private int count;
    private String contentId;
    private String optionDesc;
    private String optionNo;
    /**
     * Kept as the raw perc string rather than a number.
     */
    private String percent;
    private String title;
    /**
     * Neither selected nor voted is touched by readFrom; both start false.
     */
    private boolean selected;
    private boolean voted;

    public int getCount() {
        return count;
    }

    public String getOptionDesc() {
        return optionDesc;
    }

    public String getOptionNo() {
        return optionNo;
    }

    public int getPercent() {
        // Parsed again on every call, so when no perc value was read, ContentUtils.parseInt
        // receives null.
        return ContentUtils.parseInt(percent);
    }

    @Override
    public PollOption readFrom(JsonReader reader) throws IOException, ParseException, JSONException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // JSON null values are skipped, leaving the field unchanged; a null count stays 0.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "title":
                    this.title = reader.nextString();
                    break;
                case "contentid":
                    this.contentId = reader.nextString();
                    break;
                case "count":
                    this.count = ContentUtils.parseInt(reader.nextString());
                    break;
                case "optiondesc":
                    this.optionDesc = reader.nextString();
                    break;
                case "optionno":
                    this.optionNo = reader.nextString();
                    break;
                case "perc":
                    this.percent = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }
}
