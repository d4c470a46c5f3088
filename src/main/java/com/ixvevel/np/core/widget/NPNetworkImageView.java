/*
 * An image view for network images that can size itself from a width ratio or from the loaded
 * bitmap's aspect, and can cross-fade a newly arrived bitmap over the previous image. onMeasure
 * applies the ratio, setImageBitmap adjusts the height and builds the fade, and setImageResource
 * sets a fixed ratio for the default placeholder.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ixvevel.np.android.volley.toolbox.NetworkImageView;
import com.ixvevel.np.android.volley.toolbox.ImageLoader;

public class NPNetworkImageView extends NetworkImageView {
    /**
     * Fixed once for all instances from ImageLoader.LEGACY_DEVICE; when false, bitmaps are set
     * directly with no fade.
     */
    private static final boolean crossFadeEnabled = !ImageLoader.LEGACY_DEVICE;
    /**
     * When true, the height follows each bitmap's aspect, and the default placeholder gets a 0.75
     * ratio.
     */
    private boolean autoHeight;
    private float heightRatio;
    private boolean skipTransition;
    /**
     * Compared with the spec width in onMeasure; the ratio path runs only when the two differ.
     */
    private int lastWidth;

    public NPNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NPNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0.f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (lastWidth != width) {
                // For example, a width of 360 with a ratio of 0.5625 gives 202, since 202.5 is
                // truncated.
                int height = (int) (width * heightRatio);
                // The layout params are written as well as the measured size, and super.onMeasure
                // is skipped entirely on this path.
                getLayoutParams().height = height;
                setMeasuredDimension(width, height);
                return;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
        // The layout request is posted, so the new ratio is measured on a later pass.
        post(this::requestLayout);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The fade and height logic need both an existing drawable to fade from and a new bitmap;
        // the first image or a null bitmap goes straight to the superclass.
        if (getDrawable() != null && bm != null) {
            if (autoHeight) {
                int w = bm.getWidth();

                // Scales the bitmap height by viewWidth / bitmapWidth: an 800x600 bitmap in a
                // 400px-wide view gives 300. A view width of 0 yields 0, which the next check
                // skips.
                int h = (int) (bm.getHeight() * 1.f * getWidth() / w);
                if (h > 0) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    if (h != lp.height) {
                        lp.height = h;
                        // Clearing the ratio stops onMeasure from overriding the height just set,
                        // and it also posts a relayout.
                        setHeightRatio(0.f);
                    }
                }
            }

            if (crossFadeEnabled && !skipTransition) {
                Drawable old = getDrawable();
                if (old instanceof TransitionDrawable) {
                    // If the previous image was itself a fade, only its end layer is kept, so the
                    // transitions never nest.
                    old = ((TransitionDrawable) old).getDrawable(1);
                }
                Drawable start =
                        old;
                Drawable end = new BitmapDrawable(getResources(), bm);
                Drawable[] layers = {start, end};

                TransitionDrawable drawable = new TransitionDrawable(layers);
                // With cross-fade off, the old layer stays drawn at full opacity while the new
                // bitmap fades in over it for 300 ms.
                drawable.setCrossFadeEnabled(false);
                setImageDrawable(drawable);
                drawable.startTransition(300);
            } else {
                super.setImageBitmap(bm);
            }
        } else {
            super.setImageBitmap(bm);
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (autoHeight && resId == getDefaultImageId() && resId != 0) {
            // The placeholder gets a 3:4 height-to-width box, for example 300px tall at 400px
            // wide, until a real bitmap resizes the view.
            setHeightRatio(0.75f);
        }
        super.setImageResource(resId);
    }

    public void setSkipTransition(boolean skipTransition) {
        this.skipTransition = skipTransition;
    }
}
