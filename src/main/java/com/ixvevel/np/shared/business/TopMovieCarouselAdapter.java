/*
 * Single-item adapter that shows top-movie highlight items either as a swipeable pager or as one
 * static card. setMovies stores the response and refreshes the empty state. At bind time, more
 * than one highlight builds a MovieSliderAdapter for the pager. Exactly one highlight hides the
 * pager and fills singleMovieLayout through bindItem. A null response or an empty highlight list
 * leaves the views as they are.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.movie.MovieListResponse;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.MoviesCarouselBinding;
import com.ixvevel.np.shared.newslist.MovieClickListener;
import com.ixvevel.np.shared.utils.AppUtils;

public class TopMovieCarouselAdapter extends SingleItemAdapter {

    static class CarouselViewHolder extends SingleTypeAdapter.ItemHolder {

        CarouselViewHolder(MoviesCarouselBinding binding) {
            super(binding);
            // Turning off clipToPadding with 40 dp side padding lets neighbouring pages show at
            // the edges, with a 20 dp gap between pages.
            int pad = AppUtils.dpToPx(binding.getRoot().getContext(), 40);
            int pageMargin = AppUtils.dpToPx(binding.getRoot().getContext(), 20);


            binding.moviesPager.setClipToPadding(false);
            binding.moviesPager.setPadding(pad, 0, pad, 0);
            binding.moviesPager.setPageMargin(pageMargin);
        }

        public MoviesCarouselBinding getCarouselBinding() {
            return (MoviesCarouselBinding) super.getBinding();
        }
    }

    /**
     * Null until setMovies is called; bindCarousel skips binding while it is null.
     */
    private MovieListResponse movies;
    private final PublicationId config;
    private final NetworkRequest networkRequest;
    private final MovieClickListener listener;

    public TopMovieCarouselAdapter(PublicationId config, NetworkRequest networkRequest, MovieClickListener listener) {
        super(R.layout.top_movie_crousel_layout);
        this.config = config;
        this.networkRequest = networkRequest;
        this.listener = listener;
    }

    private void bindCarousel(MoviesCarouselBinding binding) {
        if (movies != null) {
            if (movies.getHighlightItems() != null && movies.getHighlightItems().size() > 0) {
                // Example: three highlights give a pager with three pages, and one highlight gives
                // the single static card.
                if (movies.getHighlightItems().size() > 1) {
                    binding.moviesPager.setVisibility(View.VISIBLE);
                    binding.singleMovieLayout.getRoot().setVisibility(View.GONE);
                    MovieSliderAdapter adapter = new MovieSliderAdapter(networkRequest, config, listener);
                    adapter.setData(binding.getRoot().getContext(), movies.getHighlightItems());
                    binding.moviesPager.setAdapter(adapter);
                } else {
                    binding.moviesPager.setVisibility(View.GONE);
                    binding.singleMovieLayout.getRoot().setVisibility(View.VISIBLE);
                    MovieSliderAdapter adapter = new MovieSliderAdapter(networkRequest, config, listener);
                    // setData is never called on this adapter; that works because bindItem does
                    // not read inflater or movies.
                    adapter.bindItem(binding.singleMovieLayout, movies.getHighlightItems().get(0));
                }
            }
        }
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        if (holder instanceof CarouselViewHolder) {
            bindCarousel(((CarouselViewHolder) holder).getCarouselBinding());
        }
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        // The holder is built from a binding, so the viewType and layoutId arguments are not used.
        return new CarouselViewHolder(MoviesCarouselBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    public void setMovies(MovieListResponse movies) {
        this.movies = movies;
        // The item count is left to SingleItemAdapter, since computeItemCount is not overridden
        // here.
        updateEmptyState();
    }
}
