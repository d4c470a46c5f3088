/*
 * Pager adapter that inflates one movie card per page from a list supplied through setData. It
 * also exposes bindItem, so a single card layout can be filled without any pager. Each card's text
 * views use the publication's language id, the image loads through the request's image loader, and
 * taps go to the MovieClickListener.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.data.model.movie.MovieItem;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.binding.SingleTopMovieBinding;
import com.ixvevel.np.shared.newslist.MovieClickListener;
import com.ixvevel.np.shared.ui.fragment.news.detail.ListPagerAdapter;

import java.util.List;

class MovieSliderAdapter extends ListPagerAdapter {

    private final NetworkRequest networkRequest;
    /**
     * Language id from the publication, applied to each localized text view on every bind.
     */
    private final int language;
    private final MovieClickListener listener;
    private LayoutInflater inflater;
    private List<MovieItem> movies;

    MovieSliderAdapter(NetworkRequest networkRequest, PublicationId config, MovieClickListener listener) {
        this.networkRequest = networkRequest;
        this.language = config.languageId;
        this.listener = listener;
    }

    private void bindRating(RatingBar ratingBar, Float rating) {
        // A null value hides the rating bar instead of showing zero stars.
        if (rating != null) {
            ratingBar.setRating(rating);
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }

    private void onItemClick(MovieItem movie, View v) {
        listener.onMovieClicked(movie);
    }

    /**
     * Must run before the pager asks for pages, because getCount and createPage read movies and
     * inflater, which stay null until then.
     */
    public void setData(Context ctx, List<MovieItem> movies) {
        this.inflater = LayoutInflater.from(ctx);
        this.movies = movies;
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public View createPage(int position, ViewPager container) {
        // Inflated without attaching to the container; the returned root view is the page.
        SingleTopMovieBinding binding = SingleTopMovieBinding.inflate(inflater, container, false);
        bindItem(binding, movies.get(position));
        return binding.getRoot();
    }

    protected void bindItem(SingleTopMovieBinding holder, final MovieItem movie) {
        holder.tvMoviewName.setLanguage(language);
        holder.tvGenre.setLanguage(language);
        holder.tvCast.setLanguage(language);
        holder.txtRatingHeadline.setLanguage(language);
        holder.imageViewBinding.getRoot().loadImage(movie.getRequest(), networkRequest.getImageLoader());
        holder.tvMoviewName.setText(movie.getTitle());
        holder.tvGenre.setText(movie.getSection());
        holder.tvCast.setText(movie.getCategoryKey());
        // The headline text comes from the feed's localized strings, so it is the same on every
        // card.
        holder.txtRatingHeadline.setText(MasterFeedManager.getFeedState(holder.getRoot().getContext()).getMovieReviewCriticsRating());
        holder.tvReleaseDate.setText(movie.getImageUrl());
        // The value passed as the rating is whatever getAspectRatio returns; null hides the bar.
        bindRating(holder.ratingBar, movie.getAspectRatio());
        holder.getRoot().setOnClickListener((v) -> onItemClick(movie, v));
    }
}
