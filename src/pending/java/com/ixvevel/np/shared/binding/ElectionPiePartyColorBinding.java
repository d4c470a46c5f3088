package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

public final class ElectionPiePartyColorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View partyColorView;

    @NonNull
    public final LanguageFontTextView partyText;

    private ElectionPiePartyColorBinding(@NonNull LinearLayout linearLayout, @NonNull LanguageFontTextView languageFontTextView, @NonNull View view) {
        this.rootView = linearLayout;
        this.partyText = languageFontTextView;
        this.partyColorView = view;
    }

    @NonNull
    public static ElectionPiePartyColorBinding bind(@NonNull View view) {
        int i = R.id.tv_party;
        LanguageFontTextView languageFontTextView = (LanguageFontTextView) view.findViewById(i);
        if (languageFontTextView != null) {
            i = R.id.vw_party_color;
            View findViewById = view.findViewById(i);
            if (findViewById != null) {
                return new ElectionPiePartyColorBinding((LinearLayout) view, languageFontTextView, findViewById);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static ElectionPiePartyColorBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ElectionPiePartyColorBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.election_pie_party_color, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
