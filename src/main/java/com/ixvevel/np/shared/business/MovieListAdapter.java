/*
 * Binds movie feed items to a vertical list row built through a generated view binding, filling
 * the title, several text fields, a critics-rating label, a star rating and an image, then tinting
 * two text lines to match the chosen theme. createOtherHolder inflates the binding and wraps it in
 * MovieViewHolder, which sets the publication language on three text views once per holder.
 * bindOtherItem passes that binding and the item to bindMovie. Hidden items collapse their row
 * instead of being bound, and every row spans the full grid width.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.ixvevel.np.data.model.movie.MovieItem;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.binding.ItemMovieVerticalListNewBinding;

public class MovieListAdapter extends FeedItemAdapter<MovieItem> {

    public MovieListAdapter(PublicationId languageConfig) {
        super(R.layout.item_movie_vertical_list_new, languageConfig);
    }

    private void bindMovie(ItemMovieVerticalListNewBinding m, MovieItem item) {

        // A hidden item collapses the whole row and skips the rest of the binding; the else branch
        // restores visibility because a holder that showed a hidden item can be reused for a
        // visible one.
        if (item.isHidden()) {
            m.topLayout.setVisibility(View.GONE);
            return;
        } else {
            m.topLayout.setVisibility(View.VISIBLE);
        }
        showTextOrHide(m.tvMovieName, item.getTitle());
        showTextOrHide(m.tvCast, item.getCategoryKey());

        // This label comes from the shared feed state for the view's context, not from the item,
        // so every row shows the same text.
        showTextOrHide(m.txtCriticRating, MasterFeedManager.getFeedState(m.txtCriticRating.getContext()).getMovieReviewCriticsRating());
        // A null value hides the rating bar; any other value sets the stars and shows it.
        setRatingValue(m.ratingBar, item.getAspectRatio());
        showTextOrHide(m.tvGenre, item.getSection());
        showTextOrHide(m.txtReleaseDate, item.getImageUrl());

        // The root of the included image binding is the image view; it loads the item's request
        // with the loader from getRequestQueue().
        m.imageViewBinding.getRoot().loadImage(item.getRequest(), getRequestQueue().getImageLoader());

        applyTextColors(m.getRoot().getContext(), m);
    }

    private void applyTextColors(Context context, ItemMovieVerticalListNewBinding m) {
        int theme = com.ixvevel.np.shared.utils.AppUtils.getThemeSelection(context);
        int color;
        // Theme 1 uses the lighter text colors.
        if (theme == 1) {
            color = Color.parseColor("#b3b3b3");
            m.tvCast.setTextColor(color);
            m.txtReleaseDate.setTextColor(color);
        } else {
            // Any theme other than 1 uses two darker grays: #737373 for the cast line and the
            // slightly lighter #7f7f7f for the release-date line.
            color = Color.parseColor("#737373");
            m.tvCast.setTextColor(color);
            color = Color.parseColor("#7f7f7f");
            m.txtReleaseDate.setTextColor(color);
        }
    }

    /**
     * The rating bar is shown when composite is set; when composite is null it is hidden.
     */
    private void setRatingValue(RatingBar ratingBar, Float composite) {
        if (composite != null) {
            ratingBar.setRating(composite);
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemHolder createOtherHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ItemMovieVerticalListNewBinding binding = ItemMovieVerticalListNewBinding.inflate(inflater, parent, false);
        // The language id is applied once, when the holder is built, rather than on each bind.
        return new MovieViewHolder(binding, publicationId.languageId);
    }

    @Override
    public void bindOtherItem(ItemHolder holder, int position, MovieItem item) {
        // Holders of any other type are left untouched here.
        if (holder instanceof MovieViewHolder) {
            bindMovie(((MovieViewHolder) holder).getBinding3(), item);
        }
    }

    @Override
    public int computeItemCount() {
        // Adds nothing to the parent's count.
        return super.computeItemCount();
    }

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        // Returning the full span count makes each row take the whole width of a grid.
        return spanCount;
    }

    public static class MovieViewHolder extends ItemHolder {
        MovieViewHolder(ItemMovieVerticalListNewBinding binding, int languageConfig) {
            super(binding);
            binding.tvMovieName.setLanguage(languageConfig);
            binding.tvCast.setLanguage(languageConfig);
            binding.txtCriticRating.setLanguage(languageConfig);
        }

        /**
         * Casts the base binding back to this row's generated binding type.
         */
        public ItemMovieVerticalListNewBinding getBinding3() {
            return (ItemMovieVerticalListNewBinding) super.getBinding();
        }
    }
}
