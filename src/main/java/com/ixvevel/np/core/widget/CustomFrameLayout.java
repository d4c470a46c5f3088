/*
 * A frame layout that can force its height to a fixed fraction of its measured width.
 * setHeightRatio stores the fraction and schedules a new layout, and onMeasure applies it after
 * the normal measurement.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

    /**
     * 0 or less leaves measurement untouched; any positive value sets the height to that fraction
     * of the width.
     */
    private float heightRatio;


    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        heightRatio = 0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Children are measured with the original specs first; only this view's own height is
        // overridden afterwards, and the children are not measured again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (heightRatio > 0.f) {
            // For example, width 600 with ratio 0.25 gives a height of 150; the product is
            // truncated toward zero.
            setMeasuredDimension(getMeasuredWidth(), (int) (heightRatio * getMeasuredWidth()));
        }
    }

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
        // The layout request is posted, so the new ratio applies on a later pass.
        post(this::requestLayout);
    }
}
