/*
 * Builds RequestQueues and reports how much their disk cache holds. newRequestQueue chooses the
 * cache, which is either a FolderCache named by name under the app's cache dir or NoCache. It
 * wraps the stack in BasicNetwork and, when no delivery is given, delivers on the main looper so
 * listeners run on the UI thread. sizeOf gives a size only for caches built here with diskCache
 * on, and gets it by adding up the file lengths in that cache's folder.
 */
package com.ixvevel.np.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.NoCache;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Builds the app's request queues.
 */
public class Volley {

    /**
     * A queue on the given stack with threadPoolSize network threads, caching responses on disk
     * under the cache folder's name (up to cacheSize bytes) when diskCache is on, and delivering
     * through delivery (on the main thread when null). memoryCache has no separate store here:
     * the disk cache's index is what stays in memory.
     */
    public static RequestQueue newRequestQueue(Context context, NetworkAwareHttpStack stack, String name,
                                               int threadPoolSize, int cacheSize, boolean diskCache,
                                               boolean memoryCache, ResponseDelivery delivery) {
        // Each name gets its own folder, so queues with different names keep separate cache files
        // and separate size limits.
        Cache cache = diskCache
                ? new FolderCache(new File(context.getCacheDir(), name), cacheSize)
                : new NoCache();
        // Uses BasicNetwork's BaseHttpStack constructor when the stack is one, and the older
        // HttpStack constructor otherwise.
        BasicNetwork network = stack instanceof BaseHttpStack
                ? new BasicNetwork((BaseHttpStack) stack)
                : new BasicNetwork(stack);
        if (delivery == null) {
            // With the main looper, response and error callbacks can touch views directly.
            delivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
        }
        // The queue is returned unstarted; its start method must be called before requests are
        // dispatched.
        return new RequestQueue(cache, network, threadPoolSize, delivery);
    }

    /** The bytes a queue's cache holds on disk; 0 for a queue that caches nothing. */
    public static long sizeOf(Cache cache) {
        // A DiskBasedCache that was not built here, or a NoCache, reads as 0.
        return cache instanceof FolderCache ? ((FolderCache) cache).size() : 0;
    }

    /** The disk cache of a queue, in its own folder, whose size can be read. */
    private static class FolderCache extends DiskBasedCache {
        /**
         * Kept so size can list the same folder the cache writes to.
         */
        private final File root;

        FolderCache(File root, int maxCacheSizeInBytes) {
            super(root, maxCacheSizeInBytes);
            this.root = root;
        }

        /**
         * Adds up only the files directly in the folder; for example, files of 1000, 2500 and 500
         * bytes give 4000. listFiles returns null when the folder is missing or unreadable, and
         * the result is then 0.
         */
        long size() {
            long total = 0;
            File[] files = root.listFiles();
            if (files != null) {
                for (File f : files) {
                    total += f.length();
                }
            }
            return total;
        }
    }
}
