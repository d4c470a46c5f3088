/*
 * Shows one title row whose text is the localized other-bookmarks string and whose font language
 * comes from the PublicationId given at construction. The holder is an inner class that reads the
 * adapter's config, so the language is set once when each holder is created. onBindItem sets the
 * text on every bind, fetching LocalizedStrings from MasterFeedManager with the title view's
 * context.
 */
package com.ixvevel.np.shared.bookmark.title;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

public class LanguageTitleAdapter extends SingleItemAdapter {
    /**
     * Its languageId sets the title font language; read by the inner holder.
     */
    private final PublicationId config;

    public LanguageTitleAdapter(final int titleLayoutId, final int titleLayoutViewType,PublicationId config) {
        super(titleLayoutId);
        this.config = config;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder baseViewHolder, int position) {
        super.onBindItem(baseViewHolder, position);

        // The cast holds because createHolder always returns a LanguageTitleViewHolder.
        final LanguageTitleViewHolder viewHolder = (LanguageTitleViewHolder) baseViewHolder;
        final LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(viewHolder.titleView.getContext());
        viewHolder.titleView.setText(localizedStrings.getEu_other_bookmarks());
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(final Context context, final ViewGroup parent, final int layoutId, final int viewType) {
        return new LanguageTitleViewHolder(layoutId, context, parent);
    }

    /**
     * Non-static so it can read config; the language is applied per holder, not per bind.
     */
    private class LanguageTitleViewHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView titleView;

        public LanguageTitleViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            titleView = (LanguageFontTextView) findView(R.id.title);
            titleView.setLanguage(config.languageId);
        }
    }
}
