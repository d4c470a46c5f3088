package com.ixvevel.np.shared.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.shared.R;

/**
 * Binding for top_movie_crousel_layout, pairing a ViewPager with a nested single movie layout.
 */
public final class MoviesCarouselBinding implements ViewBinding {
    public final ViewPager moviesPager;

    public final SingleTopMovieBinding singleMovieLayout;
    private final LinearLayout root;

    private MoviesCarouselBinding(LinearLayout rootView, ViewPager moviesPager, SingleTopMovieBinding singleMovieLayout) {
        this.root = rootView;
        this.moviesPager = moviesPager;
        this.singleMovieLayout = singleMovieLayout;
    }

    public static MoviesCarouselBinding bind(View rootView) {
        int id;
        id = R.id.moviesPager;
        ViewPager moviesPager = (ViewPager) rootView.findViewById(id);
        if (moviesPager != null) {
            id = R.id.single_movie_layout;
            // Fetched as a plain View because its typed fields come from SingleTopMovieBinding.
            View singleMovieLayout = rootView.findViewById(id);
            if (singleMovieLayout != null) {
                // Delegated binding throws its own exception if one of its children is missing,
                // before this binding is created.
                SingleTopMovieBinding singleTopMovieBinding = SingleTopMovieBinding.bind(singleMovieLayout);
                return new MoviesCarouselBinding((LinearLayout) rootView, moviesPager, singleTopMovieBinding);
            }
        }
        // Only moviesPager or single_movie_layout can be named here; failures inside the nested
        // layout are reported by its own bind.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static MoviesCarouselBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View view;
        view = inflater.inflate(R.layout.top_movie_crousel_layout, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public LinearLayout getRoot() {
        return this.root;
    }
}
