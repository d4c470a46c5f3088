/*
 * Base for ripple shapes: subclasses draw one frame from the center, radii and color with a Paint
 * the caller supplies, and may prepare that Paint in setup. alpha and maxRadius are only stored
 * here for subclasses.
 */
package com.ixvevel.np.shared.ui.rippleEffect.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class RippleShape {

    protected int alpha;
    protected int maxRadius;

    public void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
    }
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public abstract void draw(Canvas canvas, int centerX, int centerY, float rippleRadius, int color, int currentRadius, Paint paint);

    public abstract void setup(Context ctx, Paint paint);

}
