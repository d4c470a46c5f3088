/*
 * Holds at most one list item, shown only while expanded: setExpanded stores the flag and calls
 * updateEmptyState, and computeItemCount then reports 1 or 0. Holders are built from the given
 * layout resource through a private holder class that adds nothing to its base.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;

public class NewsDetailAdapter extends SingleItemAdapter {
    /**
     * Starts collapsed, so the adapter reports no item until setExpanded(true) is called.
     */
    private boolean expanded = false;

    public NewsDetailAdapter(int numberOfColumns) {
        super(numberOfColumns);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutRes, int viewType) {
        return new ItemHolder(layoutRes, context, parent);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        return expanded ? 1 : 0;
    }

    private static class ItemHolder extends SingleTypeAdapter.ItemHolder {

        protected ItemHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
        }


    }
}
