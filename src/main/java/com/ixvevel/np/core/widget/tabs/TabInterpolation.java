/*
 * Shared fast-out-slow-in easing and integer interpolation for tab animations.
 */
package com.ixvevel.np.core.widget.tabs;

import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

class TabInterpolation {

    final static Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * Rounds the offset, e.g. lerp(10, 20, 0.25f) = 10 + round(2.5) = 13.
     */
    static int lerp(int start, int end, float fraction) {
        return start + Math.round(fraction * (end - start));
    }
}
