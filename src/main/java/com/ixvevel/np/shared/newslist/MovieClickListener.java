/*
 * Callback for a tapped movie; MovieListFragment implements it and passes itself to its carousel
 * adapter.
 */
package com.ixvevel.np.shared.newslist;

import com.ixvevel.np.data.model.movie.MovieItem;

public interface MovieClickListener {
    public void onMovieClicked(MovieItem movie);
}
