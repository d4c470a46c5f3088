/*
 * inflate creates the election header row detached, optionally adds it to the parent, and passes
 * it to bind, which either returns a binding with every view found or throws. The binding holds
 * only final references, so it stays tied to the one inflated row, and a new view needs a new bind
 * call.
 */
package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.CircularDottedLineView;

/**
 * Binding for election_header_adapter; five children are required and the root must be a
 * ConstraintLayout.
 */
public final class ElectionHeaderAdapterBinding implements ViewBinding {
    public final CircularDottedLineView dottedLineView;
    public final ImageView refreshIcon;
    public final ImageView rightArrow;
    /**
     * Same object as root; kept as a separate public field so callers can reach the root directly.
     */
    public final ConstraintLayout layout;
    public final LanguageFontTextView title;
    public final LanguageFontTextView txtSeeMore;
    /**
     * getRoot returns this field; it and layout hold the same ConstraintLayout because bind passes
     * rootView for both.
     */
    private final ConstraintLayout root;

    /**
     * The second parameter, named root, is stored in layout, while rootView is stored in the
     * private root field.
     */
    private ElectionHeaderAdapterBinding(ConstraintLayout rootView, ConstraintLayout root, CircularDottedLineView dottedLineView,
            ImageView refreshIcon, ImageView rightArrow, LanguageFontTextView title,
            LanguageFontTextView txtSeeMore) {
        this.root = rootView;
        this.layout = root;
        this.dottedLineView = dottedLineView;
        this.refreshIcon = refreshIcon;
        this.rightArrow = rightArrow;
        this.title = title;
        this.txtSeeMore = txtSeeMore;
    }

    public static ElectionHeaderAdapterBinding bind(View rootView) {
        // Cast before any lookup, so a non ConstraintLayout root throws ClassCastException even
        // when every child exists.
        ConstraintLayout layout = (ConstraintLayout) rootView;
        // id always holds the id just looked up, so the exception names the first of the five
        // lookups that found nothing.
        int id;
        id = R.id.dottedLineView;
        // Each result is cast to the expected class, so a view of another type under this id
        // throws ClassCastException rather than the missing-view error.
        CircularDottedLineView dottedLineView = (CircularDottedLineView) rootView.findViewById(id);
        // Lookups run in the order dottedLineView, refreshIcon, right_arrow, title, txtSeeMore;
        // for example a missing title stops after four findViewById calls with id set to
        // R.id.title.
        if (dottedLineView != null) {
            id = R.id.refreshIcon;
            ImageView refreshIcon = (ImageView) rootView.findViewById(id);
            if (refreshIcon != null) {
                // The resource id right_arrow differs in spelling from the field rightArrow; the
                // id must match the layout.
                id = R.id.right_arrow;
                ImageView rightArrow = (ImageView) rootView.findViewById(id);
                if (rightArrow != null) {
                    id = R.id.title;
                    LanguageFontTextView title = (LanguageFontTextView) rootView.findViewById(id);
                    if (title != null) {
                        id = R.id.txtSeeMore;
                        LanguageFontTextView txtSeeMore = (LanguageFontTextView) rootView.findViewById(id);
                        if (txtSeeMore != null) {
                            // Every child has been found by this point, so the constructor never
                            // receives null.
                            return new ElectionHeaderAdapterBinding((ConstraintLayout) rootView, layout, dottedLineView,
                                    refreshIcon, rightArrow, title, txtSeeMore);
                        }
                    }
                }
            }
        }
        // The resource name reflects the last id attempted, which is the one whose lookup returned
        // null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ElectionHeaderAdapterBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View view;
        // Inflated unattached and bound to the new view, never to the parent.
        view = inflater.inflate(R.layout.election_header_adapter, parent, false);
        if (attachToParent) {
            // When attachToParent is true, a null parent makes this call throw
            // NullPointerException.
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.root;
    }
}
