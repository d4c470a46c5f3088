/*
 * Shows a native item's bitmap as a parallax image. bind adds a matrix-scaled ImageView one slide
 * height tall and hooks a scroll listener. Each size change runs updateParallax, which crops and
 * scales a copy of the item's bitmap to cover the view, and applyScroll shifts that bitmap through
 * the image matrix. Scroll changes call the translate listener, and releaseResources unhooks it
 * and recycles both owned bitmaps.
 */
package parallax.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.Utils.VisibilityTracker;
import com.ixvevel.colombia.android.service.ColombiaUtil;
import com.ixvevel.colombia.android.service.NativeItem;

public final class ImageParallaxView extends ParallaxItemView {
    private final ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Focus as fractions of the source size; 0.5 centres the crop.
     */
    private float focusX;
    private float focusY;

    /**
     * Both bitmaps belong to this view and are recycled in releaseResources; scaledBitmap is the
     * one displayed.
     */
    private Bitmap sourceBitmap;
    private Bitmap scaledBitmap;

    private NativeItem nativeItem;
    private ImageView parallaxImage;

    private float scale;
    private boolean invertedScroll;
    private int imageOffset;

    public ImageParallaxView(final Context context, final VisibilityTracker.c_2 visibilityChecker, final TranslateListener translateListener) {
        super(context, visibilityChecker, translateListener);
        this.focusX = 0.5f;
        this.focusY = 0.5f;
        this.scrollListener = new ImageScrollListener(translateListener);
    }

    /**
     * Takes the larger ratio so the image covers both the slide height and the padded width: a
     * 500x500 bitmap for a 1000-wide, 1500-high slide gives max(3, 2) = 3.
     */
    private float computeScale(final Bitmap bitmap) {
        int viewWidth = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        final int slideHeight = this.getSlideHeight();
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        final float verticalScale = slideHeight / (float) bitmapHeight;
        final float horizontalScale = viewWidth / (float) bitmapWidth;
        return verticalScale < horizontalScale ? horizontalScale : verticalScale;
    }

    private void addImageView() {
        final ImageView imageView = new ImageView(this.getContext());
        this.parallaxImage = imageView;
        imageView.setContentDescription("parallax_image_view");
        this.parallaxImage.setScaleType(ImageView.ScaleType.MATRIX);
        // A non-positive range means no bounds were set, so one screen height is used.
        if (this.getScrollRange() <= 0) {
            this.setScrollRange(this.getScreenHeight());
        }
        this.setSlideHeight(this.getScrollRange() - this.getScrollBase());
        // The listener sits on both observers so scrolls seen by either reach doTranslate;
        // releaseResources removes both.
        this.parallaxImage.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.getScreenWidth(), this.getSlideHeight());
        this.addView(this.parallaxImage, layoutParams);
        this.getVisibilityChecker().a(getRootView(), parallaxImage);
        this.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
    }

    @Override
    public void recycle() {
        if (this.nativeItem.getImage() != null) {
            this.nativeItem.getImage().recycle();
            this.nativeItem.setImage(null);
        }
        this.releaseResources();
    }

    /**
     * Resets to unit scale, then translates. Normally the image moves up by scrollY minus
     * imageOffset, so scrollY 200 with offset 0 draws it 200 px higher. When inverted, it moves
     * right by imageOffset and up by scrollY. A recycled bitmap cannot be drawn, so invalidation
     * is skipped then.
     */
    @Override
    public void applyScroll(final int scrollY) {
        final Matrix matrix = this.parallaxImage.getImageMatrix();
        matrix.setScale(1f, 1f);
        final float[] arr = new float[9];
        matrix.getValues(arr);
        if (this.invertedScroll)
            matrix.postTranslate((float) this.imageOffset, -(float) scrollY);
        else {
            matrix.postTranslate(0f, ((float) this.imageOffset - scrollY));
        }
        this.parallaxImage.setImageMatrix(matrix);
        if ((this.scaledBitmap != null && !this.scaledBitmap.isRecycled())) {
            this.parallaxImage.invalidate();
        }
    }

    @Override
    public void bind(final NativeItem nativeItem) {
        this.nativeItem = nativeItem;
        this.addImageView();
    }

    @Override
    public void releaseResources() {
        // parallaxImage is null until bind runs.
        if (this.parallaxImage != null)
            this.parallaxImage.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        this.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        if (this.sourceBitmap != null) {
            this.sourceBitmap.recycle();
            this.sourceBitmap = null;
        }
        if (this.scaledBitmap != null) {
            this.scaledBitmap.recycle();
            this.scaledBitmap = null;
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateParallax();
    }

    @Override
    public void updateParallax() {
        // A size change before bind leaves nativeItem null; that and any other failure is caught
        // and logged.
        try {
            if (this.nativeItem.isOffline())
                this.nativeItem.setImage(BitmapFactory.decodeFile(ColombiaUtil.getImageUri(this.nativeItem).toString()));
            if (this.nativeItem.getImage() != null)
                this.sourceBitmap = this.nativeItem.getImage().copy(this.nativeItem.getImage().getConfig(), true);
            if ((this.sourceBitmap != null && !this.sourceBitmap.isRecycled())) {
                this.scale = this.computeScale(this.sourceBitmap);
                final Matrix localMatrix = new Matrix();
                localMatrix.postScale(this.scale, this.scale);
                // The crop is the source area that fills the view once scaled, centred on the
                // focus point and clamped into the bitmap. For 500x500, scale 3, width 1000 and
                // slide 1500, it is 333x500 at x = 250 - 166 = 84, y = 0, about 999x1500 once
                // scaled.
                int localWidth = kotlin.math.MathKt.roundToInt((this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / this.scale);
                int localHeight = kotlin.math.MathKt.roundToInt(this.getSlideHeight() / this.scale);
                int localX = (int) (this.sourceBitmap.getWidth() * this.focusX - localWidth / 2);
                int localY = (int) (this.sourceBitmap.getHeight() * this.focusY - localHeight / 2);
                localX = Math.max(Math.min(localX, this.sourceBitmap.getWidth() - localWidth), 0);
                localY = Math.max(Math.min(localY, this.sourceBitmap.getHeight() - localHeight), 0);
                this.scaledBitmap = Bitmap.createBitmap(this.sourceBitmap, localX, localY, localWidth, localHeight, localMatrix, true);
                this.parallaxImage.setImageBitmap(this.scaledBitmap);
                // Places the new bitmap at once instead of waiting for a scroll.
                this.getTranslateListener().doTranslate();
            }
        } catch (Throwable th) {
            Log.internal("ImageParallaxItemView", "initOnSizeChanged", th);
        }
    }
}
