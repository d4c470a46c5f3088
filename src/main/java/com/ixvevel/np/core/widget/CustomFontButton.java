/*
 * A button whose font and compound drawables come from the CustomFontTextView styleable attributes
 * in its layout XML. The constructor reads the four side drawables, a style number and a font
 * name. setFont then passes the name, the current typeface and that style number to the shared
 * FontManager, and applies whatever typeface comes back.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.ixvevel.np.core.R;
import com.ixvevel.np.core.util.FontManager;

public class CustomFontButton extends AppCompatButton {

    /**
     * Value of custom_font_style, or 0 when the attribute is absent; it must be set before setFont
     * runs, because every lookup passes it along.
     */
    private int fontStyle;

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme theme = context.getTheme();
        // Both the default style attribute and the default style resource are 0, so values come
        // only from the XML attributes and the theme.
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView,
                0, 0);
        Drawable l = a.getDrawable(R.styleable.CustomFontTextView_drawableLeft);
        Drawable r = a.getDrawable(R.styleable.CustomFontTextView_drawableRight);
        Drawable b = a.getDrawable(R.styleable.CustomFontTextView_drawableBottom);
        Drawable t = a.getDrawable(R.styleable.CustomFontTextView_drawableTop);
        try {
            fontStyle = a.getInt(R.styleable.CustomFontTextView_custom_font_style, 0);
            // The framework expects left, top, right, bottom, so the locals are passed in a
            // different order from the one they were read in.
            setCompoundDrawablesWithIntrinsicBounds(l, t, r, b);

            setFont(a.getString(R.styleable.CustomFontTextView_fontName));
        } finally {
            a.recycle();
        }
    }

    public void setFont(String assetName) {
        // A null or empty name resets the button to the default typeface with normal style.
        if (TextUtils.isEmpty(assetName)) {
            setTypeface(null, Typeface.NORMAL);
        } else {
            FontManager fontManager = FontManager.getInstance(getContext());
            Typeface typeface = fontManager.getTypeface(assetName,
                    getTypeface(), fontStyle);
            if (typeface != null) {
                // The style of the typeface set before the swap is kept, so a bold button stays
                // bold in the new face; a null result from FontManager leaves the current typeface
                // in place.
                setTypeface(typeface, (getTypeface() != null) ? getTypeface().getStyle() : Typeface.NORMAL);
            }
        }
    }

}
