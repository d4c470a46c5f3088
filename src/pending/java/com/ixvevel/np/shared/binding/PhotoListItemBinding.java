package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Holds the views of item_photo_list_full_width; the nested image view is wrapped in its own
 * DownloadImageBinding.
 */
public final class PhotoListItemBinding implements ViewBinding {
    public final ImageView iconIndicator;
    public final DownloadImageBinding imageView;
    public final LanguageFontTextView title;
    private final ConstraintLayout root;

    private PhotoListItemBinding(ConstraintLayout rootView, ImageView iconIndicator, DownloadImageBinding imageView,
            LanguageFontTextView title) {
        this.root = rootView;
        this.iconIndicator = iconIndicator;
        this.imageView = imageView;
        this.title = title;
    }

    /**
     * Looks up each required child in a fixed order and fails on the first one that is absent.
     */
    public static PhotoListItemBinding bind(View rootView) {
        int id = R.id.iconIndicator;
        ImageView iconIndicator = (ImageView) rootView.findViewById(id);
        if (iconIndicator != null) {
            // The id variable is reassigned before each lookup so the final exception names the
            // view that was actually missing.
            id = R.id.imageView;
            View imageView;
            imageView = rootView.findViewById(id);
            if (imageView != null) {
                // The nested binding is built only after the container is found, so its own
                // lookups run against that subtree.
                DownloadImageBinding downloadImageBinding = DownloadImageBinding.bind(imageView);
                id = R.id.title;
                LanguageFontTextView title = (LanguageFontTextView) rootView.findViewById(id);
                if (title != null) {
                    return new PhotoListItemBinding((ConstraintLayout) rootView, iconIndicator, downloadImageBinding, title);
                }
            }
        }
        // Reached only when a lookup returned null; the root is cast to ConstraintLayout, so any
        // other root type throws ClassCastException instead.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static PhotoListItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View view;
        // Inflated with attachToParent false so bind always receives the inflated root rather than
        // the parent.
        view = inflater.inflate(R.layout.item_photo_list_full_width, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.root;
    }
}
