package com.ixvevel.np.shared.sharp;

import android.graphics.Picture;
import android.graphics.RectF;
import android.view.View;

/**
 * Holds a recorded picture and its view bounds. The clip bounds set through setClipBounds are not
 * used by either build method.
 */
public class SvgDrawableBuilder {
	private final Picture picture;
	private final RectF viewBounds;
	private RectF clipBounds = null;

	SvgDrawableBuilder(Picture picture, RectF viewBounds) {
		this.picture = picture;
		this.viewBounds = viewBounds;
	}

	/**
	 * Builds a Drawable for the picture of this builder.
	 * @return a SvgDrawable.
	 */
	public SvgDrawable build() {
		// Each call wraps the same Picture in a new drawable.
		return new SvgDrawable(picture);
	}

	/**
	 * Builds a view drawable for the picture of this builder.
	 * @param targetView a view to bind the SvgDrawable to.
	 * @return a SvgDrawable.
	 */
	@Deprecated
	public SvgDrawable buildForView(View targetView) {
		return new SvgDrawable(targetView, picture);
	}

	void setClipBounds(RectF clipBounds) {
		this.clipBounds = clipBounds;
	}
}
