/*
 * Lists sections with each title set in the stored language, one full-width row per section.
 * refreshSelection asks every row to bind again.
 */
package com.ixvevel.np.shared.ui.navigation;

import android.view.View;

import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Drawer rows of sections (the pinned sections), each with its name in the edition's language.
 */
public class LanguageListAdapter extends ListAdapter<SectionItem> {
    private final int language;

    public LanguageListAdapter(int layoutId, int language) {
        super(layoutId);
        this.language = language;
    }

    /** Rebinds the rows; the rows hold no expansion, so this never reports an expanded one. */
    public boolean refreshSelection() {
        // Covers positions 0 to getItemCount() - 1, so each row's bindItem runs again; an empty
        // list notifies a range of length zero.
        notifyItemRangeChanged(0, getItemCount());
        return false;
    }

    @Override
    protected void bindItem(SingleTypeAdapter.ItemHolder holder, int position, SectionItem item) {
        super.bindItem(holder, position, item);
        // The row layout must hold a view with id R.id.title.
        LanguageFontTextView title = holder.findView(R.id.title);
        title.setLanguage(language);
        title.setText(item.getDisplayName());
    }

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        // Each row takes every span of the grid.
        return spanCount;
    }
}
