/*
 * Hooks for rendering a picture: beginRender and endRender bracket the pass with the canvas and
 * view box, and per-element calls let an implementation draw or return a replacement for each
 * element by its id.
 */
package com.ixvevel.np.shared.sharp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface PictureRenderer
{
	<T> void drawElement(String elementId, T element, Canvas canvas, Paint paint);
	<T> T renderElement(String elementId, T element, RectF elementRect, Canvas canvas, RectF viewBox, Paint paint);
	void beginRender(Canvas canvas, RectF viewBox);
	void endRender(Canvas canvas, RectF viewBox);
}
