package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.ixvevel.np.data.model.dottedline.DottedLineConfig;

public class CircularDottedLineView extends View {
    private Paint dashPaint;
    private int dotRadius;
    private int dotSpacing;
    private int dotColor;
    private boolean doubleLine;

    public CircularDottedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void rebuildPaint() {
        dashPaint = new Paint();
        dashPaint.setColor(dotColor);
        dashPaint.setStyle(Paint.Style.FILL);

        Path circle = new Path();
        // Each stamp is a circle of dotRadius whose center is offset 3dp along the path from the
        // stamp point.
        circle.addCircle(AppUtils.dpToPx(getContext(), 3), 0f, dotRadius, Path.Direction.CW);
        // A stamp is placed every dotSpacing pixels along the line, rotated to follow it.
        dashPaint.setPathEffect(new PathDashPathEffect(circle, dotSpacing, 0f, PathDashPathEffect.Style.ROTATE));

        // A software layer is used so the path dash effect is applied when drawing the line.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        invalidate();
    }

    private void setCustomPaintParams(DottedLineConfig lineConfig) {
        dotColor = lineConfig.getDotColor();
        dotSpacing = lineConfig.getDotSpacing();
        dotRadius = lineConfig.getDotRadius();
        doubleLine = lineConfig.isDoubleLine();
    }

    public void updateStyle(DottedLineConfig lineConfig) {
        setCustomPaintParams(lineConfig);
        rebuildPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dashPaint != null) {
            // Dot centers sit dotRadius above the bottom, so the dots touch the bottom edge.
            final float yPos = getHeight() - dotRadius;
            final float xEnd = getWidth();

            canvas.drawLine(0f, yPos, xEnd, yPos, dashPaint);

            if (doubleLine) {
                // Integer math places the second line at 80% of the height, for example height 50
                // gives y 40.
                final float secondLineYPos = getHeight() - (getHeight() * 2) / 10;
                canvas.drawLine(0f, secondLineYPos, xEnd, secondLineYPos, dashPaint);
            }
        }
    }
}
