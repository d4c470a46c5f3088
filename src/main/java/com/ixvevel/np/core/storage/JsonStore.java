/*
 * Keeps a JSON array of objects in a file in the app's private "data" directory and mirrors it in
 * memory. The file is loaded on a single background thread started by the constructor, and
 * putAsync and Batch.commit queue their writes on that same thread, so writes run after the load.
 * Objects are identified by the string in keyField: an object with a new key is appended, and one
 * with a known key replaces the stored one through merge. Every change rewrites the whole file and
 * posts onChanged to listeners on the main thread, while onLoaded is posted when loading ends.
 * awaitItems lets other threads block until the load is done.
 */
package com.ixvevel.np.core.storage;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ixvevel.np.nplogger.AppLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonStore {
    /**
     * One worker thread runs the initial load and every queued insert or batch commit in the order
     * they were submitted.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    private final Handler handler;
    private final File file;
    private final String keyField;
    private final ArrayList<Listener> listeners;
    /**
     * Keys currently present in items; mergeAll uses it to choose between appending and replacing
     * in place.
     */
    private final HashSet<String> keys;
    private JSONArray items;
    /**
     * Declared volatile so awaitItems on another thread sees the flag as soon as the worker sets
     * it.
     */
    private volatile boolean loaded;

    public JsonStore(Context context, String filename, String keyField) {
        handler = new Handler(context.getMainLooper());
        file = new File(context.getDir("data", Context.MODE_PRIVATE), filename);
        this.keyField = keyField;
        keys = new HashSet<>();
        listeners = new ArrayList<>();
        executor.submit(this::loadFromFile);
    }

    /**
     * An unseen key appends the object and records the key; a known key scans for the first
     * element with that key and stores merge(old, new) there. With keyField "id", items
     * [{id:a,v:1}] and input [{id:a,v:2},{id:b}] give [{id:a,v:2},{id:b}] under the default merge.
     * The array is saved and listeners notified once, after the whole list.
     */
    private synchronized void mergeAll(List<JSONObject> itemsList) {
        JSONArray items = getItems();
        for (JSONObject item : itemsList) {
            String key = keyOf(item);
            if (!keys.contains(key)) {
                items.put(item);
                keys.add(key);
            } else {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject other = items.optJSONObject(i);
                    if (keyOf(other).equals(key)) {
                        try {
                            items.put(i, merge(other, item));
                        } catch (JSONException e) {
                            AppLogger.printException(e);
                        }
                        break;
                    }
                }
            }
        }
        setItems(items, true);
    }

    private void mergeOne(JSONObject item) {
        mergeAll(Arrays.asList(item));
    }

    /**
     * Runs on the worker after items is set; optString gives "" for an object without the key
     * field.
     */
    private void loadKeys() {
        JSONArray items = getItems();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String key = keyOf(item);
            keys.add(key);
        }
    }

    private void insert(JSONObject item) {
        mergeOne(item);
    }

    private void notifyListener(Listener listener) {
        listener.onLoaded(this, items);
    }

    /**
     * Any read or parse failure is logged and the store starts from an empty array rather than
     * staying unloaded.
     */
    private void loadFromFile() {
        JSONArray items = null;
        try {
            if (file.exists()) {
                StringBuilder builder = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                }
                if (!TextUtils.isEmpty(builder)) {
                    items = new JSONArray(builder.toString());
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        // loaded is set only after items is assigned, so awaitItems never sees loaded without
        // items.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new JSONArray();
        }
        loaded = true;
        loadKeys();
        postLoaded();
        // Wakes threads blocked in awaitItems; notifyAll needs this monitor held.
        synchronized (this) {
            this.notifyAll();
        }
    }

    private void notifyLoaded() {
        synchronized (listeners) {
            for (Listener listener : listeners) {
                listener.onLoaded(this, items);
            }
        }
    }

    private void notifyChanged() {
        synchronized (listeners) {
            for (Listener listener : listeners) {
                listener.onChanged(this, items);
            }
        }
    }

    /**
     * Replaces the array as a whole and writes it to disk on the calling thread.
     */
    protected void setItems(JSONArray array, boolean notify) {
        items = array;
        save(notify);
    }

    /**
     * Returns at once when items is set. Otherwise it waits on this store's monitor, woken by
     * loadFromFile's notifyAll, rechecking loaded until the deadline in milliseconds. Each wait
     * may last the full timeout. For example, with 500 and a load finishing after 120 ms, the
     * loaded array is returned. TimeoutException is thrown only when neither loaded nor items is
     * set.
     */
    public JSONArray awaitItems(int timeout) throws InterruptedException, TimeoutException {
        if (items != null) {
            return getItems();
        }
        long now = System.currentTimeMillis();
        long timeoutTime = now + timeout;
        while (!loaded && System.currentTimeMillis() < timeoutTime) {
            synchronized (this) {
                this.wait(timeout);
            }
        }
        JSONArray items = getItems();
        if (!loaded && items == null) {
            throw new TimeoutException();
        }
        return items;
    }

    public void putAsync(JSONObject item) {
        executor.submit(() -> insert(item));
    }

    /**
     * A listener already registered is not added twice; if items exist, only this listener gets
     * onLoaded, posted to the main thread.
     */
    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
        if (items != null) {
            handler.post(() -> notifyListener(listener));
        }
    }

    public Batch newBatch() {
        return new Batch();
    }

    protected String keyOf(JSONObject item) {
        return item.optString(keyField);
    }

    protected JSONArray getItems() {
        return items;
    }

    protected void postLoaded() {
        handler.post(this::notifyLoaded);
    }

    protected void postChanged() {
        handler.post(this::notifyChanged);
    }

    /**
     * Runs on the caller's thread; being synchronized like mergeAll, it cannot interleave with a
     * merge.
     */
    public synchronized void clear() {
        keys.clear();
        setItems(new JSONArray(), true);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Rewrites the whole file from the in-memory array; a write failure is logged and the change
     * notification is still posted when notify is true.
     */
    public void save(boolean notify) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(items.toString());
            writer.flush();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        if (notify) {
            postChanged();
        }
    }

    /**
     * Default keeps the newer object whole; overriding lets old fields be combined with new ones.
     */
    protected JSONObject merge(JSONObject old, JSONObject fresh) throws JSONException {
        return fresh;
    }

    public interface Listener {
        void onLoaded(JsonStore store, JSONArray items);

        void onChanged(JsonStore store, JSONArray items);
    }

    /**
     * Collects objects and hands them to the worker in one mergeAll, so the file is written and
     * listeners notified once per commit instead of once per object.
     */
    public class Batch {
        private List<JSONObject> pending;

        private Batch() {
            pending = new LinkedList<>();
        }

        private void commitItems(List<JSONObject> items) {
            mergeAll(items);
        }

        public void add(JSONObject item) {
            pending.add(item);
        }

        public void commit() {
            final List<JSONObject> items = pending;
            // A Batch is single-use: add or commit must not be called again after commit.
            pending = null;
            executor.submit(() -> commitItems(items));
        }
    }
}
