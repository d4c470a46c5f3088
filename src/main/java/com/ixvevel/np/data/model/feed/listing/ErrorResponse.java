/*
 * Reads an error payload from JSON into an error type, an error string and a message. Null values
 * and unknown keys are skipped, so those fields keep their defaults.
 */
package com.ixvevel.np.data.model.feed.listing;

import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;
import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.text.ParseException;

public class ErrorResponse implements JsonModel {

    /**
     * Defaults to 1 when "errortype" is missing or null.
     */
    private int errorType = 1;
    private String error;
    private String errorMessage;

    @Override
    public JsonModel readFrom(JsonReader reader) throws IOException, ParseException {
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();

            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case "errortype":
                    // nextString also accepts a JSON number token and returns its text, so both
                    // "2" and 2 reach ContentUtils.parseInt.
                    errorType = ContentUtils.parseInt(reader.nextString());
                    break;
                case "error":
                    error = reader.nextString();
                    break;
                case "errormessage":
                    errorMessage = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }

        }
        reader.endObject();
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorType() {
        return errorType;
    }
}
