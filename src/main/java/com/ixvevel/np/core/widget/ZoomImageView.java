/*
 * A zoomable PhotoView that shows a placeholder and then swaps in the bitmap that ImageLoader
 * returns. bindImage holds the running request in container and cancels it on the next call, so a
 * view rebound to another image does not keep the old load going.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.android.volley.toolbox.ImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * A photo the reader can pinch and double-tap to zoom, loaded through the app's image loader.
 */
public class ZoomImageView extends PhotoView {

    /**
     * The request for the image now bound, or null when nothing is loading.
     */
    private ImageLoader.ImageContainer container;

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the placeholder, then the image once the loader has it. A failed load leaves the
     * placeholder in place; a new call drops the load still running for the previous image.
     */
    public void bindImage(Drawable placeholder, ImageInfo image, ImageLoader loader) {
        if (container != null) {
            container.cancel();
            container = null;
        }
        setImageDrawable(placeholder);
        // With no image or no loader, only the placeholder shows and no request is held.
        if (image == null || loader == null) {
            return;
        }
        container = loader.get(image, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap2();
                // A callback without a bitmap leaves the placeholder, and a later callback for the
                // same request can still set the image.
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
            }
        }, 0, 0, getScaleType(), false, 0, getContext(), false, false, 0);
    }
}
