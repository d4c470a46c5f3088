package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvevel.np.core.widget.CustomFontEditText;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;

public class LanguageFontEditText extends CustomFontEditText {

    private int language = 0;

    public LanguageFontEditText(Context context, AttributeSet attrs) {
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
