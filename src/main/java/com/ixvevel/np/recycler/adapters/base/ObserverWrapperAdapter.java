package com.ixvevel.np.recycler.adapters.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Default Implementation of {@link NetworkRecyclerAdapter} which takes an existing
 * {@link NetworkRecyclerAdapter} and wraps all of its method implementations. This adapter
 * can be subclassed and use to add additional functionality over an existing
 * {@link NetworkRecyclerAdapter}.
 */
public class ObserverWrapperAdapter extends NetworkRecyclerAdapter {

    private RecyclerView.AdapterDataObserver observer;
    private final NetworkRecyclerAdapter adapter;
    private final RecyclerView.AdapterDataObserver secondaryObserver;

    /**
     * Wraps the given adapter and relays its full and range changes to the outer observer and, for
     * full changes, inserts, moves and removes, to the secondary observer. The inner adapter keeps
     * this listener for its whole life.
     */
    public ObserverWrapperAdapter(NetworkRecyclerAdapter adapter, RecyclerView.AdapterDataObserver observer) {
        this.adapter = adapter;
        this.secondaryObserver = observer;
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (ObserverWrapperAdapter.this.secondaryObserver != null) {
                    ObserverWrapperAdapter.this.secondaryObserver.onChanged();
                }
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Range changes go only to the outer observer; the secondary observer is not told
                // of them.
                if (ObserverWrapperAdapter.this.observer != null) {
                    ObserverWrapperAdapter.this.observer.onItemRangeChanged(positionStart, itemCount);
                }
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // The secondary observer is told first, then this adapter's own observers, the
                // outer observer among them, each with the real range cut to the item limit.
                if (ObserverWrapperAdapter.this.secondaryObserver != null) {
                    ObserverWrapperAdapter.this.secondaryObserver.onItemRangeInserted(positionStart, itemCount);
                }
                notifyLimitedRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (ObserverWrapperAdapter.this.secondaryObserver != null) {
                    ObserverWrapperAdapter.this.secondaryObserver.onItemRangeMoved(fromPosition, toPosition, itemCount);
                }
                if (ObserverWrapperAdapter.this.observer != null) {
                    ObserverWrapperAdapter.this.observer.onItemRangeMoved(fromPosition, toPosition, itemCount);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (ObserverWrapperAdapter.this.secondaryObserver != null) {
                    ObserverWrapperAdapter.this.secondaryObserver.onItemRangeRemoved(positionStart, itemCount);
                }
                // As with inserts, this adapter's own observers, the outer one among them, get the
                // real range cut to the item limit.
                notifyLimitedRangeRemoved(positionStart, itemCount);
            }
        });
    }

    @Override
    protected void onRecyclerAttached(RecyclerView recyclerView) {
        super.onRecyclerAttached(recyclerView);
        if (adapter != null) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        adapter.onBindItem(holder, position);
    }

    @Override
    public BaseViewHolder createHolder(Context context, ViewGroup parent, int viewType, int index) {
        return adapter.createHolder(context, parent, viewType, index);
    }


    @Override
    public void flushPendingErrors(boolean flush) {
        super.flushPendingErrors(flush);
        adapter.flushPendingErrors(flush);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getColumnCount() {
        return adapter.getColumnCount();
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Only one outer observer is tracked; detach from the current RecyclerView before replacing it
        if (this.observer != null && getRecyclerView() != null) {
            getRecyclerView().setAdapter(null);
        }
        super.registerAdapterDataObserver(this.observer = observer);
    }

    @Override
    protected int computeItemCount() {
        return adapter.computeItemCount();
    }

    @Override
    public ItemSpec specAt(int i) {
        return adapter.specAt(i);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        if (this.observer == observer) {
            this.observer = null;
        }
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    protected int computeItemViewType(int position) {
        return adapter.computeItemViewType(position);
    }

}
