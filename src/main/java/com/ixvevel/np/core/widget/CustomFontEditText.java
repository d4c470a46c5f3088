/*
 * An editable text field that applies the font named in its XML attributes while it is
 * constructed. The style number is read first and kept in a field, and setFont sends it with the
 * name and the current typeface to the shared FontManager.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixvevel.np.core.R;
import com.ixvevel.np.core.util.FontManager;

public class CustomFontEditText extends androidx.appcompat.widget.AppCompatEditText {

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView,
                0, 0);
        try {
            // Missing attribute gives style 0, and this must be assigned before the setFont call
            // that follows.
            fontStyle = a.getInt(R.styleable.CustomFontTextView_custom_font_style, 0);
            setFont(a.getString(R.styleable.CustomFontTextView_fontName));
        } finally {
            a.recycle();
        }
    }

    private int fontStyle;

    /**
     * Can also be called later to switch fonts; an empty or null name resets the field to the
     * default typeface with normal style.
     */
    public void setFont(String assetName) {
        if (TextUtils.isEmpty(assetName)) {
            setTypeface(null, Typeface.NORMAL);
        } else {
            FontManager fontManager = FontManager.getInstance(getContext());
            Typeface typeface = fontManager.getTypeface(assetName,
                    getTypeface(), fontStyle);
            if (typeface != null) {
                // The new face takes the style of the typeface that was set before it, or normal
                // when there was none, and a null lookup result changes nothing.
                setTypeface(typeface, (getTypeface() != null) ? getTypeface().getStyle() : Typeface.NORMAL);
            }
        }
    }

}
