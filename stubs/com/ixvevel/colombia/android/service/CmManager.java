// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. The feed (sponsored content) side: feed
// requests go to the ad server that R.string.colombia_ad_server names, as feed/<page>.json.
package com.ixvevel.colombia.android.service;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.internal.ContextHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class CmManager {
    private static final CmManager INSTANCE = new CmManager();
    private final Map<String, View> views = new HashMap<>();

    private CmManager() {}

    public static CmManager getInstance() { return INSTANCE; }

    public boolean isVisible(View view) {
        Rect r = new Rect();
        return view != null && view.isShown() && view.getGlobalVisibleRect(r);
    }

    public void addView(String uid, View view) { views.put(uid, view); }

    /** Opens the item's landing page. */
    public void performClick(CmItem item) {
        if (item == null || item.getClickUrl() == null || ContextHolder.getContext() == null) return;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getClickUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextHolder.getContext().startActivity(i);
    }

    /** The feed's raw bytes for a request; an empty array when the server has none. */
    public byte[] requestFeedBytes(CmFeedRequest request) {
        try {
            return ColombiaConfig.fetch("feed/" + request.getPage() + ".json").getBytes("UTF-8");
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
