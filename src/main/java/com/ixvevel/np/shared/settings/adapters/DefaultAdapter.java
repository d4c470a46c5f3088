/*
 * Renders one row from the constructor's layout and binds no data of its own; onBindItem only
 * defers to the base adapter. createHolder passes its viewType argument to DefaultViewHolder,
 * which uses it as the layout id.
 */
package com.ixvevel.np.shared.settings.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;

public class DefaultAdapter extends SingleItemAdapter {

    /**
     * A holder without view references; inflation is left to ItemHolder.
     */
    private static class DefaultViewHolder extends ItemHolder {

        protected DefaultViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
        }
    }

    public DefaultAdapter(@LayoutRes int layoutId) {
        super(layoutId);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        return new DefaultViewHolder(viewType, context, parent);
    }
}
