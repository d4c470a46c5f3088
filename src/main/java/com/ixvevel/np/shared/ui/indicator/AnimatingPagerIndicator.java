/*
 * Draws one gray dot per pager page, up to MAX_DOTS, and a larger white dot at the current
 * position. attach registers the view as the pager's page listener and reads the starting page,
 * and onPageSelected then moves the white dot through setPosition. start animates offset from 0 to
 * 1 and back. onDraw shifts the white dot by offset times the dot spacing, so the hint slides it
 * one step right and back.
 */
package com.ixvevel.np.shared.ui.indicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Dot strip over a ViewPager: one dot per page (at most MAX_DOTS), the current page's dot filled.
 * start() plays the swipe hint, the selected dot sliding one step towards the next page and back,
 * and reports its start and end to the listener given to attach.
 */
public class AnimatingPagerIndicator extends View implements ViewPager.OnPageChangeListener {

    public interface IndicatorListener {
        void onAnimationStart(Animator animator);

        void onAnimationEnd(Animator animator);
    }

    public interface AnimatorListener extends IndicatorListener {
    }

    /**
     * With more pages than this, the white dot stays on the last dot for every later page.
     */
    private static final int MAX_DOTS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Four density-independent pixels, for example 8 px at density 2; the dot spacing in onDraw is
     * derived from this value.
     */
    private final float radius;
    private ViewPager pager;
    private IndicatorListener listener;
    private int position;
    private float offset;

    public AnimatingPagerIndicator(Context context) {
        this(context, null);
    }

    public AnimatingPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void attach(ViewPager pager, boolean animate, IndicatorListener listener) {
        // Unregisters from the previous pager first, so that pager's page changes stop moving the
        // dots.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }
        this.pager = pager;
        this.listener = listener;
        // A null pager is accepted; the dot count is then 0 and nothing is drawn.
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            position = pager.getCurrentItem();
        }
        invalidate();
        if (animate) {
            start();
        }
    }

    public void setup(ViewPager pager, boolean animate, IndicatorListener listener) {
        attach(pager, animate, listener);
    }

    public void setPosition(int position) {
        this.position = position;
        // Resets the hint offset; a hint that is still running sets it again on its next frame.
        offset = 0;
        invalidate();
    }

    public void start() {
        // Going 0 to 1 to 0 over 800 ms moves the white dot one full step right and back.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setDuration(800);
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                if (listener != null) listener.onAnimationStart(a);
            }

            @Override
            public void onAnimationEnd(Animator a) {
                // Forced to 0 so that the dot rests exactly on its page once the hint ends.
                offset = 0;
                if (listener != null) listener.onAnimationEnd(a);
            }
        });
        animator.start();
    }

    public void startAnimation() {
        start();
    }

    private int getDotCount() {
        if (pager == null || pager.getAdapter() == null) return 0;
        return Math.min(pager.getAdapter().getCount(), MAX_DOTS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) return;
        float step = radius * 4;
        // Centres the row. With width 200 px, radius 8 and 5 dots, step is 32 and startX is (200 -
        // 128) / 2 = 36, so the dot centres run from 36 to 164.
        float startX = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, y, radius, paint);
        }
        // Clamps the page to the dots drawn; page 7 with 5 dots fills index 4.
        int selected = Math.max(0, Math.min(position, count - 1));
        paint.setColor(Color.WHITE);
        // At offset 1 the white dot sits one step past its page, beyond the last gray dot when the
        // last page is selected.
        canvas.drawCircle(startX + (selected + offset) * step, y, radius * 1.25f, paint);
    }

    /**
     * Left empty because only the settled page moves the dots, not the scrolling in between.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
