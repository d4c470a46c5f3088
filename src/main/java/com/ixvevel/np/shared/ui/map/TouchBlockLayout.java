/*
 * A RelativeLayout that, while blocking is on, consumes every touch before it reaches itself or
 * its children and dims itself to half opacity; setDisallowTouch switches both the blocking and
 * the dimming.
 */
package com.ixvevel.np.shared.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchBlockLayout extends RelativeLayout {
    private boolean disallowTouch;

    protected TouchBlockLayout() {
        super(null);
    }

    public TouchBlockLayout(Context context) {
        super(context);
    }

    public TouchBlockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled, so no child receives it.
        if (disallowTouch) return true;
        return super.dispatchTouchEvent(ev);
    }

    public void setDisallowTouch(boolean requestedDisallow) {
        disallowTouch = requestedDisallow;
        if (disallowTouch) {
            setAlpha(0.5F);
        } else {
            setAlpha(1);
        }
    }
}
