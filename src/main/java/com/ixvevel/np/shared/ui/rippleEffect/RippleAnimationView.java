/*
 * Draws a fixed red dot at a quarter of the view's smaller side. While the RippleState runs, it
 * also draws a ring that grows from the dot's radius to half that side as its alpha falls to zero.
 * One lazily built ValueAnimator loops progress from 0 to 1 every 1200 ms, and onDraw derives
 * radius and alpha from it. Attaching restarts a run that detaching cancelled.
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
import com.ixvevel.np.shared.ui.rippleEffect.shape.CircleRippleShape;

/**
 * A red dot that, while animating, sends a fading ring out from its center (the "new content"
 * mark of home tabs and live blog rows).
 */
public class RippleAnimationView extends View {

    private static final int RIPPLE_COLOR = Color.RED;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RippleState state = new RippleState(new CircleRippleShape());
    private ValueAnimator animator;
    private boolean rippleEnabled = true;

    public RippleAnimationView(Context context) {
        this(context, null);
    }

    public RippleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        state.getShape().setup(context, paint);
        state.reset();
    }

    /**
     * With the ripple disabled only the dot is drawn and setAnimating(true) starts nothing.
     */
    public void setRippleEnabled(boolean enabled) {
        rippleEnabled = enabled;
        // Enabling starts the ripple at once and disabling stops it. The flag cannot be changed
        // without also changing the motion.
        setAnimating(enabled);
    }

    public void setAnimating(boolean animating) {
        if (animating && rippleEnabled) {
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(1200);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.addUpdateListener(a -> {
                    state.setProgress((float) a.getAnimatedValue());
                    invalidate();
                });
            }
            state.setRunning(true);
            // ValueAnimator.start on a running animator restarts it from 0. The check keeps
            // repeated calls from making the ring jump back.
            if (!animator.isStarted()) {
                animator.start();
            }
        } else {
            if (animator != null) {
                // The animator is kept after cancel, so a later start reuses it with its update
                // listener still attached.
                animator.cancel();
            }
            state.reset();
            invalidate();
        }
    }

    public boolean isAnimating() {
        return state.isRunning();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        state.setCenterX(w / 2);
        state.setCenterY(h / 2);
        // Uses integer division: a 41x30 view gets center (20, 15), max radius 15 and start radius
        // 7.
        state.setMaxRadius(Math.min(w, h) / 2);
        state.setStartRadius(Math.min(w, h) / 4);
        state.getShape().setMaxRadius(state.getMaxRadius());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching only cancels the animator and leaves the running flag as it was. A view that
        // was animating therefore resumes here.
        if (state.isRunning()) {
            setAnimating(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int start = state.getStartRadius();
        if (state.isRunning()) {
            // A 40x40 view has start 10 and max 20. At progress 0.5 the ring radius is 10 + 10 *
            // 0.5 = 15, and alpha is (int) (255 * 0.5) = 127.
            float radius = start + (state.getMaxRadius() - start) * state.getProgress();
            state.setRippleRadius(radius);
            int alpha = (int) (255 * (1f - state.getProgress()));
            state.getShape().setAlpha(alpha);
            paint.setAlpha(alpha);
            state.getShape().draw(canvas, state.getCenterX(), state.getCenterY(), radius,
                    Color.argb(alpha, Color.red(RIPPLE_COLOR), Color.green(RIPPLE_COLOR), Color.blue(RIPPLE_COLOR)),
                    (int) radius, paint);
        }
        // Alpha returns to full after the ring, so the dot is always drawn opaque on top of it.
        paint.setAlpha(255);
        state.getShape().draw(canvas, state.getCenterX(), state.getCenterY(), start, RIPPLE_COLOR, start, paint);
    }
}
