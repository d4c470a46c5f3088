package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.news.FeatureInfo;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Single-row adapter showing a news category label; it has one row only while a FeatureInfo is
 * set.
 */
public class CategoryAdapter extends SingleItemAdapter {

    private FeatureInfo news;
    private final int language;

    public CategoryAdapter(int language) {
        super(R.layout.news_detail_category);
        this.language = language;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        // Relies on news being non-null, which holds because the row exists only when
        // computeItemCount returns 1.
        ThemeResolver.bindCategory(categoryViewHolder.categoryText, news.getLabel(), news.getLabelStyle());
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int itemIndex) {
        return new CategoryViewHolder(viewType, context, parent);
    }

    public void setCategory(FeatureInfo news) {
        this.news = news;
        // Refreshes the empty state so setting or clearing the category adds or removes the row.
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        return news != null ? 1 : 0;
    }

    private class CategoryViewHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView categoryText;

        CategoryViewHolder(int viewType, Context context, ViewGroup parent) {
            super(viewType, context, parent);
            categoryText = (LanguageFontTextView) findView(R.id.categoryText);
            // The language is fixed per adapter, so every holder gets the same font language.
            categoryText.setLanguage(language);
        }
    }
}
