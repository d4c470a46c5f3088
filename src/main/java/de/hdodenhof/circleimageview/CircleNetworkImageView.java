/*
 * Clips the network image view to a circle through an outline provider. The outline is the largest
 * circle centred in the view, and clipping to that outline is switched on.
 */
package de.hdodenhof.circleimageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.ixvevel.np.core.widget.NPNetworkImageView;

/**
 * Network image view whose picture is clipped to the circle that fits its bounds.
 */
public class CircleNetworkImageView extends NPNetworkImageView {

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // For a 200 by 120 view, size is 120, left is 40 and top is 0, which gives the
                // oval from (40,0) to (160,120).
                int size = Math.min(view.getWidth(), view.getHeight());
                int left = (view.getWidth() - size) / 2;
                int top = (view.getHeight() - size) / 2;
                outline.setOval(left, top, left + size, top + size);
            }
        });
        // Without this the outline would only shape the shadow, and the image would still draw as
        // a rectangle.
        setClipToOutline(true);
    }
}
