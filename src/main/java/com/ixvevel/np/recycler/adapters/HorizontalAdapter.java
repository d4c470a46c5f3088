/*
 * Shows a whole wrapped adapter as a single row of an outer list: the row holds a horizontal
 * RecyclerView whose adapter is a wrapper around the configured NetworkRecyclerAdapter. A Config,
 * filled through its Builder, supplies the wrapped adapter, the row layout, the nested
 * RecyclerView id, the click and offset listeners and the extras. The row exists only while the
 * wrapped adapter has items, and the wrapper's observer reacts to insertions into it and removals
 * from it. Each bind sets up the nested RecyclerView once, attaches the wrapper, and scrolls back
 * to the first visible position that the scroll listener recorded in one field shared by all bound
 * rows.
 */
package com.ixvevel.np.recycler.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.recycler.OnRecyclerItemClickListener;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.ObserverWrapperAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HorizontalAdapter extends SingleItemAdapter implements OnRecyclerItemClickListener, View.OnClickListener {

    /**
     * Holds the adapter's settings. Its fields are written only through Builder, and
     * HorizontalAdapter keeps this same instance rather than copying the values out.
     */
    public static class Config {

        protected Config() {

        }

        /**
         * The wrapped adapter. computeItemCount treats null as "no row", but setRequestQueue
         * dereferences it directly.
         */
        private NetworkRecyclerAdapter adapter;

        /**
         * Id of the view inside the row layout that both NestedViewHolder and onBindItem look up
         * and cast to RecyclerView, so the layout must hold a RecyclerView under this id.
         */
        private int recyclerViewId;

        private int layoutResId;

        /**
         * Passed to the wrapper's setItemLimit at construction. In NetworkRecyclerAdapter a
         * negative limit, like this default of -1, means no cap.
         */
        private int initialPosition = -1;

        private ItemClickListener clickListener;

        /**
         * Ids of row views that get this adapter as their click listener; they are wired only when
         * clickListener is also set.
         */
        private List<Integer> clickableIds;

        private boolean neverOverScroll;

        /**
         * Free-form settings by key. onBindItem reads "paddingRight" from here, and that value
         * must be an Integer.
         */
        private final Map<String, Object> extras = new HashMap<>();

        /**
         * Optional hook run after the holder's own offsets, so it can change whatever the base
         * wrote into outRect.
         */
        private OffsetListener offsetListener;

        public NetworkRecyclerAdapter getAdapter() {
            return adapter;
        }

        public int getRecyclerViewId() {
            return recyclerViewId;
        }

        public static class Builder {

            /**
             * The constructor and config are protected, so a subclass can hand in its own Config
             * subclass and add setters.
             */
            protected Builder(Config config) {
                this.config = config;
            }

            protected final Config config;
            private boolean built;

            public static Builder create() {
                return new Builder(new Config());
            }

            /**
             * One Builder yields one Config: a second build() throws, because it would hand back
             * the same mutable instance.
             */
            public Config build() {
                if (built) {
                    throw new NullPointerException("Object already built. Please create a new instacnce of Builder " + Builder.class.getName());
                }
                built = true;
                return config;
            }

            public Builder setAdapter(NetworkRecyclerAdapter adapter) {
                config.adapter = adapter;
                return this;
            }

            /**
             * A repeated key replaces the earlier value.
             */
            public Builder putExtra(String key, Object value) {
                config.extras.put(key, value);
                return this;
            }

            public Builder setRecyclerViewId(int recyclerViewId) {
                config.recyclerViewId = recyclerViewId;
                return this;
            }

            public Builder setLayoutResId(int layoutResId) {
                config.layoutResId = layoutResId;
                return this;
            }

            public Builder setInitialPosition(int position) {
                config.initialPosition = position;
                return this;
            }


            public Builder setClickListener(ItemClickListener clickListener) {
                config.clickListener = clickListener;
                return this;
            }

            public Builder setOffsetListener(OffsetListener offsetListener) {
                config.offsetListener = offsetListener;
                return this;
            }

            public Builder setNeverOverScroll(boolean neverOverScroll) {
                config.neverOverScroll = neverOverScroll;
                return this;
            }
        }
    }

    /**
     * onItemClick reports taps on items of a nested RecyclerView, and onChildClick reports taps on
     * the row's clickable views. Both receive this adapter as their first argument.
     */
    public interface ItemClickListener {
        void onItemClick(HorizontalAdapter adapter, int position, RecyclerView.ViewHolder viewHolder, View view, RecyclerView parent);

        void onChildClick(HorizontalAdapter adapter, View view);
    }

    /**
     * Inner, non-static class, so it can read the outer adapter's config. It caches the nested
     * RecyclerView it finds when constructed.
     */
    private class NestedViewHolder extends SingleTypeAdapter.ItemHolder {

        private final RecyclerView nestedRecycler;

        protected NestedViewHolder(int layoutResId, Context context, ViewGroup parent) {
            super(layoutResId, context, parent);
            nestedRecycler = (RecyclerView) findView(config.getRecyclerViewId());
        }

        /**
         * One Runnable per holder, so onBindItem can cancel exactly the callback posted on
         * recycle. If it ran after a rebind, it would strip the adapter that was just set.
         */
        private final Runnable detachAdapter = new Runnable() {
            @Override
            public void run() {
                nestedRecycler.setAdapter(null);
            }
        };

        @Override
        public void computeOffsets(Rect outRect, RecyclerView.LayoutManager layoutParams, int position, int totalCount) {
            super.computeOffsets(outRect, layoutParams, position, totalCount);
            if (config.offsetListener != null) {
                config.offsetListener.applyOffsets(outRect, layoutParams, position);
            }
        }

        @Override
        protected void onViewRecycled2() {
            // Detach the nested adapter on a later frame
            nestedRecycler.post(detachAdapter);
            super.onViewRecycled2();
        }
    }


    private final Config config;
    /**
     * One wrapper shared by every nested RecyclerView this adapter binds; its observer reports
     * back to this adapter.
     */
    private final ObserverWrapperAdapter innerAdapter;
    /**
     * Last first-visible position recorded by scrollListener and restored on each bind. There is
     * one value for all rows, and it starts at 0.
     */
    private int firstVisiblePosition;
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            firstVisiblePosition = findFirstVisiblePosition(recyclerView);
        }
    };

    public HorizontalAdapter(Config config) {
        super(config.layoutResId);
        this.config = config;
        // Insertions and removals call updateEmptyState, because either one can take the wrapped
        // count from 0 to positive or back, which flips computeItemCount between 0 and 1. Changes,
        // moves and whole-set changes are ignored.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyState();
            }

            @Override
            public void onChanged() {

            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {

            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyState();
            }
        };
        innerAdapter = new ObserverWrapperAdapter(config.adapter, observer);
        innerAdapter.setItemLimit(config.initialPosition);
    }

    @Override
    protected void onRecyclerAttached(RecyclerView recyclerView) {
        super.onRecyclerAttached(recyclerView);
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        RecyclerView recycler = (RecyclerView) holder.findView(config.getRecyclerViewId());
        if (holder instanceof NestedViewHolder) {
            // Cancels a detach still pending from this holder's last recycle, which would
            // otherwise clear the adapter set below.
            recycler.removeCallbacks(((NestedViewHolder) holder).detachAdapter);
        }
        if (recycler.getLayoutManager() == null) {
            LinearLayoutManager lm = new LinearLayoutManager(recycler.getContext());
            lm.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Lets the nested list prefetch 3 items when the outer list prefetches this row.
            lm.setInitialPrefetchItemCount(3);
            recycler.setLayoutManager(lm);
            recycler.setHasFixedSize(true);
            recycler.setScrollingTouchSlop(5);
            recycler.setNestedScrollingEnabled(false);
            if (config.extras != null) {
                if (config.extras.containsKey("paddingRight")) {
                    // Any type other than Integer makes this cast throw. The base onBindViewHolder
                    // then catches and prints the exception, and the rest of this bind is left
                    // undone.
                    recycler.addItemDecoration(new RightPaddingDecoration((int) config.extras.get("paddingRight")));
                }
            }
            if (config.neverOverScroll)
                recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (config.clickListener != null && config.clickableIds != null) {
                for (Integer id : config.clickableIds) {
                    View view = holder.findView(id);
                    view.setOnClickListener(this);
                    // The nested RecyclerView is stored as the tag, so an onChildClick listener
                    // can reach it from the clicked view.
                    view.setTag(recycler);
                }
            }
        }
        OnRecyclerItemClickListener.attach(recycler, this);
        // Removed before being added again, so rebinding the same view never registers the
        // listener twice.
        recycler.removeOnScrollListener(scrollListener);
        recycler.setAdapter(innerAdapter);
        // Restores the shared position; a value of 0 starts at the first item.
        recycler.scrollToPosition(firstVisiblePosition);
        recycler.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onRecyclerDetached(RecyclerView recyclerView) {
        super.onRecyclerDetached(recyclerView);
    }

    /**
     * Hands the same queue to the wrapped adapter so that its requests go through it too;
     * config.adapter must be non-null here.
     */
    @Override
    public void setRequestQueue(NetworkRequest requestQueue) {
        super.setRequestQueue(requestQueue);
        config.adapter.setRequestQueue(requestQueue);
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutType, int spanSize) {
        return new NestedViewHolder(layoutType, context, parent);
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder viewHolder, View clickView, RecyclerView parent) {
        // Forwards nested item clicks to the configured listener, adding this adapter. With no
        // listener the click is dropped.
        if (config.clickListener != null) {
            config.clickListener.onItemClick(this, position, viewHolder, clickView, parent);
        }
    }

    public NetworkRecyclerAdapter getItemAdapter() {
        return config.adapter;
    }

    @Override
    public void onClick(View v) {
        // Fired by one of clickableIds; the view's tag holds its nested RecyclerView.
        if (config.clickListener != null) {
            config.clickListener.onChildClick(this, v);
        }
    }

    /**
     * Reads the adapter position of child 0 of the nested RecyclerView. A child without a
     * position, or no child at all, yields NO_POSITION, which falls back to 0.
     */
    protected int findFirstVisiblePosition(RecyclerView recycler) {
        View topView = recycler.getChildAt(0);
        int position = recycler.getChildAdapterPosition(topView);
        if (position == RecyclerView.NO_POSITION) {
            position = 0;
        }
        return position;
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        if (dataObserver != null) {
            unregisterAdapterDataObserver(dataObserver);
        }
        dataObserver = observer;
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        dataObserver = null;
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    protected int computeItemCount() {
        // At most one row. For example, a wrapped adapter with 8 items gives 1, while an empty or
        // missing one gives 0.
        return config.adapter != null && config.adapter.getItemCount() > 0 ? 1 : 0;
    }

    private RecyclerView.AdapterDataObserver dataObserver;

    /**
     * Receives the row's outRect after the holder's own offsets are computed.
     */
    public static interface OffsetListener {
        void applyOffsets(Rect outRect, RecyclerView.LayoutManager layoutParams, int position);
    }


    /**
     * Adds space to the right of the last item only. With 10 items, position 9 gets paddingRight
     * and positions 0 to 8 are left untouched. The itemCount > 0 check matters for a view without
     * an adapter position: with 0 items, its -1 would otherwise equal itemCount - 1.
     */
    static class RightPaddingDecoration extends RecyclerView.ItemDecoration {
        private int paddingRight = 0;

        RightPaddingDecoration(int paddingRight) {
            this.paddingRight = paddingRight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            int itemCount = state.getItemCount();
            if (itemCount > 0 && itemPosition == (itemCount - 1)) {
                outRect.right = paddingRight;
            }
        }
    }

}
