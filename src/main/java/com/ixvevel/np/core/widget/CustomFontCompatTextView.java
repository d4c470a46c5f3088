/*
 * An AppCompat text view that takes a font name and style number from the CustomFontTextView
 * attributes in XML and applies the font during construction. setFont asks the shared FontManager
 * for a typeface built from the name, the current typeface and the stored style number.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixvevel.np.core.R;
import com.ixvevel.np.core.util.FontManager;

public class CustomFontCompatTextView extends AppCompatTextView {

    public CustomFontCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView,
                0, 0);
        try {
            // The style is stored before setFont is called, because setFont reads this field for
            // the lookup.
            fontStyle = a.getInt(R.styleable.CustomFontTextView_custom_font_style, 0);
            setFont(a.getString(R.styleable.CustomFontTextView_fontName));
        } finally {
            a.recycle();
        }
    }

    private int fontStyle;

    public void setFont(String assetName) {
        // Null or empty input goes back to the default typeface with normal style.
        if (TextUtils.isEmpty(assetName)) {
            setTypeface(null, Typeface.NORMAL);
        } else {
            FontManager fontManager = FontManager.getInstance(getContext());
            Typeface typeface = fontManager.getTypeface(assetName,
                    getTypeface(), fontStyle);
			if (typeface != null) {
                // The style of the current typeface carries over to the new one; when FontManager
                // returns null, the view keeps its current typeface.
                setTypeface(typeface, (getTypeface() != null) ? getTypeface().getStyle() : Typeface.NORMAL);
            }
		}
    }

}
