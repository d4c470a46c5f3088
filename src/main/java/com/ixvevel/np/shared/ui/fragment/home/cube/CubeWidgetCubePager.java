/*
 * Cube pager whose page-change animation length can be scaled. The constructor uses reflection to
 * replace ViewPager's private scroller with a FixedDurationScroller built on ViewPager's own
 * interpolator, and setScrollDurationFactor passes the factor on to it.
 */
package com.ixvevel.np.shared.ui.fragment.home.cube;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.shared.ui.fragment.home.cube.pager.BaseCubePager;
import com.ixvevel.np.shared.ui.fragment.home.cube.pager.FixedDurationScroller;

import java.lang.reflect.Field;

public class CubeWidgetCubePager extends BaseCubePager {
    private FixedDurationScroller cubeScroller = null;

    public CubeWidgetCubePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.replaceScroller();
    }

    // Swaps the ViewPager's private scroller for one whose scroll duration can be scaled
    private void replaceScroller() {
        try {
            Class<?> viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = viewpager.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            // sInterpolator is a static field, so it is read with a null receiver.
            this.cubeScroller = new FixedDurationScroller(this.getContext(), (Interpolator)interpolator.get(null));
            scroller.set(this, this.cubeScroller);
        } catch (Exception ignored) {
        }

    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (this.cubeScroller != null) {
            this.cubeScroller.setScrollFactor(scrollFactor);
        }

    }
}
