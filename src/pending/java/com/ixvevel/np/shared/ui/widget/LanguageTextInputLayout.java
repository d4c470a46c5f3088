package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvevel.np.core.widget.CustomFontTextInputLayout;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;

/**
 * class to tackle with font selection
 */
public class LanguageTextInputLayout extends CustomFontTextInputLayout {
    private int language = 0;

    public LanguageTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLanguage(int language) {
        // Skips the font lookup when the language is unchanged; the font name comes from the
        // master feed for that language.
        if (this.language == language) return;
        setFont(MasterFeedManager.getMasterManager(getContext()).getString(language));
        this.language = language;
    }
}
