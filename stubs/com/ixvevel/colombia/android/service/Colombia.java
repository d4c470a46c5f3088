// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. Ad requests go to the ad server that
// R.string.colombia_ad_server names (the local stand-in server here): one GET per slot, for
// <server><ad unit id>.json; an answer with items fills the slot, anything else is no fill.
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.internal.ColombiaException;
import com.ixvevel.colombia.android.internal.ContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Colombia {
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static volatile boolean initialized;
    private static volatile boolean optedOut;
    private static boolean networkCache = true;
    private static boolean dsmi;

    private Colombia() {}

    public static void initAsync(Context context, CmInitListener listener) {
        ContextHolder.setContext(context);
        initialized = true;
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    public static boolean isInitialized() { return initialized; }

    public static void optOut(boolean out) { optedOut = out; }

    public static boolean isOptedOut() { return optedOut; }

    public static void disableNetworkCache() {
        networkCache = false;
        ads.core.AdFeatureFlags.disableCache();
    }

    public static void setDsmi(boolean b) { dsmi = b; }

    public static File getStorageDirectory() {
        Context c = ContextHolder.getContext();
        return c == null ? null : new File(c.getCacheDir(), "colombia");
    }

    /** Requests every slot of the request; each slot's listener hears the answer on the main thread. */
    public static void getNativeAds(ColombiaAdRequest request) throws ColombiaException {
        if (request == null) throw new ColombiaException("null request");
        if (!initialized) throw new ColombiaException("Colombia is not initialized");
        for (final AdRequestResponse slot : request.getAdRequests()) {
            final ItemResponse response = new ItemResponse(slot.getRequest(), request.getAdManager());
            slot.setResponse(response);
            EXECUTOR.execute(() -> {
                Exception error = null;
                try {
                    fill(response, ColombiaConfig.fetch(slot.getRequest().getAdUnitId() + ".json"));
                } catch (Exception e) {
                    error = e;
                }
                final Exception e = error;
                new Handler(Looper.getMainLooper()).post(() -> {
                    AdListener l = response.getAdListener();
                    if (l == null) return;
                    if (e == null && response.isSuccessful()) l.onItemLoaded(request, response);
                    else l.onItemRequestFailed(request, response, e != null ? e : new ColombiaException("No fill"));
                });
            });
        }
    }

    private static void fill(ItemResponse response, String body) throws Exception {
        JSONObject o = new JSONObject(body);
        response.setPaidItems(items(o.optJSONArray("paid"), response));
        response.setOrganicItems(items(o.optJSONArray("organic"), response));
        response.setCarousel(o.optBoolean("carousel"));
        response.setGam(o.optString("gam", null));
    }

    private static List<Item> items(JSONArray a, ItemResponse response) {
        List<Item> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            NativeItem item = NativeItem.fromJson(a.optJSONObject(i));
            item.setItemResponse(response);
            out.add(item);
        }
        return out;
    }
}
