// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. A page of the sponsored feed as
// the ad server answers it: {"status": n, "entities": [...]}; an empty answer is status 102, no
// fill.
package com.ixvevel.colombia.android.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CmResponse {
    public static final int NO_FILL = 102;

    private final int status;
    private final List<CmEntity> entities;

    public CmResponse(byte[] bytes, boolean test) throws JSONException {
        if (bytes == null || bytes.length == 0) {
            status = NO_FILL;
            entities = null;
            return;
        }
        JSONObject o = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        status = o.optInt("status", 200);
        JSONArray a = o.optJSONArray("entities");
        if (a == null) {
            entities = null;
            return;
        }
        entities = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) entities.add(new CmEntity(a.getJSONObject(i)));
    }

    public int status() { return status; }

    public List<CmEntity> getCmEntities() { return entities; }
}
