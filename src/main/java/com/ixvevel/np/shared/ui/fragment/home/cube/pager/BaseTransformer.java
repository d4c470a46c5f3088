/*
 * Turns ViewPager's page transform callback into one that also receives the page index, read from
 * the page's tag, and offers helpers that classify a scroll offset.
 */
package com.ixvevel.np.shared.ui.fragment.home.cube.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void transformPage(View page, int pageIndex, float positionOffset);

    @Override
    public void transformPage(View page, float position) {
        // The tag must be an Integer; a missing or other tag throws here when cast or unboxed.
        transformPage(page, (Integer)page.getTag(), position);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public static boolean isInRange(float position) {
        // Offsets of exactly -1 and 1 count as in range.
        return position <= 1 && position >= -1;
    }

    public static boolean isLeft(float position) {
        return (position < 0);
    }

    public static boolean isRight(float position) {
        return (position > 0);
    }
}
