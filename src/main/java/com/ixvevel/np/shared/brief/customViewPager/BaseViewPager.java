/*
 * ViewPager that takes a BasePageTransformer and wraps it in the framework's PageTransformer,
 * which the pager calls for every page on each scroll step.
 */
package com.ixvevel.np.shared.brief.customViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the brief cards; takes the brief page transformers, which run only while enabled.
 */
public class BaseViewPager extends ViewPager {

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageTransformer(boolean reverseDrawingOrder, final BasePageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Checked on every call, so a transformer can switch itself off or on mid-scroll;
                // while it is off, pages keep the transform they last had.
                if (transformer.isTransformEnabled()) {
                    transformer.transformPage(page, position);
                }
            }
        });
    }
}
