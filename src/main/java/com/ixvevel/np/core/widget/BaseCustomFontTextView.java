/*
 * A plain AppCompatTextView with the one- and two-argument constructors, kept as the superclass
 * that CustomFontTextView builds on.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BaseCustomFontTextView extends AppCompatTextView {

    public BaseCustomFontTextView(Context context) {
        super(context);
    }

    public BaseCustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
