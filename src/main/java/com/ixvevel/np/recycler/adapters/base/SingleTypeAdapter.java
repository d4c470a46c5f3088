/*
 * Adapter base in which every position has the view type given at construction, with binding done
 * through a typed bindItem.
 */
package com.ixvevel.np.recycler.adapters.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class SingleTypeAdapter<T> extends NetworkRecyclerAdapter {

    public static class ItemHolder extends BaseViewHolder {

        public ItemHolder(int layoutType, Context context, ViewGroup parent) {
            super(layoutType, context, parent);
        }

        protected ItemHolder(androidx.viewbinding.ViewBinding binding) {
            super(binding);
        }

        protected ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Serves as the view type and, in createHolder, as the layout to inflate, so it must be a
     * nonzero layout resource id.
     */
    private final int viewType;

    public SingleTypeAdapter(int viewType) {
        super();
        this.viewType = viewType;
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        // The cast requires any createHolder override to return an ItemHolder. getItem yields null
        // unless a subclass overrides it.
        bindItem((ItemHolder) holder, position, getItem(position));
    }

    protected void bindItem(ItemHolder holder, int position, T item) {

    }

    @Override
    public T getItem(int position) {
        // Unchecked cast: a wrong item type fails only where T is used.
        return (T) super.getItem(position);
    }

    @Override
    protected int computeItemViewType(int position) {
        return viewType;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int spanSize) {
        return new ItemHolder(viewType, context, parent);
    }

}
