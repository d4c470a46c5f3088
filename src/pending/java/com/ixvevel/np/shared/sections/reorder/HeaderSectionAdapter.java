package com.ixvevel.np.shared.sections.reorder;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.BaseRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * A one-row title at the top of the reorder screen, using the header text from the master feed.
 */
public class HeaderSectionAdapter extends SingleItemAdapter {
    private final int language;

    public HeaderSectionAdapter(int layoutId, int language) {
        super(layoutId);
        this.language = language;
    }

    private static class HeaderViewHolder extends SingleTypeAdapter.ItemHolder {
        public LanguageFontTextView titleView;

        public HeaderViewHolder(int layoutId, Context context, ViewGroup parent, int language) {
            super(layoutId, context, parent);
            titleView = (LanguageFontTextView) findView(R.id.title);
            titleView.setLanguage(language);
        }
    }

    @Override
    public void onBindItem(BaseRecyclerAdapter.BaseViewHolder holder, final int position) {
        super.onBindItem(holder, position);
        ((HeaderViewHolder) holder).titleView.setText(MasterFeedManager.getFeedState(holder.getHolderContext()).getHeaderTitle());
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        // The language id is passed to the holder so the title uses that language's font.
        return new HeaderViewHolder(layoutId, context, parent, language);
    }
}
