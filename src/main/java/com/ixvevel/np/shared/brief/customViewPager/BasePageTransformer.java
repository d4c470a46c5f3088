/*
 * Contract for the brief page animations: BaseViewPager calls transformPage for each page on every
 * scroll step, but only while isTransformEnabled returns true.
 */
package com.ixvevel.np.shared.brief.customViewPager;

import android.view.View;

/**
 * A page transformation for BaseViewPager: position is the page's offset from the current page,
 * 0 on screen, -1 one page to the left, 1 one page to the right.
 */
public abstract class BasePageTransformer {

    protected abstract boolean isTransformEnabled();

    protected abstract void transformPage(View view, float pos);
}
