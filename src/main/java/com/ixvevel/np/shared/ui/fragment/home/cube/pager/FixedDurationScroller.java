package com.ixvevel.np.shared.ui.fragment.home.cube.pager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller whose scroll duration is scaled by a configurable factor.
 */
public class FixedDurationScroller extends Scroller {

    /**
     * 1 keeps the duration as requested; 2 doubles it and 0.5 halves it.
     */
    private double scrollFactor = 1;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The result is cut to an int, so a 250 ms scroll with factor 1.5 lasts 375 ms and a
        // factor of 0 ends the scroll at once.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
