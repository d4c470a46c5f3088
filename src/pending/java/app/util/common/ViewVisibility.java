/*
 * Decides whether a view counts as viewable: it must be non-null and VISIBLE, and the share of its
 * area on screen must reach a minimum percentage read once from AdUnitParser when the class loads.
 */
package app.util.common;

import android.graphics.Rect;
import android.view.View;

import app.util.AdUnitParser;
import com.ixvevel.colombia.android.commons.CommonUtil;

public class ViewVisibility {

    private static boolean isSufficientlyVisible(View view) {
        try {
            Rect containerRect = new Rect();
            boolean isVisible = view.getGlobalVisibleRect(containerRect); // check if view is being shown.
            if (!isVisible) {
                return false;
            }

            // Areas are computed as long so large views cannot overflow int, and a zero-size view
            // is never viewable; 100 by 120 visible out of 100 by 200 compares 1,200,000 with
            // 1,000,000 when the minimum is 50, so it passes.
            long visibleArea = (long) containerRect.height() * containerRect.width();
            long viewArea = (long) view.getHeight() * view.getWidth();
            // a fully visible view must also start within the screen
            if (visibleArea == viewArea) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                if (location[1] <= 0 || location[1] > CommonUtil.getScreenHeight())
                    return false;
            }

            return (viewArea > 0 && visibleArea * 100 >= viewArea * minVisiblePercent);
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    private static final int minVisiblePercent = AdUnitParser.getMinVisiblePercent();


    public static boolean isViewable(View view) {
        return view != null && view.getVisibility() == View.VISIBLE && ViewVisibility.isSufficientlyVisible(view);
    }

}
