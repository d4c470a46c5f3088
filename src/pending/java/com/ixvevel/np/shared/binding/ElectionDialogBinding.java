package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binding for election_dialog; all four children are required and the root must be a FrameLayout.
 */
public final class ElectionDialogBinding implements ViewBinding {
    public final LanguageFontTextView btnNegative;
    public final LanguageFontTextView btnPositive;
    public final LinearLayout contentView;
    public final RecyclerView electionRecyclerView;
    private final FrameLayout root;

    private ElectionDialogBinding(FrameLayout rootView, LanguageFontTextView btnNegative, LanguageFontTextView btnPositive,
            LinearLayout contentView, RecyclerView electionRecyclerView) {
        this.root = rootView;
        this.btnNegative = btnNegative;
        this.btnPositive = btnPositive;
        this.contentView = contentView;
        this.electionRecyclerView = electionRecyclerView;
    }

    public static ElectionDialogBinding bind(View rootView) {
        int id;
        id = R.id.btnNegative;
        LanguageFontTextView btnNegative = (LanguageFontTextView) rootView.findViewById(id);
        if (btnNegative != null) {
            id = R.id.btnPositive;
            LanguageFontTextView btnPositive = (LanguageFontTextView) rootView.findViewById(id);
            if (btnPositive != null) {
                id = R.id.contentView;
                LinearLayout contentView = (LinearLayout) rootView.findViewById(id);
                if (contentView != null) {
                    // The resource id is spelled electionRecylerView while the field is
                    // electionRecyclerView; renaming either side changes the lookup.
                    id = R.id.electionRecylerView;
                    RecyclerView electionRecyclerView = (RecyclerView) rootView.findViewById(id);
                    if (electionRecyclerView != null) {
                        return new ElectionDialogBinding((FrameLayout) rootView, btnNegative, btnPositive, contentView, electionRecyclerView);
                    }
                }
            }
        }
        // If a lookup fails, id still holds the failed view's id, so the resource name in the
        // message points at the real culprit.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Convenience for dialogs with no parent; passing null with false avoids any layout params
     * from a container.
     */
    public static ElectionDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ElectionDialogBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View view;
        // Passing false and adding the view manually keeps the returned root equal to the inflated
        // view in both cases.
        view = inflater.inflate(R.layout.election_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public FrameLayout getRoot() {
        return this.root;
    }
}
