/*
 * Keeps a process-wide in-memory LRU cache of bitmaps keyed by URL, created on first use and sized
 * by bitmap bytes rather than entry count.
 */
package media.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class BitmapCache {
    private static LruCache<String, Bitmap> cache = null;

    public static Bitmap getBitmap(String url) {
        ensureCache();
        return cache.get(url);
    }

    public static void ensureCache() {
        if (cache != null) return;
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // One eighth of the heap limit in KB: a 256 MB limit gives 262144 KB, and so a 32768 KB
        // cache.
        final int cacheSize = maxMemory / 8;
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static void putBitmap(String url, Bitmap bitmap) {
        // An existing entry is kept, not replaced; the lookup also creates the cache if needed and
        // marks the entry as recently used.
        if (getBitmap(url) == null) {
            cache.put(url, bitmap);
        }
    }
}
