/*
 * Image view that asks an ImageLoader for its ImageInfo once layout has given it a size, and
 * bounds the request by that size. Loads start from the setImage calls and again on every layout.
 * A container kept per view makes repeated calls for the same URL do nothing and lets a new URL or
 * detaching cancel the old load. Results arrive through an ImageListener that sets the bitmap, the
 * default image or the error image and reports to an optional ImageLoadListener.
 */
package com.ixvevel.np.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.android.volley.VolleyError;

/**
 * Image view that loads an ImageInfo (or a plain URL) through the app's ImageLoader once it knows
 * its size, shows the default image meanwhile and the error image on failure, and drops the load
 * when detached.
 */
public class NetworkImageView extends ImageView {

    /** Told when the image asked for has been shown or has failed. */
    public interface ImageLoadListener {
        void onImageLoaded(ImageInfo imageInfo);

        void onImageLoadFailed(ImageInfo imageInfo, VolleyError error);
    }

    private ImageInfo imageInfo;
    private ImageLoader imageLoader;
    /**
     * The current load. It is null when nothing was asked for or after detach, so the next layout
     * starts over.
     */
    private ImageLoader.ImageContainer imageContainer;
    private ImageLoadListener imageLoadListener;
    private int defaultImageId;
    private int errorImageId;
    private int mode;
    private boolean croppingEnabled = true;
    private int baseColor;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        // An empty or null URL becomes a null ImageInfo, which cancels any load and shows the
        // default image.
        setImage(TextUtils.isEmpty(url) ? null : new ImageInfo(url, 0, 0, null), imageLoader);
    }

    public void setImage(ImageInfo imageInfo, ImageLoader imageLoader) {
        setImageWithMode(imageInfo, imageLoader, 0);
    }

    /**
     * The mode is the loader's request tag, so requests of one mode can be told apart.
     */
    public void setImageWithMode(ImageInfo imageInfo, ImageLoader imageLoader, int mode) {
        this.imageInfo = imageInfo;
        this.imageLoader = imageLoader;
        this.mode = mode;
        // Called outside layout, so immediate results are applied directly. With no size yet it
        // returns early, and onLayout tries again.
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    public int getDefaultImageId() {
        return defaultImageId;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
    }

    public void setImageLoadListener(ImageLoadListener listener) {
        imageLoadListener = listener;
    }

    public void setIsCroppingEnabled(boolean croppingEnabled) {
        this.croppingEnabled = croppingEnabled;
    }

    /** The colour behind the image, seen where the image does not cover the view. */
    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        setBackgroundColor(baseColor);
    }

    private void showDefaultImage() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            // With no default image set, the view is cleared rather than keeping an older picture.
            setImageBitmap(null);
        }
    }

    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        boolean wrapWidth = getLayoutParams() != null && getLayoutParams().width == android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean wrapHeight = getLayoutParams() != null && getLayoutParams().height == android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        // Without a size the load waits for the next layout, unless the view wraps its content.
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }
        if (imageInfo == null || TextUtils.isEmpty(imageInfo.url) || imageLoader == null) {
            if (imageContainer != null) {
                imageContainer.cancel();
                imageContainer = null;
            }
            showDefaultImage();
            return;
        }
        // Same URL as the current load, so nothing is done; this keeps each layout pass from
        // restarting it. Only the URL is compared, so changes to other ImageInfo fields do not
        // reload.
        if (imageContainer != null && imageContainer.getRequestInfo() != null
                && imageInfo.url.equals(imageContainer.getRequestInfo().url)) {
            return;
        }
        if (imageContainer != null) {
            imageContainer.cancel();
            // The old picture is replaced by the default while the new URL loads.
            showDefaultImage();
        }
        // Captured so the listener reports the ImageInfo that was asked for, even if imageInfo
        // changes before the answer arrives.
        final ImageInfo requested = imageInfo;
        // A wrapping side gets a bound of 0, since its current size should not limit the image.
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;
        imageContainer = imageLoader.get(requested, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // A response inside a layout pass is posted, so no layout is asked for during it.
                if (isImmediate && isInLayoutPass) {
                    post(() -> onResponse(response, false));
                    return;
                }
                Bitmap bitmap = response.getBitmap2();
                // A null bitmap that arrives later shows the default image. An immediate null sets
                // the default only if one exists, and otherwise leaves the current picture until
                // the real answer.
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    if (imageLoadListener != null) {
                        imageLoadListener.onImageLoaded(requested);
                    }
                } else if (!isImmediate) {
                    showDefaultImage();
                } else if (defaultImageId != 0) {
                    setImageResource(defaultImageId);
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Without an error image, the current drawable stays.
                if (errorImageId != 0) {
                    setImageResource(errorImageId);
                }
                if (imageLoadListener != null) {
                    // Errors that are not the app's VolleyError subtype reach the listener as
                    // null.
                    imageLoadListener.onImageLoadFailed(requested,
                            error instanceof VolleyError ? (VolleyError) error : null);
                }
            }
        }, maxWidth, maxHeight, getScaleType(), false, mode, getContext(), false, false, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout tries again, so a view sized after setImage still loads. A new size with the
        // same URL does not reload.
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (imageContainer != null) {
            imageContainer.cancel();
            // Clearing the container makes the first layout after reattaching request the image
            // again.
            setImageBitmap(null);
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so that state-dependent drawables show their new state.
        invalidate();
    }
}
