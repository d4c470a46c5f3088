/*
 * Builds a low-priority GET whose bytes are decoded into a Bitmap bounded by maxWidth and
 * maxHeight and handed to the listener. Decoding runs under a lock shared by all instances: decode
 * reads the image's size, gets each side's bound from resized, samples by a power of two from
 * findBestSampleSize, and scales down whatever is still too large. processBitmap may then change
 * the result, and a null decode or an OutOfMemoryError becomes a ParseError.
 */
package com.ixvevel.np.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.RawResponse;
import com.ixvevel.np.android.volley.VolleyRequest;

/**
 * Loads an image and decodes it no larger than the size asked for (0 means no bound), keeping
 * its aspect ratio unless the scale type is FIT_XY. processBitmap may change the decoded bitmap
 * before it is delivered.
 */
public class ImageRequest extends VolleyRequest<Bitmap> {

    /**
     * Static, so only one bitmap of any ImageRequest is decoded at a time, which caps how much
     * decode memory is in use at once.
     */
    private static final Object DECODE_LOCK = new Object();

    private final NetworkResponse.ResponseListener<Bitmap> listener;
    private final int maxWidth;
    private final int maxHeight;
    private final ScaleType scaleType;
    private final Bitmap.Config decodeConfig;
    private final boolean debugFlags;

    public ImageRequest(String url, NetworkResponse.ResponseListener<Bitmap> listener, int maxWidth, int maxHeight,
                        ScaleType scaleType, Bitmap.Config decodeConfig, NetworkResponse.ErrorListener errorListener,
                        boolean debugFlags, int timeOut) {
        super(Method.GET, url, errorListener);
        // A timeout of 0 or less falls back to 1000 ms. The policy allows 2 retries and doubles
        // the timeout each time.
        setRetryPolicy(new DefaultRetryPolicy(timeOut > 0 ? timeOut : 1000, 2, 2f));
        setPriority(Priority.LOW);
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
        this.decodeConfig = decodeConfig;
        this.debugFlags = debugFlags;
    }

    public boolean isDebug() {
        return debugFlags;
    }

    /** Changes the decoded bitmap before delivery; returns it unchanged here. */
    protected Bitmap processBitmap(Bitmap bitmap, int maxWidth, int maxHeight, String requestUrl) {
        return bitmap;
    }

    @Override
    protected NetworkResponse<Bitmap> parseNetworkResponse(RawResponse response) {
        synchronized (DECODE_LOCK) {
            try {
                Bitmap bitmap = decode(response.data);
                if (bitmap == null) {
                    return NetworkResponse.error(new ParseError(response, null));
                }
                // An override runs inside the lock and inside the OutOfMemoryError catch too.
                bitmap = processBitmap(bitmap, maxWidth, maxHeight, getUrl());
                return NetworkResponse.success(response, bitmap, HttpHeaderParser.parseCacheHeaders(response));
            } catch (OutOfMemoryError e) {
                return NetworkResponse.error(new ParseError(response, e));
            }
        }
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = decodeConfig;
        if (maxWidth == 0 && maxHeight == 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        int desiredWidth = resized(maxWidth, maxHeight, actualWidth, actualHeight);
        // Swapping the arguments lets the same rule serve height. For example, with the default
        // scale type, a 1000x500 image and bounds of 200x200, the width stays 200. The height has
        // ratio 0.5, and 200*2 = 400 > 200, so the height becomes 100.
        int desiredHeight = resized(maxHeight, maxWidth, actualHeight, actualWidth);
        options.inJustDecodeBounds = false;
        // In that example the sample size is 4, so the decode gives about 250x125.
        options.inSampleSize = findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Powers of two can overshoot, so 250x125 is scaled to exactly 200x100 and the larger
        // bitmap is recycled.
        if (decoded != null && (decoded.getWidth() > desiredWidth || decoded.getHeight() > desiredHeight)) {
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, desiredWidth, desiredHeight, true);
            decoded.recycle();
            return scaled;
        }
        return decoded;
    }

    /** The bound for one side: the other side's bound scaled by the image's ratio where this one is 0. */
    private int resized(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
        // FIT_XY ignores the aspect ratio: each side takes its own bound, or the image's size
        // where that bound is 0.
        if (scaleType == ScaleType.FIT_XY) {
            return maxPrimary == 0 ? actualPrimary : maxPrimary;
        }
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        }
        double ratio = (double) actualPrimary / (double) actualSecondary;
        if (maxPrimary == 0) {
            return (int) (maxSecondary * ratio);
        }
        if (maxSecondary == 0) {
            return maxPrimary;
        }
        int resized = maxPrimary;
        // CENTER_CROP grows this side until the other side also reaches its bound, so the image
        // covers both. A 1000x500 image in 200x200 gets width 400.
        if (scaleType == ScaleType.CENTER_CROP) {
            if (resized * (1 / ratio) < maxSecondary) {
                resized = (int) (maxSecondary * ratio);
            }
            return resized;
        }
        if (resized * (1 / ratio) > maxSecondary) {
            resized = (int) (maxSecondary * ratio);
        }
        return resized;
    }

    /** The largest power of two that keeps the decoded image at least as big as desired. */
    public static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        if (desiredWidth <= 0 || desiredHeight <= 0) {
            return 1;
        }
        // The smaller ratio decides, so no side falls below its desired size. A ratio of 5 gives n
        // = 2, then 4, and stops before 8.
        double ratio = Math.min((double) actualWidth / desiredWidth, (double) actualHeight / desiredHeight);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }
        return (int) n;
    }

    /** How far two aspect ratios are apart, in percent of the second. */
    public static float getRatioDifference(float ratio, float requiredRatio) {
        // For example, 1.5 against 1.0 gives 50. A requiredRatio of 0 gives infinity or NaN rather
        // than an exception.
        return Math.abs(ratio - requiredRatio) * 100f / requiredRatio;
    }

    @Override
    protected void deliverResponse(NetworkResponse<Bitmap> response, Bitmap result) {
        // The listener is not null-checked here, so it must be given.
        listener.onResponse(response, result);
    }
}
