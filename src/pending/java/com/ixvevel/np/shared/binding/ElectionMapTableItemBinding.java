package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * View binding for election_map_table_item; the root must be a FrameLayout and all four text views
 * are required.
 */
public final class ElectionMapTableItemBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LanguageFontTextView gainText;

    @NonNull
    public final LanguageFontTextView partyText;

    @NonNull
    public final LanguageFontTextView retainText;

    @NonNull
    public final LanguageFontTextView totalText;

    /**
     * Positional order is gain, party, retain, total, matching the lookups in bind.
     */
    private ElectionMapTableItemBinding(@NonNull FrameLayout frameLayout, @NonNull LanguageFontTextView languageFontTextView, @NonNull LanguageFontTextView languageFontTextView2, @NonNull LanguageFontTextView languageFontTextView3, @NonNull LanguageFontTextView languageFontTextView4) {
        this.rootView = frameLayout;
        this.gainText = languageFontTextView;
        this.partyText = languageFontTextView2;
        this.retainText = languageFontTextView3;
        this.totalText = languageFontTextView4;
    }

    @NonNull
    public static ElectionMapTableItemBinding bind(@NonNull View view) {
        // Each lookup overwrites i, so the failure message names the first missing id.
        int i = R.id.tv_gain;
        LanguageFontTextView languageFontTextView = (LanguageFontTextView) view.findViewById(i);
        if (languageFontTextView != null) {
            i = R.id.tv_party;
            LanguageFontTextView languageFontTextView2 = (LanguageFontTextView) view.findViewById(i);
            if (languageFontTextView2 != null) {
                i = R.id.tv_retain;
                LanguageFontTextView languageFontTextView3 = (LanguageFontTextView) view.findViewById(i);
                if (languageFontTextView3 != null) {
                    i = R.id.tv_total;
                    LanguageFontTextView languageFontTextView4 = (LanguageFontTextView) view.findViewById(i);
                    if (languageFontTextView4 != null) {
                        // The root cast happens only after all four views are found, so a missing
                        // child is reported before a wrong root type.
                        return new ElectionMapTableItemBinding((FrameLayout) view, languageFontTextView, languageFontTextView2, languageFontTextView3, languageFontTextView4);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static ElectionMapTableItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ElectionMapTableItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // attachToRoot is false here; addView below attaches only when z is true, and viewGroup
        // must then be non-null.
        View inflate = layoutInflater.inflate(R.layout.election_map_table_item, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
