package com.ixvevel.np.shared.newslist;

import com.ixvevel.np.data.model.movie.Movie;

/**
 * Callback for a tap on a movie in the carousel.
 */
public interface MovieClickListener {
    public void onMovieClicked(Movie movie);
}
