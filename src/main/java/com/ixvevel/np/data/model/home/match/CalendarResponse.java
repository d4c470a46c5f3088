/*
 * Parses the match-calendar response: a list of matches plus widget settings and the link
 * templates the matches need. readFrom clears the previous list and reads the object key by key.
 * Each element of a "Calendar" array is parsed by a new CalendarItem, which is given the current
 * webLink and deeplink. The remaining keys fill simple fields exposed through getters.
 */
package com.ixvevel.np.data.model.home.match;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

public class CalendarResponse implements JsonModel {

    /**
     * Kept as the raw string from "timesframeseconds"; it is not converted to a number here.
     */
    private String timeframeSeconds;
    private String webLink;
    private String deeplink;

    private String widgetImage;
    private boolean pinScoreShown;
    private String pinScoreText;


    private final ArrayList<CalendarItem> calendarItems = new ArrayList<>();

    public String getPinScoreText() {
        return pinScoreText;
    }


    public String getTimeframeSeconds() {
        return timeframeSeconds;
    }

    public ArrayList<CalendarItem> getCalendarItems() {
        return calendarItems;
    }

    public String getWidgetImage() {
        return widgetImage;
    }

    @Override
    public CalendarResponse readFrom(JsonReader reader) throws IOException, ParseException {
        // Clearing first makes a repeated read replace the list instead of appending to it.
        calendarItems.clear();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (key) {
                    case "Calendar":
                        // A "Calendar" value that is not an array is skipped, leaving the list
                        // empty.
                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                // Each item captures webLink and deeplink as they are at this
                                // moment. The "lang_webLink" and "deeplink" keys must therefore
                                // come before "Calendar" in the JSON for the items to receive
                                // them.
                                calendarItems.add(new CalendarItem(webLink, deeplink).readFrom(reader));
                            }
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "timesframeseconds":
                        timeframeSeconds = reader.nextString();
                        break;
                    case "widget_image":
                        widgetImage = reader.nextString();
                        break;
                    case "isPinScoreShown":
                        // Only "true", in any case, turns the flag on; any other string leaves it
                        // false.
                        pinScoreShown = "true".equalsIgnoreCase(reader.nextString());
                        break;
                    case "pinScoreText":
                        pinScoreText = reader.nextString();
                        break;
                    case "lang_webLink":
                        webLink = reader.nextString();
                        break;
                    case "deeplink":
                        deeplink = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                }
            }
        }
        reader.endObject();
        return this;
    }

    public boolean isPinScoreShown() {
        return pinScoreShown;
    }
}
