/*
 * Maps one team result JSON object onto a name, full name, abbreviation, image URL, country code,
 * status and starred flag, skipping null values and unknown keys. The static statusFromCode turns
 * numeric status codes into MatchStatus values and is also used by ContestantInfo. ResultsSummary
 * reads these objects and collects them by starred flag, full name, abbreviation and status.
 */
package com.ixvevel.np.data.model.election2;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public class TeamResult implements JsonModel {

    /**
     * Codes 1 to 4 map to LEADING, TRAILING, WON and LOST. Any other value, including 0 or a
     * negative number, gives UNKNOWN, so the result is never null.
     */
    public static MatchStatus statusFromCode(int statusCode) {
        switch (statusCode) {
            case 1:
                return MatchStatus.LEADING;
            case 2:
                return MatchStatus.TRAILING;
            case 3:
                return MatchStatus.WON;
            case 4:
                return MatchStatus.LOST;
            default:
                return MatchStatus.UNKNOWN;
        }
    }

    private String imageUrl;
    /**
     * Defaults to UNKNOWN, so a result without "cs" still has a status. Because statusFromCode
     * never returns null, this field is never null.
     */
    private MatchStatus status = MatchStatus.UNKNOWN;
    private String abbreviation;
    private String name;
    private String fullName;
    private String playerName;
    private String countryCode;
    private boolean starred;

    public MatchStatus getStatus() {
        return status;
    }

    public String getFullName() {
        return fullName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public boolean isStarred() {
        return starred;
    }

    @Override
    public TeamResult readFrom(JsonReader reader) throws IOException, ParseException, JSONException {
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken nt = reader.peek();
            // A null value is skipped, leaving the matching field at its default.
            if (nt == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case "cns_name":
                    fullName = reader.nextString();
                    break;
                case "cc":
                    countryCode = reader.nextString();
                    break;
                case "img":
                    imageUrl = reader.nextString();
                    break;
                case "cn":
                    name = reader.nextString();
                    break;
                case "pn":
                    playerName = reader.nextString();
                    break;
                case "cs":
                    status = statusFromCode(reader.nextInt());
                    break;
                case "an":
                    abbreviation = reader.nextString();
                    break;
                case "starMeta":
                    // Only an object is parsed. Any other type is skipped, and starred keeps its
                    // previous value, which is false on a new instance.
                    if (nt == JsonToken.BEGIN_OBJECT) {
                        StarMeta starMeta = new StarMeta().readFrom(reader);
                        starred = starMeta.getNbtFlag();
                    } else {
                        reader.skipValue();
                    }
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
