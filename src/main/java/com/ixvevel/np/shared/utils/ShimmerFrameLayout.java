/*
 * Draws the children first, then paints one band a third of the width wide over them in
 * dispatchDraw, shifted by progress. startShimmer lazily builds one looping animator whose updates
 * write progress and invalidate. stopShimmer and detach cancel it and zero progress. Nothing is
 * painted unless the animator is started.
 */
package com.ixvevel.np.shared.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose placeholder children are swept by a light band while content loads: the band
 * crosses the frame once per duration, slanted by the tilt angle.
 */
public class ShimmerFrameLayout extends FrameLayout {

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix bandMatrix = new Matrix();
    private long duration = 1200;
    private float tilt = 20f;
    private float progress;
    private ValueAnimator animator;

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setDuration(int durationMs) {
        // Applies at once to a running animator, and startShimmer sets it again on every start.
        this.duration = durationMs;
        if (animator != null) {
            animator.setDuration(durationMs);
        }
    }

    public void setTilt(float tiltDegrees) {
        // Read on every frame, so a new tilt shows on the next redraw of a running shimmer.
        this.tilt = tiltDegrees;
    }

    public void startShimmer() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        animator.setDuration(duration);
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
        }
        progress = 0f;
        invalidate();
    }

    private boolean isShimmerStarted() {
        return animator != null && animator.isStarted();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isShimmerStarted() || getWidth() == 0) {
            return;
        }
        float bandWidth = getWidth() / 3f;
        // CLAMP keeps the edge colors outside the band, and both are transparent. The full-size
        // rect therefore shows light only inside the band.
        LinearGradient gradient = new LinearGradient(0, 0, bandWidth, 0,
                new int[]{Color.TRANSPARENT, Color.argb(110, 255, 255, 255), Color.TRANSPARENT},
                null, Shader.TileMode.CLAMP);
        bandMatrix.reset();
        // The rotation about the origin comes before the shift, so the band slants by tilt degrees
        // while the shift stays horizontal.
        bandMatrix.setRotate(tilt);
        // The band starts fully off the left edge and ends at the right edge. With width 300 the
        // band is 100 wide: progress 0 gives -100, and progress 1 gives -100 + 400 = 300.
        bandMatrix.postTranslate(-bandWidth + (getWidth() + bandWidth) * progress, 0);
        gradient.setLocalMatrix(bandMatrix);
        bandPaint.setShader(gradient);
        canvas.drawRect(0, 0, getWidth(), getHeight(), bandPaint);
    }
}
