/*
 * A ViewPager that can switch off swiping and can fix its height as a fraction of its measured
 * width. The swipe flag gates both touch interception and touch handling, while the ratio is
 * applied after the normal measurement.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.nplogger.AppLogger;

public class SwipeControlledViewPager extends ViewPager {


    private boolean swipeDisabled;
    private float heightRatio;


    public SwipeControlledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping disabled, touches are never intercepted, so child views still receive them.
        return !swipeDisabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Any exception from measuring is logged and not passed up to the layout pass.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (heightRatio > 0.f) {
                // For example, width 720 with ratio 0.5 gives 360; the pages themselves were
                // already measured with the original spec.
                setMeasuredDimension(getMeasuredWidth(), (int) (heightRatio * getMeasuredWidth()));
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With swiping disabled, this returns false without passing the event on, so the pager
        // does not move under a drag.
        return !swipeDisabled && super.onTouchEvent(ev);
    }

    public void setHeightRatio(float heightRatio) {
        // No relayout is requested here; the new ratio applies at the next measure pass.
        this.heightRatio = heightRatio;
    }

    public void setSwipeDisabled(boolean swipeDisabled) {
        this.swipeDisabled = swipeDisabled;
    }
}
