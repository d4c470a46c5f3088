package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binding for one election dialog row: a radio button, an option container and its text.
 */
public final class ElectionDialogItemBinding implements ViewBinding {
    public final RadioButton diagRadio;
    public final LinearLayout optionLayout;
    public final LanguageFontTextView txtItem;
    private final RelativeLayout root;

    private ElectionDialogItemBinding(RelativeLayout rootView, RadioButton diagRadio, LinearLayout optionLayout,
            LanguageFontTextView txtItem) {
        this.root = rootView;
        this.diagRadio = diagRadio;
        this.optionLayout = optionLayout;
        this.txtItem = txtItem;
    }

    /**
     * Each lookup depends on the previous one succeeding, so at most one missing id is ever
     * reported.
     */
    public static ElectionDialogItemBinding bind(View rootView) {
        int id = R.id.diagRadio;
        RadioButton diagRadio = (RadioButton) rootView.findViewById(id);
        if (diagRadio != null) {
            id = R.id.optionLayout;
            LinearLayout optionLayout = (LinearLayout) rootView.findViewById(id);
            if (optionLayout != null) {
                id = R.id.txtItem;
                LanguageFontTextView txtItem = (LanguageFontTextView) rootView.findViewById(id);
                if (txtItem != null) {
                    return new ElectionDialogItemBinding((RelativeLayout) rootView, diagRadio, optionLayout, txtItem);
                }
            }
        }
        // A wrong root type surfaces as ClassCastException, not as this missing-view error.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ElectionDialogItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View view;
        // The parent is used only for layout params during inflation; attaching is done afterwards
        // when requested.
        view = inflater.inflate(R.layout.election_dialog_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public RelativeLayout getRoot() {
        return this.root;
    }
}
