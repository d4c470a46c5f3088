/*
 * Wraps a recorded Picture as a Drawable: it draws the picture stretched to the drawable's bounds
 * and reports the picture's size as its intrinsic size.
 */
package com.ixvevel.np.shared.sharp;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws a recorded svg picture scaled to its bounds; its intrinsic size is the picture's size.
 */
public class SvgDrawable extends Drawable {
	private final Picture picture;

	public SvgDrawable(Picture picture) {
		this.picture = picture;
	}

	public SvgDrawable(View view, Picture picture) {
		this(picture);
		// pictures draw only on a software layer
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Before bounds are set, the picture draws at its own size from the origin.
		if (bounds.isEmpty()) bounds = new Rect(0, 0, picture.getWidth(), picture.getHeight());
		// drawPicture with a rectangle scales the picture to fill it, so the aspect ratio follows
		// the bounds.
		canvas.drawPicture(picture, bounds);
	}

	@Override
	public int getIntrinsicWidth() {
		return picture.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return picture.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
