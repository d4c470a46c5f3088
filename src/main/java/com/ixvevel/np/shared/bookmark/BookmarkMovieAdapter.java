/*
 * Binds a bookmarked news item into a movie-style row and passes delete and share taps on to a
 * listener. The row shows a title, an image, genre, cast and rating fields, a publisher name and
 * the read state. The public bindItem runs the superclass bind first, then the private bindItem
 * fills the BookmarkItemMovieBinding held by BookmarkMovieViewHolder. Each holder tags its delete
 * and share icons with itself, so the shared onClick can get the holder back from the tapped view
 * and report its adapter position. The image comes from the section's screen path when one is set,
 * otherwise from the item's lead text passed to buildImageFromUrl.
 */
package com.ixvevel.np.shared.bookmark;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.article2.CategorizedStoryItem;
import com.ixvevel.np.data.model.article2.MovieDetailItem;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.binding.BookmarkItemMovieBinding;

import app.article.parser.ImageUrlBuilder;

public class BookmarkMovieAdapter extends ReadStateAdapter implements View.OnClickListener {

    /**
     * Gets delete and share positions; until setListener is called it is null and onClick ignores
     * taps.
     */
    private BookmarkItemAdapter.BookmarkItemListener listener;

    public BookmarkMovieAdapter() {
        super(R.layout.bookmark_item_movie);
    }

    /**
     * Movie items put the genre in the genre slot and the category name in the cast slot; each
     * slot hides itself when its value is empty.
     */
    private void bindMovieDetails(BookmarkItemMovieBinding binding, MovieDetailItem item) {
        setTextOrHide(binding.genreText, item.getGenre());
        setTextOrHide(binding.castText, item.getCategoryName());
        setRatingOrHide(binding.ratingBar, item.getScore());
    }

    /**
     * Shows fill the genre slot from the group name instead of a genre field.
     */
    private void bindShowDetails(BookmarkItemMovieBinding binding, CategorizedStoryItem item) {
        setTextOrHide(binding.genreText, item.getGroupName());
        setTextOrHide(binding.castText, item.getCategoryName());
        setRatingOrHide(binding.ratingBar, item.getScore());
    }

    private void bindItem(BookmarkItemMovieBinding binding, SectionConfig data) {
        final int edition;
        String name;
        NewsItem item = data.getNewsItem();

        binding.movieNameText.setText(item.getTitle());

        // This adapter is set as the click listener on every bind; onClick tells rows apart
        // through the holder tag set in the holder constructor.
        binding.deleteIcon.setOnClickListener(this);
        binding.shareIcon.setOnClickListener(this);

        ImageInfo imageInfo;
        String screenPath = data.getScreenPath();
        // A non-empty screen path is built into a photo URL with urlConfig; otherwise the lead
        // text is used as the image URL.
        if (!TextUtils.isEmpty(screenPath)) {
            imageInfo = ImageUrlBuilder.buildPhotoImage(urlConfig, screenPath);
        } else {
            imageInfo = ImageUrlBuilder.buildImageFromUrl(item.getLeadText());
        }
        binding.imageBinding.getRoot().loadImage(imageInfo, getRequestQueue().getImageLoader());

        if(item instanceof MovieDetailItem){
            bindMovieDetails(binding, (MovieDetailItem) item);
        }else if(item instanceof CategorizedStoryItem){
            bindShowDetails(binding, (CategorizedStoryItem) item);
        }

        // the id holds "<language>:<publisher name>"
        String edId = data.getId();
        // An id of "5:North" gives edition 5 and name North; a colon inside the name cuts it at
        // that colon, and an id with no colon or a non-numeric prefix throws.
        String[] elements = edId.split(":");
        edition = Integer.parseInt(elements[0]);
        name = elements[1];

        // The parsed number sets the publisher view's language before its text is set.
        binding.publisherNameText.setLanguage(edition);
        binding.publisherNameText.setVisibility(View.VISIBLE);
        binding.publisherNameText.setText(name);
        applyReadState(binding.movieNameText,binding.castText,item.getUID());
    }

    /**
     * A null, zero or negative score hides the bar; a score of 3.5 shows the bar with 3.5.
     */
    private void setRatingOrHide(RatingBar view, Float rating) {
        if(rating != null && rating > 0) {
            view.setRating(rating);
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Non-empty text also sets the view back to VISIBLE, because a recycled row may have been
     * hidden by an earlier bind.
     */
    private void setTextOrHide(TextView view, String value) {
        if(!TextUtils.isEmpty(value)) {
            view.setText(value);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindItem(SingleTypeAdapter.ItemHolder holder, int position, SectionConfig data) {
        super.bindItem(holder, position, data);
        // The cast is sound only because createHolder always builds a BookmarkMovieViewHolder.
        BookmarkMovieViewHolder itemHolder = (BookmarkMovieViewHolder) holder;
        bindItem(itemHolder.getBinding(), data);
    }

    public void setListener(BookmarkItemAdapter.BookmarkItemListener listener) {
        this.listener = listener;
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context layoutInflater, ViewGroup parent, int layoutID, int viewtype) {
        // The Context parameter is named layoutInflater; it is passed to initSettings and then
        // used to get a LayoutInflater.
        initSettings(layoutInflater);
        return new BookmarkMovieViewHolder(BookmarkItemMovieBinding.inflate(LayoutInflater.from(layoutInflater), parent, false));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(listener != null) {
            // The tag set in the holder constructor gives the holder, so the position reported is
            // the row's current adapter position.
            BookmarkMovieViewHolder holder = (BookmarkMovieViewHolder) v.getTag();
            if(id == R.id.delete) {
                listener.onDeleteClick(holder.getAdapterPosition());
            } else if(id == R.id.share) {
                listener.onShareClick(holder.getAdapterPosition());
            }
        }
    }

    /**
     * Tags both icons with itself at creation, which is what lets the adapter's single onClick
     * find the row.
     */
    private static class BookmarkMovieViewHolder extends SingleTypeAdapter.ItemHolder {

        protected BookmarkMovieViewHolder(BookmarkItemMovieBinding binding) {
            super(binding);
            binding.deleteIcon.setTag(this);
            binding.shareIcon.setTag(this);
        }

        public BookmarkItemMovieBinding getBinding(){
            return (BookmarkItemMovieBinding) super.getBinding();
        }
    }
}
