/*
 * Draws the ripple as one circle of radius rippleRadius around the center in the given color,
 * using the caller's Paint; currentRadius is ignored and setup prepares nothing.
 */
package com.ixvevel.np.shared.ui.rippleEffect.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleRippleShape extends RippleShape {

    @Override
    public void draw(Canvas canvas, int centerX, int centerY, float rippleRadius, int color, int currentRadius, Paint paint) {
        paint.setColor(color);
        canvas.drawCircle(centerX, centerY, rippleRadius, paint);
    }

    @Override
    public void setup(Context ctx, Paint paint) {

    }

}
