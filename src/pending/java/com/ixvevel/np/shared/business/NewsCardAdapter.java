package com.ixvevel.np.shared.business;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

/**
 * Adapter for horizontally scrolling news cards, each showing a title and an image.
 */
public class NewsCardAdapter<T extends NewsItem2> extends ListAdapter<T> {
    private final PublicationId languageConfig;
    private final int screenWidth;

    public NewsCardAdapter(int layoutId, PublicationId languageConfig, int screenWidth) {
        super(layoutId);
        this.languageConfig = languageConfig;
        this.screenWidth = screenWidth;
    }

    @Override
    protected void bindItem(ItemHolder holder, int position, T item) {
        // Only NewsViewHolder rows are bound; any other holder is left untouched.
        if (holder instanceof NewsViewHolder) {
            NewsViewHolder viewHolder = ((NewsViewHolder) holder);
            viewHolder.titleView.setText(item.getTitle());
            ManagerControlledDownloadImageView imageView = viewHolder.imageView;
            imageView.loadImage(item.getImageUrl() , getNetworkClient().getImageLoader());
        }
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new NewsViewHolder(layoutId, context, parent);
    }

    private class NewsViewHolder<T> extends ItemHolder {
        private final View container;
        private final LanguageFontTextView titleView;
        private final ManagerControlledDownloadImageView imageView;

        NewsViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);

            container = findView(R.id.container);
            imageView = (ManagerControlledDownloadImageView) findView(R.id.imageView);
            titleView = (LanguageFontTextView) findView(R.id.newsTitle);
            // The title font follows the language of the publication passed to the constructor.
            titleView.setLanguage(languageConfig.languageId);

            // Each card takes 80% of the given width.
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) container.getLayoutParams();
            // For example, a screenWidth of 1080 gives cards 864 pixels wide.
            layoutParams.width = (int) (screenWidth * 0.8);
            container.setLayoutParams(layoutParams);
        }
    }
}
