/*
 * Parses the subscribe reply in one pass over its object. Only "success" and "alreadySubscribed"
 * are read, both through readFlag, and every other key is skipped. A missing key leaves its flag
 * false.
 */
package com.ixvevel.np.data.model.newsletter;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;

/**
 * The newsletter server's reply to a subscribe request: whether it succeeded and whether the
 * address was already subscribed. A flag arrives as a boolean or as "true"/"1".
 */
public class SubscribeResponse implements JsonModel {
    private boolean success;
    private boolean alreadySubscribed;

    public boolean isSuccess() {
        return success;
    }

    public boolean isAlreadySubscribed() {
        return alreadySubscribed;
    }

    @Override
    public SubscribeResponse readFrom(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Names are compared case-sensitively, so "Success" is skipped.
            if ("success".equals(name)) {
                success = readFlag(reader);
            } else if ("alreadySubscribed".equals(name)) {
                alreadySubscribed = readFlag(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return this;
    }

    /**
     * A boolean token is read as is and null counts as false. Anything else goes through
     * nextString: "TRUE" gives true, the number 1 arrives as "1" and gives true, while "yes" or 0
     * give false. An object or array makes nextString throw.
     */
    private static boolean readFlag(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.BOOLEAN) {
            return reader.nextBoolean();
        }
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return false;
        }
        String value = reader.nextString();
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
