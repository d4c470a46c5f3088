package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvevel.np.core.widget.CustomFontTextView;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;

public class LanguageFontTextView extends CustomFontTextView {

    private int language = 0;

    public LanguageFontTextView(Context context) {
        super(context);
    }

    public LanguageFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLanguage(int language) {
        // Unlike its siblings, this stores the language before setting the font, so a failing
        // lookup still records the new value.
        if (this.language == language) return;
        this.language = language;
        setFont(MasterFeedManager.getMasterManager(getContext()).getString(language));
    }
}
