package com.ixvevel.np.networking;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import com.ixvevel.np.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends d.a.e_2<String, Bitmap> implements ImageLoader.ImageCache {

    private final int maxSize;

    public BitmapLruCache(int maxSize) {
        super(maxSize);
        this.maxSize = maxSize;
    }

    /**
     * Shrinks to 1 then restores maxSize, which evicts every entry while keeping the original
     * capacity.
     */
    @Override
    public void clear() {
        super.f(1);
        super.f(maxSize);
    }

    @Override
    public Bitmap getBitmap(String key) {
        return c(key);
    }

    @Override
    protected void b(boolean z, String str, Bitmap bitmap, Bitmap bitmap2) {
        super.b(z, str, bitmap, bitmap2);
    }

    /**
     * Entries are weighed in bytes, so maxSize is a byte budget rather than an entry count.
     */
    @Override
    protected int h(String str, Bitmap bitmap) {
        return getBitmapSize(bitmap);
    }

    @TargetApi(12)
    protected int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        d(key, bitmap);
    }
}
