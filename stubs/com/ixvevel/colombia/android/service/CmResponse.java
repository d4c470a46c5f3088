// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. A page of the sponsored feed.
package com.ixvevel.colombia.android.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CmResponse {
    private final boolean ok;
    private final List<CmEntity> entities = new ArrayList<>();

    public CmResponse(String body) {
        boolean parsed = false;
        try {
            JSONArray a = new JSONObject(body).optJSONArray("entities");
            for (int i = 0; a != null && i < a.length(); i++) entities.add(new CmEntity(a.getJSONObject(i)));
            parsed = true;
        } catch (JSONException ignored) {
        }
        ok = parsed;
    }

    /** The feed models read a page from the raw bytes of the response (staging only names the server). */
    public CmResponse(byte[] data, boolean staging) {
        this(new String(data, java.nio.charset.StandardCharsets.UTF_8));
    }

    /** 102 is no fill: the stand-in serves no sponsored item unless the page it was given holds some. */
    public int status() { return ok && !entities.isEmpty() ? 200 : 102; }

    public List<CmEntity> getCmEntities() { return entities; }
}
