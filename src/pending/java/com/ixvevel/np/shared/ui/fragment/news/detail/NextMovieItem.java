package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.news.FeatureInfo;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.binding.NextMovieLayoutBinding;

/**
 * Single-row adapter for the "next movie" teaser. It shows one row only when a section name is
 * set.
 */
public class NextMovieItem extends SingleItemAdapter {
    private String headline;
    private String sectionName;
    private String imageUrl;
    private int language;
    private FeatureInfo movieData;

    public NextMovieItem() {
        super(R.layout.next_movie_layout);
    }

    private static class NextMovieHolder extends SingleTypeAdapter.ItemHolder {
        /**
         * The language is fixed when the holder is made, so a later setMovieData language change
         * applies only to newly created holders.
         */
        NextMovieHolder( NextMovieLayoutBinding binding, int languageId ) {
            super(binding);
            binding.headerTitle.setLanguage( languageId );
            binding.newsMovieTitle.setLanguage( languageId );
        }

        public NextMovieLayoutBinding getBinding22() {
            return (NextMovieLayoutBinding) super.getBinding();
        }
    }

    private void bindNextMovie( NextMovieLayoutBinding vh ) {
        vh.headerTitle.setText( headline );
        vh.newsMovieTitle.setText(sectionName);
        // Width and height 0 are passed with the image URL.
        vh.imageLayout.getRoot().load(new ImageInfo(imageUrl, 0, 0, null), getRequestManager().getPriority());
        vh.flImage.setVisibility(View.VISIBLE);
        // The category colours are applied only when feature info is given. Otherwise the view
        // keeps its previous theme.
        if( movieData!=null ) {
            ThemeResolver.applyTheme( vh.categoryText, movieData.getTextColor(),movieData.getBackgroundColor() );
        }
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder bh, int position) {
        super.onBindItem(bh, position);
        NextMovieHolder vh = (NextMovieHolder) bh;
        bindNextMovie(vh.getBinding22());
    }
    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context c, ViewGroup p, int viewType, int position) {
        return new NextMovieHolder( NextMovieLayoutBinding.inflate(LayoutInflater.from(c),p,false), language  );
    }

    /**
     * All fields are stored before updateEmptyState, because that call depends on computeItemCount
     * reading sectionName.
     */
    public void setMovieData(String headline, String sectionName, String imageUrl, FeatureInfo movieData, PublicationId publicationId) {
        this.headline = headline;
        this.sectionName = sectionName;
        this.imageUrl = imageUrl;
        this.movieData = movieData;
        this.language = publicationId.languageId;
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        if( !TextUtils.isEmpty( sectionName ) ) {
            return 1;
        } else {
            return 0;
        }
    }
}
