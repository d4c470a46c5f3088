/*
 * Reads fontName and custom_font_style from the CustomFontTextView attributes at inflation and
 * passes them to FontManager.applyFont. The style is stored, so a later setFont call swaps only
 * the font asset.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ixvevel.np.core.R;
import com.ixvevel.np.core.util.FontManager;

/**
 * A radio button in the app font that its layout names (fontName, custom_font_style).
 */
public class CustomFontRadioButton extends androidx.appcompat.widget.AppCompatRadioButton {

    public CustomFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView,
                0, 0);
        try {
            fontStyle = a.getInt(R.styleable.CustomFontTextView_custom_font_style, 0);
            setFont(a.getString(R.styleable.CustomFontTextView_fontName));
        } finally {
            // Runs in finally, so the TypedArray is returned even if reading the attributes or
            // applying the font throws.
            a.recycle();
        }
    }

    /**
     * 0 when the layout sets no custom_font_style.
     */
    private int fontStyle;

    public void setFont(String assetName) {
        FontManager.applyFont(this, assetName, fontStyle);
    }

}
