/*
 * Presents any number of child adapters as one list, laid end to end in list order. An outer
 * position maps to a child, and to a position inside it, by summing the counts of the children
 * before it. Binding, holder creation, view types, span sizes, ids and items go to the owning
 * child. Network callbacks, the request queue, error flushing and attach or detach go to every
 * child. Each child gets its own observer, recorded in observerOwners, that shifts the child's
 * change events by the child's current start offset and re-sends them from this adapter; adding or
 * removing a child while isIdle is false is posted to mainHandler and retried.
 */
package com.ixvevel.np.recycler.adapters.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.networking.NetworkRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class BaseDetailAdapter extends NetworkRecyclerAdapter {

    /**
     * Children in display order; a child's items start after the summed counts of all children
     * before it.
     */
    private final ArrayList<NetworkRecyclerAdapter> adapters = new ArrayList<>();
    /**
     * Maps each forwarding observer to the child it is registered on, so the observer can find its
     * own offset and the child can be unregistered from it later.
     */
    private final Hashtable<RecyclerView.AdapterDataObserver, NetworkRecyclerAdapter> observerOwners = new Hashtable<>();
    /**
     * The one outside observer kept; registering another replaces it.
     */
    protected RecyclerView.AdapterDataObserver registeredObserver;

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        final ItemSpec info = locateItemInfo(position);
        // Positions owned by no child get span size 0; otherwise the child resolves the span at
        // its own relative position.
        return info.adapter != null ? info.adapter.resolveSpanSize(info.startPosition, spanCount) : 0;
    }

    @Override
    public boolean isErrorHandled(VolleyRequest request, VolleyError error) {
        // Every child sees the error, but the children's answers are not combined; the result is
        // this adapter's own.
        for (NetworkRecyclerAdapter adapter : adapters) {
            adapter.isErrorHandled(request, error);
        }
        return super.isErrorHandled(request, error);
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object parsedData) {
        // As with errors, every child receives the response and only the parent's result is
        // returned.
        for (NetworkRecyclerAdapter adapter : adapters) {
            adapter.isResponseHandled(request, response, parsedData);
        }
        return super.isResponseHandled(request, response, parsedData);
    }

    @Override
    protected void onRecyclerAttached(RecyclerView recyclerView) {
        super.onRecyclerAttached(recyclerView);
        // Children are attached after the parent, in list order.
        for (NetworkRecyclerAdapter adapter : adapters) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        // locateItemInfo gives the owning child and the position inside it; a position past the
        // last child binds nothing.
        ItemSpec itemSpec = locateItemInfo(position);
        if (itemSpec.adapter != null) {
            itemSpec.adapter.onBindViewHolder(holder, itemSpec.startPosition);
        }
    }

    @Override
    public BaseViewHolder createHolder(Context context, ViewGroup parent, int viewType, int position) {
        ItemSpec itemSpec = locateItemInfo(position);
        // The position must fall inside some child for a holder to be created, since the owner is
        // used without a check.
        return itemSpec.adapter.onCreateViewHolder(parent, viewType, itemSpec.startPosition);
    }

    @Override
    protected void onRecyclerDetached(RecyclerView recyclerView) {
        super.onRecyclerDetached(recyclerView);
        for (NetworkRecyclerAdapter adapter : adapters) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    @Override
    public void flushPendingErrors(boolean individualToast) {
        // The parent flushes first, then each child in order.
        super.flushPendingErrors(individualToast);
        for (NetworkRecyclerAdapter adapter : adapters) {
            adapter.flushPendingErrors(individualToast);
        }
    }

    @Override
    public void setRequestQueue(NetworkRequest queue) {
        // Children share the parent's queue; children added later receive it in addAdapterAt and
        // addAdapter.
        super.setRequestQueue(queue);
        for (NetworkRecyclerAdapter adapter : adapters) {
            adapter.setRequestQueue(queue);
        }
    }

    public void addAdapterAt(final int index, final NetworkRecyclerAdapter adapter) {
        // When not idle, the whole call is posted to mainHandler and retried, repeating until
        // isIdle returns true.
        if (isIdle()) {
            adapters.add(index, adapter);
            // The offset sums only the children before index, so adding the child to the list
            // first does not change it. Example: counts [3, 4] and a child of 2 added at index 1
            // give an insert of 2 at position 3.
            int startPosition = 0;
            for (int i = 0; i < index; i++) {
                startPosition += adapters.get(i).getItemCount();
            }
            // A fresh observer per child forwards the child's later changes shifted by its offset.
            RecyclerView.AdapterDataObserver observer = createAdapterObserver();
            observerOwners.put(observer, adapter);
            adapter.registerAdapterDataObserver(observer);
            int itemCount = adapter.getItemCount();
            // An empty child sends no insert here; its items arrive later through its observer.
            if (itemCount > 0) {
                notifyItemRangeInserted(startPosition, itemCount);
            }
            // The new child takes the current queue and, if the list is already attached, the
            // attach callback it would otherwise miss.
            adapter.setRequestQueue(getRequestQueue());
            if (isAttached()) {
                adapter.onAttachedToRecyclerView(getRecyclerView());
            }

        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    addAdapterAt(index, adapter);
                }
            });
        }
    }

    public void addAdapter(final NetworkRecyclerAdapter adapter) {
        if (isIdle()) {
            // Read before the child is appended, so the old total is the new child's first
            // position.
            int startPosition = getItemCount();
            adapters.add(adapter);
            RecyclerView.AdapterDataObserver observer = createAdapterObserver();
            observerOwners.put(observer, adapter);
            adapter.registerAdapterDataObserver(observer);
            int itemCount = adapter.getItemCount();
            if (itemCount > 0) {
                notifyItemRangeInserted(startPosition, itemCount);
            }
            adapter.setRequestQueue(getRequestQueue());
            if (isAttached()) {
                adapter.onAttachedToRecyclerView(getRecyclerView());
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    addAdapter(adapter);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        ItemSpec itemSpec = specAt(position);
        // specAt lets the child build the spec for its relative position; with no owner the base
        // id is used.
        return itemSpec.adapter != null ? itemSpec.adapter.getItemId(itemSpec.startPosition) : super.getItemId(position);
    }

    public void clearAdapters() {
        // Counted before the children are cleared, because the count is summed from them and the
        // whole old range must be reported removed.
        int itemCount = getItemCount();
        if (isAttached()) {
            for (NetworkRecyclerAdapter adapter : adapters) {
                adapter.onDetachedFromRecyclerView(getRecyclerView());
            }
        }
        adapters.clear();
        spec.adapter = null;
        spec.startPosition = -1;
        spec.count = -1;
        // Each observer is unregistered from the child it was recorded for; the map is only read
        // in this loop, then emptied.
        for (RecyclerView.AdapterDataObserver observer : observerOwners.keySet()) {
            observerOwners.get(observer).unregisterAdapterDataObserver(observer);
        }
        observerOwners.clear();
        notifyItemRangeRemoved(0, itemCount);
    }

    public NetworkRecyclerAdapter getAdapterAt(int index) {
        return adapters.get(index);
    }

    public ArrayList<NetworkRecyclerAdapter> getAdapters() {
        return adapters;
    }

    public int getAdapterCount() {
        return adapters.size();
    }

    public ItemSpec locateItemInfo(int position) {
        // Walks the children, adding counts until position falls before the running end. Example:
        // counts [3, 4] and position 5 pass the first child (5 is not below 3), then 5 is below 7,
        // giving relative position 2 in the second child. Past the end the spec has no adapter and
        // relative position 0.
        int pos = 0;
        for (NetworkRecyclerAdapter adapter : adapters) {
            if (position < pos + adapter.getItemCount()) {
                return super.obtainSpec(position - pos, adapter, position);
            }
            pos += adapter.getItemCount();
        }
        return super.obtainSpec(0, null, position);
    }

    protected RecyclerView.AdapterDataObserver createAdapterObserver() {
        final BaseDetailAdapter self = this;
        return new RecyclerView.AdapterDataObserver() {
            // Sums the counts of the children ahead of this observer's owner at event time, so
            // earlier children's size changes are included. If the owner is no longer in the map
            // or list, the loop runs to the end and gives the total.
            private int startOffset() {
                NetworkRecyclerAdapter owner = observerOwners.get(this);
                int offset = 0;
                for (NetworkRecyclerAdapter adapter : adapters) {
                    if (owner == adapter) {
                        break;
                    }
                    offset += adapter.getItemCount();
                }
                return offset;
            }

            // Whole-dataset changes from a child are forwarded as a whole-dataset change.
            @Override
            public void onChanged() {
                spec.adapter = null;
                self.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Child positions become outer positions by adding the owner's start offset;
                // example: offset 3 and a child change at 1 give a change at 4.
                spec.adapter = null;
                self.notifyItemRangeChanged(positionStart + startOffset(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                spec.adapter = null;
                self.notifyItemRangeInserted(positionStart + startOffset(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                spec.adapter = null;
                // Only one move is forwarded, from the shifted start to the shifted target;
                // itemCount is not passed on.
                self.notifyItemMoved(fromPosition + startOffset(), toPosition + startOffset());
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                spec.adapter = null;
                self.notifyItemRangeRemoved(positionStart + startOffset(), itemCount);
            }
        };
    }

    public void removeAdapterAt(final int index) {
        if (isIdle()) {
            NetworkRecyclerAdapter removed = adapters.remove(index);
            int itemCount = removed.getItemCount();
            // Iterates over a copy of the keys, because entries are removed inside the loop and
            // the Hashtable key set iterator fails when the map changes during iteration.
            for (RecyclerView.AdapterDataObserver observer : new ArrayList<>(observerOwners.keySet())) {
                if (observerOwners.get(observer) == removed) {
                    removed.unregisterAdapterDataObserver(observer);
                    observerOwners.remove(observer);
                }
            }
            if (isAttached()) {
                removed.onDetachedFromRecyclerView(getRecyclerView());
            }
            if (itemCount > 0) {
                // Summed after removal over the children before index, which did not move.
                // Example: counts [3, 2, 4] and removing index 1 report 2 removed at position 3.
                int startPosition = 0;
                for (int i = 0; i < index; i++) {
                    startPosition += adapters.get(i).getItemCount();
                }
                notifyItemRangeRemoved(startPosition, itemCount);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeAdapterAt(index);
                }
            });
        }
    }

    @Override
    protected List<VolleyRequest<?>> getRequests() {
        // Only child requests are gathered, in child order; a child returning null adds nothing.
        List<VolleyRequest<?>> retval = new LinkedList<>();
        for (NetworkRecyclerAdapter adapter : adapters) {
            List<VolleyRequest<?>> reqs = adapter.getRequests();
            if (reqs != null) {
                retval.addAll(reqs);
            }
        }
        return retval;
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Keeps one outside observer: a previous one is removed through the override, which also
        // clears the field, before the new one is stored.
        RecyclerView.AdapterDataObserver previous = registeredObserver;
        if (previous != null) {
            unregisterAdapterDataObserver(previous);
        }
        registeredObserver = observer;
        super.registerAdapterDataObserver(observer);
    }

    @Override
    protected int computeItemCount() {
        int retval = 0;
        // Recomputed from the children on each call, so it follows their current counts.
        for (NetworkRecyclerAdapter adapter : adapters) {
            retval += adapter.getItemCount();
        }
        return retval;
    }

    @Override
    public ItemSpec specAt(int position) {
        // Same walk as locateItemInfo, but the child's own specAt builds the result, so a nested
        // composite resolves the position further down.
        int pos = 0;
        for (NetworkRecyclerAdapter adapter : adapters) {
            if (position < pos + adapter.getItemCount()) {
                return adapter.specAt(position - pos);
            }
            pos += adapter.getItemCount();
        }
        return super.obtainSpec(0, null, position);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Clears the stored observer whichever observer is passed.
        registeredObserver = null;
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public Object getItem(int position) {
        // Falls back to the base item when no child owns the position.
        ItemSpec itemSpec = specAt(position);
        NetworkRecyclerAdapter adapter = itemSpec.adapter;
        return adapter != null ? adapter.getItem(itemSpec.startPosition) : super.getItem(position);
    }

    @Override
    public int computeItemViewType(int position) {
        // View type 0 for positions owned by no child.
        ItemSpec itemSpec = locateItemInfo(position);
        return itemSpec.adapter != null ? itemSpec.adapter.getItemViewType(itemSpec.startPosition) : 0;
    }
}
