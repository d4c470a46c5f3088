package com.ixvevel.np.shared.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontCheckBox;

/**
 * Binding for the two consent checkboxes; it has no inflate method, so callers must supply an
 * already inflated view.
 */
public final class TermsConsentBinding implements ViewBinding {
    public final LanguageFontCheckBox cbShareData;
    public final LanguageFontCheckBox cbTerms;
    private final LinearLayout root;

    private TermsConsentBinding(LinearLayout rootView, LanguageFontCheckBox cbShareData, LanguageFontCheckBox cbTerms) {
        this.root = rootView;
        this.cbShareData = cbShareData;
        this.cbTerms = cbTerms;
    }

    public static TermsConsentBinding bind(View rootView) {
        int id;
        id = R.id.cbShareData;
        LanguageFontCheckBox cbShareData = (LanguageFontCheckBox) rootView.findViewById(id);
        if (cbShareData != null) {
            id = R.id.cbTerms;
            LanguageFontCheckBox cbTerms = (LanguageFontCheckBox) rootView.findViewById(id);
            if (cbTerms != null) {
                return new TermsConsentBinding((LinearLayout) rootView, cbShareData, cbTerms);
            }
        }
        // The message carries the resource name of the first checkbox that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.root;
    }
}
