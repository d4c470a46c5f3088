/*
 * A text view that reads a style number and four compound drawables from the CustomFontTextView
 * attributes, and applies a font only when setFont is called with a name. The shared FontManager
 * builds the typeface from that name, the current typeface and the stored style. Any exception
 * while the attributes are applied is logged and not thrown.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixvevel.np.core.R;
import com.ixvevel.np.core.util.FontManager;
import com.ixvevel.np.nplogger.AppLogger;

public class CustomFontTextView extends BaseCustomFontTextView {

    /**
     * 0 when built from code; otherwise the custom_font_style value, which setFont passes to
     * FontManager.
     */
    private int fontStyle;

    public CustomFontTextView(Context context) {
        super(context);
        fontStyle = 0;
    }

    /**
     * Called only from the attribute constructor, after super has set up the view, so the
     * drawables can be attached to it.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomFontTextView, 0, 0);
        Drawable l = a.getDrawable(R.styleable.CustomFontTextView_drawableLeft);
        Drawable r = a.getDrawable(R.styleable.CustomFontTextView_drawableRight);
        Drawable b = a.getDrawable(R.styleable.CustomFontTextView_drawableBottom);
        Drawable t = a.getDrawable(R.styleable.CustomFontTextView_drawableTop);
        try {
            fontStyle = a.getInt(R.styleable.CustomFontTextView_custom_font_style, 0);
            // Parameters run left, top, right, bottom, so the locals are reordered here.
            setCompoundDrawablesWithIntrinsicBounds(l, t, r, b);
        } catch (Exception e) {
            AppLogger.printException(e);
        } finally {
            // Recycled whether or not an exception was logged.
            a.recycle();
        }

    }

    public void setFont(String assetName) {
        // A non-empty name is looked up; the current style carries over, and a null result from
        // FontManager leaves the typeface alone.
        if (!TextUtils.isEmpty(assetName)) {
            FontManager fontManager = FontManager.getInstance(getContext());
            Typeface typeface = fontManager.getTypeface(assetName,
                    getTypeface(), fontStyle);
            if (typeface != null) {
                setTypeface(typeface, (getTypeface() != null) ? getTypeface().getStyle() : Typeface.NORMAL);
            }
        } else {
            // Unlike the sibling classes, clearing the font keeps the current style, so a bold
            // view falls back to the default face but stays bold.
            setTypeface(null, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

}
