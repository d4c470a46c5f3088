package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Binding for item_preference_cache_clear; cacheSize is a plain TextView, unlike the language font
 * title.
 */
public final class CacheClearItemBinding implements ViewBinding {
    public final TextView cacheSize;
    public final ImageView delete;
    public final LanguageFontTextView title;
    private final RelativeLayout root;

    private CacheClearItemBinding(RelativeLayout rootView, TextView cacheSize, ImageView delete,
            LanguageFontTextView title) {
        this.root = rootView;
        this.cacheSize = cacheSize;
        this.delete = delete;
        this.title = title;
    }

    /**
     * Children are checked in the order cache_size, delete, title; the first null ends the search.
     */
    public static CacheClearItemBinding bind(View rootView) {
        int id = R.id.cache_size;
        TextView cacheSize = (TextView) rootView.findViewById(id);
        if (cacheSize != null) {
            id = R.id.delete;
            ImageView delete = (ImageView) rootView.findViewById(id);
            if (delete != null) {
                id = R.id.title;
                LanguageFontTextView title = (LanguageFontTextView) rootView.findViewById(id);
                if (title != null) {
                    return new CacheClearItemBinding((RelativeLayout) rootView, cacheSize, delete, title);
                }
            }
        }
        // The root cast to RelativeLayout happens only after all three views are found.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static CacheClearItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View view;
        view = inflater.inflate(R.layout.item_preference_cache_clear, parent, false);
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
