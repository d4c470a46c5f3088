// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. An entity of the sponsored feed: content
// items, or one paid ad.
package com.ixvevel.colombia.android.service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CmEntity {
    public enum CM_ENTITY_TYPE { CONTENT, AD }

    private final CM_ENTITY_TYPE type;
    private final List<CmItem> cmItems = new ArrayList<>();
    private String adNtwkId;
    private Item paidItem;

    public CmEntity(JSONObject o) {
        type = "ad".equalsIgnoreCase(o.optString("type")) ? CM_ENTITY_TYPE.AD : CM_ENTITY_TYPE.CONTENT;
        JSONArray a = o.optJSONArray("items");
        for (int i = 0; a != null && i < a.length(); i++) cmItems.add(new CmItem(a.optJSONObject(i)));
    }

    public CM_ENTITY_TYPE getFeedEntityType() { return type; }

    public List<CmItem> getCmItems() { return cmItems; }

    public void setAdNtwkId(String id) { adNtwkId = id; }

    public String getAdNtwkId() { return adNtwkId; }

    public void setPaidItem(Item item) { paidItem = item; }

    public Item getPaidItem() { return paidItem; }
}
