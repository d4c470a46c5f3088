/*
 * A relative layout whose height can be tied to its width by a ratio. When the width changes,
 * onMeasure writes the derived height into the layout params and measures the children against it.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RatioControlledRelativeLayout extends RelativeLayout {

    private float heightRatio;
    /**
     * Compared with the spec width; the height is derived only when they differ.
     */
    private int lastWidth;

    public RatioControlledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0.f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width != lastWidth) {
                // For example, width 1080 with ratio 0.5 gives a height of 540; the product is
                // truncated.
                getLayoutParams().height = (int) (width * heightRatio);
                setMeasuredDimension(width, getLayoutParams().height);
                // An EXACTLY spec makes super.onMeasure size this view and its children to the
                // derived height, and super's own measured size replaces the one set above.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
        // Posted, so the layout request runs after the current pass instead of inside it.
        post(this::requestLayout);
    }
}
