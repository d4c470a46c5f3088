/*
 * Holds one contestant record read by readFrom, which maps short JSON keys onto the id, names,
 * status and a color and skips unknown keys and null values. MatchResults reads these records and
 * may afterwards set the highlighted and color-adjusted flags. getColor depends on the
 * color-adjusted flag, while getRawColor never does.
 */
package com.ixvevel.np.data.model.election2;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

import app.article.parser.ContentUtils;

public class ContestantInfo implements JsonModel {
    private int id;
    private String name;
    private String alias;
    private String abbreviation;
    private String initials;
    private String shortCode;
    private String shortName;
    /**
     * Integer produced by ContentUtils.parseColor from the lwcc string. It stays 0 when the key is
     * missing or null.
     */
    private int colorCode;
    /**
     * Null until lw_status is read. statusFromCode maps unknown codes to UNKNOWN rather than null.
     */
    private MatchStatus status;
    /**
     * Set only from outside after parsing. readFrom never touches it or colorAdjusted.
     */
    private boolean highlighted;
    private boolean colorAdjusted;

    public int getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public String getInitials() {
        return initials;
    }

    public String getName() {
        return name;
    }

    /**
     * When colorAdjusted, the stored color is passed through ColorUtils.setAlphaComponent with alpha 165;
     * getRawColor always returns it unchanged.
     */
    public int getColor() {
        return colorAdjusted ? androidx.core.graphics.ColorUtils.setAlphaComponent(colorCode, 165) : colorCode;
    }

    public MatchStatus getStatus() {
        return status;
    }

    public String getShortCode() {
        return shortCode;
    }

    public int getRawColor() {
        return colorCode;
    }

    public String getAlias() {
        return alias;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    @Override
    public ContestantInfo readFrom(JsonReader reader) throws IOException, ParseException, JSONException {
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            JsonToken nt = reader.peek();
            // A null value is consumed and skipped, so the field keeps its default (0, null or
            // false) and nextString or nextInt is never called on a null.
            if (nt == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case "cns_id":
                    this.id = reader.nextInt();
                    break;
                case "cns_name":
                    this.name = reader.nextString();
                    break;
                case "inan":
                    this.initials = reader.nextString();
                    break;
                case "incn":
                    this.shortName = reader.nextString();
                    break;
                case "lw_status":
                    // The numeric code is mapped by TeamResult.statusFromCode, so 3 becomes WON
                    // and 7 becomes UNKNOWN.
                    this.status = TeamResult.statusFromCode(reader.nextInt());
                    break;
                case "lwcn":
                    this.shortCode = reader.nextString();
                    break;
                case "lwcc":
                    this.colorCode = ContentUtils.parseColor(reader.nextString(), null);
                    break;
                case "lwan":
                    this.alias = reader.nextString();
                    break;
                case "alnm":
                    this.abbreviation = reader.nextString();
                    break;
                default:
                    // Unrecognised keys have their value consumed, so the reader stays positioned
                    // on the next name.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return this;
    }

    public boolean isColorAdjusted() {
        return colorAdjusted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setColorAdjusted(boolean colorAdjusted) {
        this.colorAdjusted = colorAdjusted;
    }
}
