/*
 * Shows one row from the layout given to the constructor and binds nothing beyond what the base
 * adapter does. createHolder builds a BasicViewHolder from its viewType argument, which that
 * holder's constructor receives as its layout id.
 */
package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;

public class BasicAdapter extends SingleItemAdapter {

    /**
     * A holder with no view references of its own; inflating the layout is left to ItemHolder.
     */
    private static class BasicViewHolder extends ItemHolder {
        BasicViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
        }
    }

    public BasicAdapter(@LayoutRes int layoutId) {
        super(layoutId);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        return new BasicViewHolder(viewType, context, parent);
    }
}
