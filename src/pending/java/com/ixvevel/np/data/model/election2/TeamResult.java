package com.ixvevel.np.data.model.election2;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

/**
 * One team's result row; keys missing from the JSON leave fields null, false or UNKNOWN.
 */
public class TeamResult implements JsonModel {

    /**
     * Maps 1 to LEADING, 2 TRAILING, 3 WON, 4 LOST; any other code, 0 included, gives UNKNOWN.
     */
    public static ConnectivityNetworkInfo statusFromCode(int statusCode) {
        switch (statusCode) {
            case 1:
                return ConnectivityNetworkInfo.LEADING;
            case 2:
                return ConnectivityNetworkInfo.TRAILING;
            case 3:
                return ConnectivityNetworkInfo.WON;
            case 4:
                return ConnectivityNetworkInfo.LOST;
            default:
                return ConnectivityNetworkInfo.UNKNOWN;
        }
    }

    private String imageUrl;
    private ConnectivityNetworkInfo status = ConnectivityNetworkInfo.UNKNOWN;
    private String abbreviation;
    private String name;
    private String fullName;
    private String playerName;
    private String countryCode;
    private boolean starred;

    public ConnectivityNetworkInfo getStatus() {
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
            // A JSON null is skipped, so the field keeps its previous value rather than being
            // cleared.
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
                    // nextInt throws if the value is a non-integral number or a non-numeric
                    // string.
                    status = statusFromCode(reader.nextInt());
                    break;
                case "an":
                    abbreviation = reader.nextString();
                    break;
                case "starMeta":
                    // A non-object starMeta is skipped and leaves starred false.
                    if (nt == JsonToken.BEGIN_OBJECT) {
                        StarMeta starMeta = new StarMeta().readFrom(reader);
                        starred = starMeta.isStarred();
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
