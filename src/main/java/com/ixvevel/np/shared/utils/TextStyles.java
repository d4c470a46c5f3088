package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;

import com.ixvevel.np.core.util.FontManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

public class TextStyles {

    public static String capitalizeWords(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        StringBuilder b = new StringBuilder();
        // Splits on single spaces only, so two spaces in a row give an empty part, which is kept
        // as a space.
        String[] parts = value.split(" ");
        for(String s:parts){
            if (s.isEmpty()) {
                b.append(" ");
                continue;
            }
            b.append(Character.toUpperCase(s.charAt(0)));
            b.append(s.substring(1)).append(" ");
        }
        // trim also drops leading and trailing spaces from the input, so " a b " becomes "A B".
        return b.toString().trim();
    }

    public static int getSecondaryTextColor(Context context){
        int themeId = ThemeUtils.getNetworkClass(context);
        // Theme mode 1 gets the lighter grey; every other mode uses the darker one.
        if(themeId==1){
            return Color.parseColor("#aaaaaa");
        }
        return Color.parseColor("#777777");
    }

    public static int getPrimaryTextColor(Context context){
        int themeId = ThemeUtils.getNetworkClass(context);
        if(themeId==1){
            return Color.parseColor("#4aa8ff");
        }
        return Color.parseColor("#135686");
    }

    /**
     * Adjusts the provided font size based on the user's saved text size preference.
     *
     * @param context  The context to use for accessing preferences.
     * @param fontSize The base font size.
     * @return The adjusted font size.
     */
    public static float adjustFontSize(Context context, float fontSize) {
        // Preference 0, 1 or 2 adds 5, 9 or 14, for example 12 becomes 21 at the default setting
        // 1. Any other stored value leaves the size unchanged.
        switch (PrefsHelper.getInt(context, "fontSize", 1)) {
            case 0:
                fontSize += 5;
                break;
            case 1:
                fontSize += 9;
                break;
            case 2:
                fontSize += 14;
                break;
        }
        return fontSize;
    }

    /**
     * Creates a styled SpannableString with the specified typeface.
     *
     * @param context The context to use for loading fonts.
     * @param sequence The text to style.
     * @param fontKeyResId The key used to look up the font.
     * @return A SpannableString with applied typeface styling.
     */
    public static SpannableString createStyledText(Context context, CharSequence sequence, int fontKeyResId) {
        // Empty text or a null context gives an empty span with no font, never null.
        if (TextUtils.isEmpty(sequence) || context == null) {
            return new SpannableString("");
        }
        SpannableString str = new SpannableString(sequence);
        MasterFeedManager mfm = MasterFeedManager.getMasterManager(context);
        String filePath = mfm.getString(fontKeyResId);
        FontManager fm = FontManager.getInstance(context);
        // The font path comes from the master feed; if no typeface loads, the text is returned
        // unstyled.
        Typeface tf = fm.getTypeface(filePath, Typeface.DEFAULT, 0);
        if (tf != null) {
            str.setSpan(new FontSpan(tf), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    /**
     * Applies styling to multiple text sequences with the specified typeface.
     *
     * @param context     The context to use for loading fonts.
     * @param fontKeyResId The key used to look up the font.
     * @param texts       The text sequences to style.
     * @return An array of CharSequence objects with applied styling.
     */
    public static CharSequence[] styleTexts(Context context, int fontKeyResId, String... texts) {
        if (context == null) {
            // With no context the input array itself is returned, not a copy.
            return texts;
        }
        CharSequence[] result = new CharSequence[texts.length];
        MasterFeedManager mfm = MasterFeedManager.getMasterManager(context);
        String filePath = mfm.getString(fontKeyResId);
        FontManager fm = FontManager.getInstance(context);
        // The typeface is loaded once and shared by every entry; empty entries and a missing
        // typeface pass the text through unchanged.
        Typeface tf = fm.getTypeface(filePath, Typeface.DEFAULT, 0);
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            if (TextUtils.isEmpty(text) || tf == null) {
                result[i] = text;
            } else {
                SpannableString str = new SpannableString(text);
                str.setSpan(new FontSpan(tf), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result[i] = str;
            }
        }
        return result;
    }

    /**
     * Applies font size and spacing settings to multiple text views.
     *
     * @param context The context to use for accessing preferences and resources.
     * @param keys    Array of resource IDs for dimension values [textSizeKey, spacingKey].
     * @param values  Array of adjustment values for font size and spacing.
     * @param textViews The text views to apply settings to.
     */
    public static void applyFontSettings(Context context, int[] keys, float[] values, LanguageFontTextView... textViews) {
        if (textViews == null || textViews.length <= 0) {
            return;
        }
        // keys needs at least two entries (size, then spacing) and values needs the matching two
        // adjustments, or indexing throws.
        float textSize = context.getResources().getDimension(keys[0]);
        float textSpacing = context.getResources().getDimension(keys[1]);
        SharedPreferences sp = PrefsHelper.getPreferences(context);
        int fontSize = sp.getInt("fontSize", 1);
        int fontSpacing = sp.getInt("textSpacing", 1);
        // Preference 0 subtracts the adjustment, 2 adds it, and 1 or anything else keeps the
        // dimension. For example a 40px size with adjustment 4 becomes 36 or 44.
        switch (fontSize) {
            case 0: {
                textSize -= values[0];
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                textSize += values[0];
                break;
            }
        }
        switch (fontSpacing) {
            case 0: {
                textSpacing -= values[1];
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                textSpacing += values[1];
                break;
            }
        }
        for (LanguageFontTextView tv : textViews) {
            if (tv != null) {
                // The dimension is already in pixels, so the size is set in PX to avoid scaling it
                // twice.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // The line spacing multiplier already on each view is kept; only the extra spacing
                // is replaced.
                tv.setLineSpacing(textSpacing, tv.getLineSpacingMultiplier());
            }
        }
    }
}
