/*
 * Reads only the "id" string from a user object and skips all other keys; getId returns null until
 * readFromJson has read an id.
 */
package com.ixvevel.np.data.model.user;

import android.util.JsonReader;

import java.io.IOException;

/**
 * The user stored under "current_user" by an earlier login; only its id is read.
 */
public class CurrentUser {
    private String id;

    public void readFromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            if ("id".equals(reader.nextName())) {
                // An "id" that is JSON null makes nextString throw; a numeric id is returned in
                // its string form.
                id = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public String getId() {
        return id;
    }
}
