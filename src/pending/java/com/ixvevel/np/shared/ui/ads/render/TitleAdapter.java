package com.ixvevel.np.shared.ui.ads.render;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

public class TitleAdapter extends SingleItemAdapter {
    private final int languageId;
    private String title;

    TitleAdapter(int viewType, int languageId) {
        super(viewType);
        this.languageId = languageId;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        // Unchecked cast: holders come only from createHolder, so they are always TitleViewHolder.
        TitleViewHolder viewHolder = (TitleViewHolder) holder;
        if (viewHolder.titleView != null) {
            viewHolder.titleView.setText(title);
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int itemType) {
        return new TitleViewHolder(viewType, context, parent, languageId);
    }

    public void setTitle(String title) {
        this.title = title;
        // Recomputes the empty state so the row count follows the new title.
        updateEmptyState();
    }

    private static class TitleViewHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView titleView = (LanguageFontTextView) findView(R.id.title);

        TitleViewHolder(int viewType, Context context, ViewGroup parent, int i) {
            super(viewType, context, parent);
            // The language is set once per holder. The layout must contain R.id.title, since this
            // call has no null check.
            this.titleView.setLanguage(i);
        }
    }
}
