package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Single row showing a fixed title in the given language.
 */
public class TitleAdapter extends SingleItemAdapter {

    public static class TitleViewHolder extends ItemHolder {

        private final LanguageFontTextView titleView;

        protected TitleViewHolder(int layoutId, Context context, ViewGroup parent, int language) {
            super(layoutId, context, parent);
            // The layout must contain android.R.id.title as a LanguageFontTextView.
            this.titleView = (LanguageFontTextView) findView(android.R.id.title);
            this.titleView.setLanguage(language);
        }
    }

    private final String title;
    private final int language;


    /**
     * Title and language are fixed for the adapter's lifetime.
     */
    public TitleAdapter(int layoutId, String title, int language) {
        super(layoutId);
        this.title = title;
        this.language = language;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        ((TitleViewHolder) holder).titleView.setText(title);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        return new TitleViewHolder(viewType, context, parent, language);
    }
}
