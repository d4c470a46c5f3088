/*
 * Loops one ring from radius 0 to half the view's smaller side every 1500 ms, fading from full
 * alpha to none. setRippleShape installs the shape, prepares the paint through it and restarts.
 * start cancels any old animator and resets the state, then builds a new animator only when a
 * shape is set. The update listener writes progress and ring radius into the RippleState, and
 * onDraw only reads them.
 */
package com.ixvevel.np.shared.ui.rippleEffect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixvevel.np.shared.ui.rippleEffect.model.RippleState;
import com.ixvevel.np.shared.ui.rippleEffect.shape.RippleShape;

/**
 * Repeating ripple drawn by a RippleShape: one ring grows from the view's center to its edge and
 * fades out, then starts again, while the view is attached and a shape is set.
 */
public class ShapeRipple extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RippleState state = new RippleState(null);
    private ValueAnimator animator;

    public ShapeRipple(Context context) {
        this(context, null);
    }

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setRippleShape(RippleShape shape) {
        state.setShape(shape);
        if (shape != null) {
            shape.setup(getContext(), paint);
        }
        // A null shape also comes through here. start then cancels the running loop and leaves
        // nothing to draw.
        start();
    }

    private void start() {
        if (animator != null) {
            animator.cancel();
        }
        state.reset();
        if (state.getShape() == null) {
            return;
        }
        // A new animator is built on each start, so attaching and a shape change both begin from
        // progress 0.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            state.setProgress((float) a.getAnimatedValue());
            // With max radius 50, progress 0.4 gives ring radius 20, and onDraw then uses alpha
            // (int) (255 * 0.6) = 153.
            state.setRippleRadius(state.getMaxRadius() * state.getProgress());
            invalidate();
        });
        state.setRunning(true);
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        state.setCenterX(w / 2);
        state.setCenterY(h / 2);
        state.setMaxRadius(Math.min(w, h) / 2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state.getShape() != null) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        // Clearing the flag makes onDraw skip drawing until start runs again on attach.
        state.setRunning(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RippleShape shape = state.getShape();
        if (shape == null || !state.isRunning() || state.getRippleRadius() < 0) {
            return;
        }
        int alpha = (int) (255 * (1f - state.getProgress()));
        shape.setAlpha(alpha);
        shape.setMaxRadius(state.getMaxRadius());
        paint.setAlpha(alpha);
        // The color is white at the faded alpha. The last argument is the state's current radius,
        // not the ring radius set by the listener.
        shape.draw(canvas, state.getCenterX(), state.getCenterY(), state.getRippleRadius(),
                Color.argb(alpha, 255, 255, 255), state.getCurrentRadius(), paint);
    }
}
