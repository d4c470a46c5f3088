package com.ixvevel.np.shared.ui.fragment.news.detail.deals;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter.BaseViewHolder;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Single-row header adapter; used for both the main title and the logo section subtitle.
 */
public class DealsTitleAdapter extends SingleItemAdapter {

    private final int languageId;

    private String title;

    public DealsTitleAdapter(int layoutRes, PublicationId config) {
        super(layoutRes);
        languageId = config.languageId;
    }

    @Override
    public void onBindItem(BaseViewHolder vh, int position) {
        // The holder is cast directly, so this adapter must only be given holders from its own
        // createHolder.
        super.onBindItem(vh, position);
        ((TitleViewHolder) vh).titleView.setText(title);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int layoutRes, int viewType) {
        return new TitleViewHolder(layoutRes, context, parent, languageId);
    }

    /**
     * Setting an empty or null title hides the header row entirely.
     */
    public void setTitle(String title) {
        this.title = title;

        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        // At most one row: 0 when the title is empty, otherwise 1.
        return TextUtils.isEmpty(title) ? 0 : 1;
    }

    public static class TitleViewHolder extends ItemHolder {

        private final LanguageFontTextView titleView;

        protected TitleViewHolder(int layoutRes, Context context, ViewGroup parent, int languageId) {
            super(layoutRes, context, parent);

            titleView = (LanguageFontTextView) findView(R.id.dealTitle);
            titleView.setLanguage(languageId);
        }
    }
}
