package com.ixvevel.np.shared.sections.trending;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * A list adapter that shows one plain string per row as a trending title.
 */
public class TrendingTitleAdapter extends ListAdapter<String> {

    public TrendingTitleAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    public void bindItem(SingleTypeAdapter.ItemHolder viewHolder, int position, String value) {
        super.bindItem(viewHolder, position, value);
        TrendingViewHolder holder = (TrendingViewHolder) viewHolder;
        // The whole value is the row text; the holder is assumed to come from createHolder below.
        holder.titleView.setText(value);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new TrendingViewHolder(layoutId, context, parent);
    }

    /**
     * Static, because it uses no state from the adapter.
     */
    private static class TrendingViewHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView titleView;

        protected TrendingViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            titleView = (LanguageFontTextView) findView(R.id.trending_item_title);
        }
    }
}
