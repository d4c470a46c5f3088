/*
 * Draws a row of round page-indicator dots pinned to the bottom of a FrameLayout. setPagination
 * sets how many dots to show, the smaller of count and max, and builds a centred horizontal
 * container only when count exceeds 1. refreshDots then rebuilds every dot, giving the one chosen
 * by isHighlighted the highlight radius and colour. The radius, margin and colour setters only
 * store values: colours are read at each draw, while radii and margin set a dot's box size only
 * when refreshDots next runs.
 */
package com.ixvevel.np.shared.ui.fragment.gallery.views.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class IndicatingGalleryViewPager extends FrameLayout {
    private LinearLayout dotContainer;
    private int highlightColor = Color.RED;
    private int normalRadius;
    private int highlightRadius;
    private int nonHighlightColor = Color.GRAY;
    private int circleMargin;
    private int pageCount;

    public IndicatingGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initDefaults();
    }

    private void createContainer() {
        this.dotContainer = new LinearLayout(this.getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        this.dotContainer.setLayoutParams(params);
        this.dotContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.dotContainer.setGravity(Gravity.CENTER);
    }

    private void initViews() {
        // The container must exist before refreshDots, which does nothing while it is null.
        this.createContainer();
        this.refreshDots(0);
        this.addView(this.dotContainer);
    }

    /**
     * Each dot sits in a square wrapper of side 2 × radius + circleMargin; with the default 4 dp
     * radius at density 2 (8 px) and margin 7 that is 23 px.
     */
    private View createDot(int pos, int currentPage) {
        int radius = isHighlighted(pos, currentPage) ? this.highlightRadius : this.normalRadius;
        LinearLayout wrapper = new LinearLayout(this.getContext());
        LayoutParams params = new LayoutParams(2 * radius + this.circleMargin, 2 * radius + this.circleMargin);
        params.gravity = Gravity.CENTER_VERTICAL;
        wrapper.setLayoutParams(params);
        View dot = this.isHighlighted(pos, currentPage) ? new HighlightDot(this.getContext()) : new NormalDot(this.getContext());
        wrapper.addView(dot);
        return wrapper;
    }

    private void initDefaults() {
        // Both radii default to 4 dp converted to pixels by screen density, while the margin is a
        // raw 7 px.
        this.normalRadius = this.highlightRadius = (int) (4.0F * this.getContext().getResources().getDisplayMetrics().density);
        this.circleMargin = 7;
    }

    private boolean isHighlighted(int pos, int currentPage) {
        // Dot positions run from 1 to pageCount while currentPage counts from 0 and wraps: with 3
        // dots, page 0 lights dot 1, page 2 gives 3 % 3 = 0 and lights dot 3, and page 4 gives 5 %
        // 3 = 2 and lights dot 2.
        int highlight = (currentPage + 1) % this.pageCount;
        if (highlight == 0) {
            highlight = this.pageCount;
        }

        return pos == highlight;
    }

    public void setRadii(int highlight, int normal) {
        this.highlightRadius = highlight;
        this.normalRadius = normal;
    }

    public void setPagination(int count, int max) {
        this.pageCount = Math.min(max, count);
        // Drops any previous dot row first, so a single page leaves no indicator at all.
        this.removeAllViews();
        if (count > 1) {
            this.initViews();
        }

    }

    public void refreshDots(int currentPage) {
        if (this.dotContainer != null) {
            this.dotContainer.removeAllViews();

            // With pageCount 0 the loop never runs, so isHighlighted is never reached with a zero
            // divisor.
            for(int i = 1; i <= this.pageCount; ++i) {
                View dot = this.createDot(i, currentPage);
                this.dotContainer.addView(dot);
            }

        }
    }

    public void setCircleMargin(int cicleMargin) {
        this.circleMargin = cicleMargin;
    }

    public void setHighLightColor(int color) {
        this.highlightColor = color;
    }

    public void setNonHighLightColor(int color) {
        this.nonHighlightColor = color;
    }

    private class HighlightDot extends View {
        public HighlightDot(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(IndicatingGalleryViewPager.this.highlightColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // The circle is centred at (radius, radius), so it touches the dot's top and left
            // edges and the wrapper's extra margin falls to its right and bottom.
            canvas.drawCircle(
                    (float) IndicatingGalleryViewPager.this.highlightRadius,
                    (float) IndicatingGalleryViewPager.this.highlightRadius,
                    (float) IndicatingGalleryViewPager.this.highlightRadius, paint);
        }
    }

    private class NormalDot extends View {
        public NormalDot(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(IndicatingGalleryViewPager.this.nonHighlightColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            canvas.drawCircle((float) IndicatingGalleryViewPager.this.normalRadius,
                    (float) IndicatingGalleryViewPager.this.normalRadius,
                    (float) IndicatingGalleryViewPager.this.normalRadius, paint);
        }
    }
}
