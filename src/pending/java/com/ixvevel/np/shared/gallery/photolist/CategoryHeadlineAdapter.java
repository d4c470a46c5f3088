package com.ixvevel.np.shared.gallery.photolist;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.ConcatAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Concat adapter whose leading adapter is a single headline row showing the category title and a
 * headline text.
 */
public class CategoryHeadlineAdapter extends ConcatAdapter {

    private DetailSection category;
    private String headline;

    public DetailSection getCategory() {
        return category;
    }

    public String getCategoryName() {
        // Returns null until setCategoryData has supplied a category.
        return category != null ? category.source.getName() : null;
    }

    public void setCategoryData(DetailSection category, String headline, int languageId) {
        this.category = category;
        this.headline = headline;
        // The first call creates the headline row and later calls only refresh position 0. The
        // languageId passed on later calls is ignored, because the headline adapter keeps the one
        // it was built with.
        if (getLeadingAdapter() == null) {
            setLeadingAdapter(new HeadlineAdapter(R.layout.item_gallery_category_headline, languageId));
        } else {
            notifyItemChanged(0);
        }
    }

    private class HeadlineAdapter extends SingleItemAdapter {
        private final int languageId;

        public HeadlineAdapter(int layoutId, int languageId) {
            super(layoutId);
            this.languageId = languageId;
        }

        @Override
        public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
            super.onBindItem(holder, position);
            HeadlineHolder tHolder = (HeadlineHolder) holder;

            // category must be non-null by the time this row binds, since it is dereferenced
            // without a check.
            tHolder.titleView.setText(category.source.getTitle());
            tHolder.moreTextView.setText(headline);
        }

        @Override
        public Object getItem(int position) {
            return getCategory();
        }

        @Override
        public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
            return new HeadlineHolder(layoutId, context, parent);
        }

        private class HeadlineHolder extends SingleTypeAdapter.ItemHolder {
            private final LanguageFontTextView titleView;
            private final LanguageFontTextView moreTextView;

            protected HeadlineHolder(int layoutId, Context context, ViewGroup parent) {
                super(layoutId, context, parent);
                titleView = (LanguageFontTextView)findView(R.id.title);
                moreTextView = (LanguageFontTextView)findView(R.id.moreText);

                // Language is applied once per holder, because languageId is fixed for the life of
                // this adapter.
                titleView.setLanguage(languageId);
                moreTextView.setLanguage(languageId);
            }
        }
    }
}
