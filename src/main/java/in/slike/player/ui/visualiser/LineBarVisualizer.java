/*
 * Draws the waveform as a row of vertical bars mirrored about a horizontal centre line, one bar
 * per density slot. init() sets 50 bars with a 4-pixel gap. onDraw samples bytes evenly across the
 * slots, and setDensity changes the bar count within fixed limits.
 */
package in.slike.player.ui.visualiser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class LineBarVisualizer extends BaseVisualizer {
    private Paint middleLine;
    private float density;
    private int gap;

    public LineBarVisualizer(Context context) {
        super(context);
    }

    public LineBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineBarVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        density = 50;
        gap = 4;
        middleLine = new Paint();
        middleLine.setColor(Color.BLUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(middleLine.getColor() != Color.BLUE)
            middleLine.setColor(color);
        if (bytes != null) {
            // Example: a width of 1000 and a density of 50 give 20-pixel slots, drawn with a
            // 16-pixel stroke once the 4-pixel gap is taken off. With 1024 bytes, div is 20.48, so
            // each bar takes roughly every 20th sample.
            float barWidth = getWidth() / density;
            float div = bytes.length / density;

            canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, middleLine);

            paint.setStrokeWidth(barWidth - gap);

            for (int i = 0; i < density; i++) {
                int bytePosition = (int) Math.ceil(i * div);

                // Bar half-length shrinks as the sample magnitude grows, using integer math. With
                // height 400, a byte of 0 reaches both edges (topY 0, bottomY 400). A byte of 64
                // gives 100 and 300. A byte of -128 gives a zero-length bar, because abs is taken
                // after the byte widens to int.
                int bottomY = (getHeight() / 2) + (128 - Math.abs(bytes[bytePosition])) * (getHeight() / 2) / 128;
                int topY = (getHeight() / 2) - (128 - Math.abs(bytes[bytePosition])) * (getHeight() / 2) / 128;

                float cX = i * barWidth + barWidth / 2;
                float cY = getHeight() / 2;
                canvas.drawLine(cX, topY, cX, cY, paint);
                canvas.drawLine(cX, bottomY, cX, getHeight() / 2, paint);
            }
            super.onDraw(canvas);
        }
    }
    public void setDensity(float density) {
        if(this.density > 180){
            middleLine.setStrokeWidth(1);
            gap = 1;
        }
        else gap = 4;
        this.density = density;
        // Values above 256 are capped at 250 with no gap between bars. Values at or below 10
        // become 10, and anything else is kept as given.
        if(density > 256){
            this.density = 250;
            gap = 0;
        }
        else if(density <= 10)
            this.density = 10;
    }
}
