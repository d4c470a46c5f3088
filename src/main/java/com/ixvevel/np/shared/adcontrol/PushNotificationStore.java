/*
 * Keeps push notification JSON objects in a JsonStore named "push_notifications", keyed by their
 * "uuid" field. Whenever items are set, setItems drops entries whose uuid, read as a time in
 * milliseconds, is more than 24 hours old. It orders the rest by descending uuid string before
 * passing them to the parent store. save writes one item through putAsync, and saveAll groups a
 * list into a single batch commit. getInstance hands out one cached store, which it rebuilds when
 * a different application context is passed.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;

import com.ixvevel.np.core.storage.JsonStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationStore extends JsonStore {

    /**
     * Cached store, paired with the application context it was built for in instanceContext.
     */
    private static PushNotificationStore instance;
    private static Context instanceContext;

    private PushNotificationStore(Context context) {
        super(context, "push_notifications", "uuid");
    }

    /**
     * Not synchronized, so simultaneous first calls can create two instances. The store follows
     * the current application.
     */
    public static PushNotificationStore getInstance(Context context) {
        // Builds a new store both on first use and when the caller's application context is not
        // the one the cached store was made with.
        if (instance == null || instanceContext != context.getApplicationContext()) {
            instanceContext = context.getApplicationContext();
            instance = new PushNotificationStore(context);
        }
        return instance;
    }

    @Override
    protected void setItems(JSONArray items, boolean isFresh) {
        // A null or empty array skips filtering and sorting and goes to the parent unchanged.
        if (items != null && items.length() != 0) {
            int count = items.length();
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                JSONObject item = items.optJSONObject(i);
                try {
                    // the uuid holds the time in milliseconds; keep only the last 24 hours
                    String uuid = item.getString("uuid");
                    long milliSeconds = Long.parseLong(uuid);
                    // 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
                    long hours24 = 24 * 60 * 60 * 1000;

                    // The comparison is inclusive, so an item exactly 24 hours old is still kept.
                    if ((System.currentTimeMillis() - milliSeconds) <= hours24)
                        list.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Sorts on the raw uuid strings in reverse order (right compared to left), so for
            // uuids of equal length the newest time comes first.
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    String left = null;
                    try {
                        left = lhs.getString("uuid");
                        String right = rhs.getString("uuid");
                        return right.compareTo(left);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when either object has no "uuid", so such pairs are treated as
                    // equal.
                    return 0;
                }
            });
            // The filtered and sorted list becomes a new JSONArray, and isFresh is passed through
            // untouched.
            super.setItems(new JSONArray(list), isFresh);
        } else {
            super.setItems(items, isFresh);
        }
    }

    /**
     * Adds every item to one batch and commits it once; a null or empty list creates no batch at
     * all.
     */
    public void saveAll(List<JSONObject> items) {
        if (items != null && items.size() > 0) {
            Batch batch = newBatch();
            for (JSONObject item : items) {
                batch.add(item);
            }
            batch.commit();
        }
    }

    public void save(JSONObject item) {
        putAsync(item);
    }
}
