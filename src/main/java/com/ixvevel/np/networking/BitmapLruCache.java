/*
 * Keeps decoded bitmaps in memory for the image loader, keyed by string and bounded by total
 * bitmap bytes rather than by entry count; getBitmap and putBitmap go straight to the
 * least-recently-used map, which drops the oldest entries once the budget is passed.
 */
package com.ixvevel.np.networking;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import com.ixvevel.np.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends android.util.LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private final int maxSize;

    public BitmapLruCache(int maxSize) {
        super(maxSize);
        this.maxSize = maxSize;
    }

    @Override
    public void clear() {
        // Shrinking the budget to 1 evicts entries until at most one byte remains, and the second
        // resize restores the original budget.
        super.resize(1);
        super.resize(maxSize);
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Sizes are in bytes, so a 1000x1000 ARGB_8888 bitmap counts 4,000,000; a 10,485,760-byte
        // cache holds two of them, and adding a third evicts the least recently used.
        return getBitmapSize(bitmap);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
