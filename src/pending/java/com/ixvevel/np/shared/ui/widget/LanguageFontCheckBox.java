package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvevel.np.core.widget.CustomFontCheckBox;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;

public class LanguageFontCheckBox extends CustomFontCheckBox {

    private int language = 0;

    public LanguageFontCheckBox(Context context, AttributeSet attrs) {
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
