/*
 * Draws a coach-mark overlay that paints the whole view in the overlay colour except a centred
 * circle, which stays clear and is outlined by a thin 2-pixel ring. The paints are built once in
 * the constructor. onDraw rebuilds the shared path from the canvas size on every draw and then
 * paints the ring and the inverse-filled path.
 */
package com.ixvevel.np.shared.ui.brief.coachmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixvevel.np.shared.R;

public class FocusView extends View {
   private Paint fillPaint;
   private Paint strokePaint;
   private Path focusPath = new Path();

   public FocusView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initPaints();
   }

   private void initPaints() {
      this.fillPaint = new Paint();
      this.fillPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.brief_coackmark_bg_color));
      this.strokePaint = new Paint();
      this.strokePaint.setColor(ContextCompat.getColor(this.getContext(), R.color.transparent_color_30));
      this.strokePaint.setStrokeWidth(2.0F);
      this.strokePaint.setStyle(Paint.Style.STROKE);
   }

   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // The path field is reused across draws, so it must be reset here; without the reset, every
      // frame would add another circle to it.
      this.focusPath.reset();
      float radius;
      int strokeWidth;
      // The circle fits the shorter side with a 10-pixel margin. For example, a 200×300 canvas
      // gives radius 200/2−10 = 90 and strokeWidth (300−200)/2 = 50, and integer division
      // truncates odd sizes before the float cast.
      if (canvas.getWidth() < canvas.getHeight()) {
         radius = (float)(canvas.getWidth() / 2 - 10);
         strokeWidth = (canvas.getHeight() - canvas.getWidth()) / 2;
      } else {
         radius = (float)(canvas.getHeight() / 2 - 10);
         strokeWidth = (canvas.getWidth() - canvas.getHeight()) / 2;
      }

      this.fillPaint.setStrokeWidth((float)strokeWidth);
      this.focusPath.addCircle((float)(canvas.getWidth() / 2), (float)(canvas.getHeight() / 2), radius, Path.Direction.CW);
      // Inverse fill covers everything outside the focus circle.
      this.focusPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
      canvas.drawCircle((float)(canvas.getWidth() / 2), (float)(canvas.getHeight() / 2), radius, this.strokePaint);
      canvas.drawPath(this.focusPath, this.fillPaint);
   }
}
