package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontRadioButton;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binding for item_preference_video, exposing a radio group with small, normal and large font size
 * buttons.
 */
public final class VideoPreferenceBinding implements ViewBinding {
    public final RadioGroup fontSizeRadioGroup;
    public final LanguageFontRadioButton fontSizeRadioLarge;
    public final LanguageFontRadioButton fontSizeRadioNormal;
    public final LanguageFontRadioButton fontSizeRadioSmall;
    public final LanguageFontTextView text2;

    private final LinearLayout root;
    /**
     * Refers to the same LinearLayout as root, assigned from the root view in bind.
     */
    public final LinearLayout layout;
    public final LanguageFontTextView titleFont;

    private VideoPreferenceBinding(LinearLayout rootView, RadioGroup fontSizeRadioGroup, LanguageFontRadioButton fontSizeRadioLarge,
            LanguageFontRadioButton fontSizeRadioNormal, LanguageFontRadioButton fontSizeRadioSmall,
            LanguageFontTextView text2, LinearLayout layout, LanguageFontTextView titleFont) {
        this.root = rootView;
        this.fontSizeRadioGroup = fontSizeRadioGroup;
        this.fontSizeRadioLarge = fontSizeRadioLarge;
        this.fontSizeRadioNormal = fontSizeRadioNormal;
        this.fontSizeRadioSmall = fontSizeRadioSmall;
        this.text2 = text2;
        this.layout = layout;
        this.titleFont = titleFont;
    }

    /**
     * The group is looked up before its buttons, and the buttons in large, normal, small order; a
     * missing view stops the bind at that point.
     */
    public static VideoPreferenceBinding bind(View rootView) {
        int id;
        id = R.id.fontSizeRadioGroup;
        RadioGroup fontSizeRadioGroup = (RadioGroup) rootView.findViewById(id);
        if (fontSizeRadioGroup != null) {
            id = R.id.fontSizeRadioLarge;
            LanguageFontRadioButton fontSizeRadioLarge = (LanguageFontRadioButton) rootView.findViewById(id);
            if (fontSizeRadioLarge != null) {
                id = R.id.fontSizeRadioNormal;
                LanguageFontRadioButton fontSizeRadioNormal = (LanguageFontRadioButton) rootView.findViewById(id);
                if (fontSizeRadioNormal != null) {
                    id = R.id.fontSizeRadioSmall;
                    LanguageFontRadioButton fontSizeRadioSmall = (LanguageFontRadioButton) rootView.findViewById(id);
                    if (fontSizeRadioSmall != null) {
                        id = R.id.text2;
                        LanguageFontTextView text2 = (LanguageFontTextView) rootView.findViewById(id);
                        if (text2 != null) {
                            // Taken from the root, not by id, so this step cannot fail on null; it
                            // can only fail on a wrong root type.
                            LinearLayout layout = (LinearLayout) rootView;
                            // title_font is set after the layout cast so that, if it is missing,
                            // the exception names title_font.
                            id = R.id.title_font;
                            LanguageFontTextView titleFont = (LanguageFontTextView) rootView.findViewById(id);
                            if (titleFont != null) {
                                return new VideoPreferenceBinding((LinearLayout) rootView, fontSizeRadioGroup, fontSizeRadioLarge,
                                        fontSizeRadioNormal, fontSizeRadioSmall, text2, layout, titleFont);
                            }
                        }
                    }
                }
            }
        }
        // If the root is not a LinearLayout, the cast at the layout step throws before this point
        // is reached.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static VideoPreferenceBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View view;
        // attachToParent true with a null parent would throw when adding the view.
        view = inflater.inflate(R.layout.item_preference_video, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public LinearLayout getRoot() {
        return this.root;
    }
}
