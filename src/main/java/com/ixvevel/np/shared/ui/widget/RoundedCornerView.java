/*
 * A CardView subclass that adds only the two-argument constructor that layout inflation calls.
 */
package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class RoundedCornerView extends CardView {
	public RoundedCornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
