/*
 * Shows two child adapters as one list, the leading child's items first and the trailing child's
 * after them, and splits each outer position at the current leading count. Item work goes to the
 * child on that side. Network callbacks, the request queue, error flushing and attach or detach go
 * to both children when present. Each child has a forwarding observer that re-sends its events
 * shifted past the leading items. With mergeRemovals on, the list shows nothing unless both
 * children have items, so inserts and removals that cross that threshold are widened to the whole
 * list; replacing a child while isIdle is false is posted to mainHandler and retried.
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
import java.util.List;

public class ConcatAdapter extends NetworkRecyclerAdapter {

    /**
     * Its item count is the pivot: outer positions below it belong here, the rest to the trailing
     * child.
     */
    private NetworkRecyclerAdapter leadingAdapter;
    private NetworkRecyclerAdapter trailingAdapter;
    /**
     * The single outside observer kept by the register override.
     */
    private RecyclerView.AdapterDataObserver registeredObserver;
    /**
     * Created once and reused when the leading child is replaced; forwarding observers compare
     * themselves to it to tell leading events from trailing ones.
     */
    private RecyclerView.AdapterDataObserver leadingObserver;
    /**
     * Created once and moved from the old trailing child to the new one.
     */
    private RecyclerView.AdapterDataObserver trailingObserver;
    /**
     * When true, computeItemCount reports zero unless both children have items. A removal that
     * empties either part is then reported as removal of the whole list.
     */
    private boolean mergeRemovals = true;

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        final ItemSpec info = findItemInfo(position);
        // findItemInfo returns null past the leading part when there is no trailing child, so the
        // position must fall inside a child.
        return info.adapter.resolveSpanSize(info.startPosition, spanCount);
    }

    @Override
    public boolean isErrorHandled(VolleyRequest request, VolleyError error) {
        // Both children see the outcome; their answers are ignored and the parent's result is
        // returned.
        if (leadingAdapter != null) leadingAdapter.isErrorHandled(request, error);
        if (trailingAdapter != null) trailingAdapter.isErrorHandled(request, error);
        return super.isErrorHandled(request, error);
    }

    @Override
    public boolean isResponseHandled(VolleyRequest request, NetworkResponse response, Object parsedData) {
        if (leadingAdapter != null) leadingAdapter.isResponseHandled(request, response, parsedData);
        if (trailingAdapter != null) trailingAdapter.isResponseHandled(request, response, parsedData);
        return super.isResponseHandled(request, response, parsedData);
    }

    @Override
    protected void onRecyclerAttached(RecyclerView recyclerView) {
        super.onRecyclerAttached(recyclerView);
        // Children attach after the parent, leading first.
        if (leadingAdapter != null) leadingAdapter.onAttachedToRecyclerView(recyclerView);
        if (trailingAdapter != null) trailingAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        // The leading count is read on each call; example: leading 2 and position 3 bind trailing
        // position 1.
        int posPivot = leadingAdapter != null ? leadingAdapter.getItemCount() : 0;
        if (position < posPivot) {
            leadingAdapter.onBindViewHolder(holder, position);
        } else {
            trailingAdapter.onBindViewHolder(holder, relativePosition(position, posPivot));
        }
    }

    @Override
    public BaseViewHolder createHolder(Context context, ViewGroup parent, int viewType, int position) {
        // Same split as binding; the trailing child gets the position minus the pivot.
        int posPivot = leadingAdapter != null ? leadingAdapter.getItemCount() : 0;
        return position < posPivot ?
                leadingAdapter.onCreateViewHolder(parent, viewType, position) :
                trailingAdapter.onCreateViewHolder(parent, viewType, position - posPivot);
    }

    @Override
    protected void onRecyclerDetached(RecyclerView recyclerView) {
        super.onRecyclerDetached(recyclerView);
        if (leadingAdapter != null) leadingAdapter.onDetachedFromRecyclerView(recyclerView);
        if (trailingAdapter != null) trailingAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void flushPendingErrors(boolean individualToast) {
        super.flushPendingErrors(individualToast);
        if (leadingAdapter != null) leadingAdapter.flushPendingErrors(individualToast);
        if (trailingAdapter != null) trailingAdapter.flushPendingErrors(individualToast);
    }

    @Override
    public void setRequestQueue(NetworkRequest queue) {
        // Both current children take the queue; a child set later receives it in its setter.
        super.setRequestQueue(queue);
        if (leadingAdapter != null) leadingAdapter.setRequestQueue(queue);
        if (trailingAdapter != null) trailingAdapter.setRequestQueue(queue);
    }

    public NetworkRecyclerAdapter getTrailingAdapter() {
        return trailingAdapter;
    }

    public NetworkRecyclerAdapter getLeadingAdapter() {
        return leadingAdapter;
    }

    /**
     * Lets subclass observers tell whether they belong to the leading child.
     */
    protected RecyclerView.AdapterDataObserver getLeadingObserver() {
        return leadingObserver;
    }

    public ItemSpec findItemInfo(int position) {
        // Example: leading 2, trailing 5; position 1 gives (1, leading) and position 4 gives (2,
        // trailing). Null when past the leading part with no trailing child.
        int posPivot = leadingAdapter != null ? leadingAdapter.getItemCount() : 0;
        if (posPivot > position) {
            return super.obtainSpec(position, leadingAdapter, position);
        } else if (trailingAdapter != null) {
            return super.obtainSpec(position - posPivot, trailingAdapter, position);
        }
        return null;
    }

    public boolean getMergeRemovals() {
        return mergeRemovals;
    }

    protected RecyclerView.AdapterDataObserver createForwardingObserver() {
        final ConcatAdapter self = this;
        return new RecyclerView.AdapterDataObserver() {
            // One factory serves both children, and this check is what tells them apart: leading
            // events need no shift, while trailing events are shifted by the leading count at
            // event time.
            private int leadingOffset() {
                return (leadingObserver == this || leadingAdapter == null) ? 0 : leadingAdapter.getItemCount();
            }

            @Override
            public void onChanged() {
                // Clears the adapter held in spec, since a lookup made before the child changed
                // may no longer match, and forwards the whole-dataset change.
                spec.adapter = null;
                self.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                spec.adapter = null;
                // Example: leading 2 and a trailing change at 1 give a change at 3.
                self.notifyItemRangeChanged(positionStart + leadingOffset(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                spec.adapter = null;
                int start, count;
                // When getItemCount reports 0 the list was showing nothing, so the whole current
                // computeItemCount is announced from 0 in place of the child's range; example: a
                // computed count of 6 gives an insert of 6 at 0.
                if (self.getItemCount() == 0) {
                    start = 0;
                    count = self.computeItemCount();
                } else {
                    start = positionStart + leadingOffset();
                    count = itemCount;
                }
                self.notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                spec.adapter = null;
                // Read at event time, before this adapter reports the removal.
                int oldCount = self.getItemCount();
                // Takes the leading count at event time, so a trailing removal is placed after the
                // current leading items; a leading removal is not shifted.
                int leadingCount = leadingOffset();
                int newCount = oldCount - leadingCount;
                int start, count;
                // If the removed range equals everything past the leading part, or leaves nothing
                // to show, and merging is on, the whole old list, leading items included, is
                // reported removed. Example: old count 7, leading 2, 5 removed gives a removal of 7
                // at 0.
                if ((itemCount == newCount || self.computeItemCount() == 0) && mergeRemovals) {
                    start = 0;
                    count = oldCount;
                } else {
                    // Example: leading 2 and a trailing part of 5 losing 1 item at 3 give newCount
                    // 5, which differs from 1, and a computed count of 6, so a removal of 1 at 5
                    // is sent.
                    start = positionStart + leadingCount;
                    count = itemCount;
                }
                self.notifyItemRangeRemoved(start, count);
            }
        };
    }

    /**
     * Changes only the flag; no change event is sent, though computeItemCount changes with it.
     */
    public void setMergeRemovals(boolean mergeRemovals) {
        this.mergeRemovals = mergeRemovals;
    }

    public void setTrailingAdapter(final NetworkRecyclerAdapter adapter) {
        if (isIdle()) {
            // The total under the old trailing child, used when a merged removal must report the
            // whole old list.
            final int countBefore = computeItemCount();
            int itemCountBefore;
            // The old child is unregistered and detached before the field is replaced, so it stops
            // forwarding into this adapter.
            if (trailingAdapter != null) {
                itemCountBefore = trailingAdapter.getItemCount();
                trailingAdapter.unregisterAdapterDataObserver(trailingObserver);
                if (isAttached()) trailingAdapter.onDetachedFromRecyclerView(getRecyclerView());
            } else {
                itemCountBefore = 0;
            }
            trailingAdapter = adapter;
            int itemCountAfter;
            if (trailingAdapter != null) {
                itemCountAfter = trailingAdapter.getItemCount();
                // The same observer instance moves to the new child.
                if (trailingObserver == null) trailingObserver = createForwardingObserver();
                trailingAdapter.registerAdapterDataObserver(trailingObserver);
                if (isAttached()) onAttachedToRecyclerView(getRecyclerView());
                trailingAdapter.setRequestQueue(getRequestQueue());
            } else {
                itemCountAfter = 0;
            }
            // Trailing items start after the current leading count.
            final int trailingPos = getLeadingAdapter() == null ? 0 : getLeadingAdapter().getItemCount();
            // Empty to non-empty sends an insert, and non-empty to empty sends a removal; under
            // mergeRemovals the leading items come and go with the trailing ones, so the whole new
            // or old list is announced from 0. Two non-empty counts send the size difference plus
            // a change over the overlap. Equal non-zero counts send a change over all the trailing
            // items.
            if (itemCountBefore == 0 && itemCountAfter > 0) {
                notifyItemRangeInserted(mergeRemovals ? 0 : trailingPos, mergeRemovals ? computeItemCount() : itemCountAfter);
            } else if (itemCountAfter == 0 && itemCountBefore > 0) {
                notifyItemRangeRemoved(mergeRemovals ? 0 : trailingPos, mergeRemovals ? countBefore : itemCountBefore);
            } else if (itemCountAfter != 0 || itemCountBefore != 0) {
                // Example with mergeRemovals off and leading 2: trailing 3 to 5 gives an insert of
                // 2 at 5 and a change of 3 at 2.
                if (itemCountAfter > itemCountBefore) {
                    notifyItemRangeInserted(trailingPos + itemCountBefore, itemCountAfter - itemCountBefore);
                    notifyItemRangeChanged(trailingPos, itemCountBefore);
                } else if (itemCountAfter < itemCountBefore) {
                    notifyItemRangeRemoved(trailingPos + itemCountAfter, itemCountBefore - itemCountAfter);
                    notifyItemRangeChanged(trailingPos, itemCountAfter);
                } else {
                    notifyItemRangeChanged(trailingPos, itemCountAfter);
                }
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setTrailingAdapter(adapter);
                }
            });
        }
    }

    @Override
    protected List<VolleyRequest<?>> getRequests() {
        // Leading requests come first, then trailing; null lists are skipped.
        List<VolleyRequest<?>> retval = new ArrayList<>();
        if (getLeadingAdapter() != null) {
            List<VolleyRequest<?>> reqs = getLeadingAdapter().getRequests();
            if (reqs != null) retval.addAll(reqs);
        }
        if (getTrailingAdapter() != null) {
            List<VolleyRequest<?>> reqs = getTrailingAdapter().getRequests();
            if (reqs != null) retval.addAll(reqs);
        }
        return retval;
    }

    /**
     * The old child is unregistered before the field is replaced, so it stops forwarding events.
     * The whole list is then announced as changed, since the leading count moves every position.
     */
    public void setLeadingAdapter(final NetworkRecyclerAdapter adapter) {
        if (isIdle()) {
            if (leadingAdapter != null) {
                leadingAdapter.unregisterAdapterDataObserver(leadingObserver);
                if (isAttached()) leadingAdapter.onDetachedFromRecyclerView(getRecyclerView());
            }
            leadingAdapter = adapter;
            if (leadingAdapter != null) {
                // The leading observer is reused, so leadingOffset keeps recognising leading
                // events after a swap.
                if (leadingObserver == null) leadingObserver = createForwardingObserver();
                leadingAdapter.registerAdapterDataObserver(leadingObserver);
                if (isAttached()) leadingAdapter.onAttachedToRecyclerView(getRecyclerView());
                leadingAdapter.setRequestQueue(getRequestQueue());
            }
            notifyDataSetChanged();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setLeadingAdapter(adapter);
                }
            });
        }
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Only one outside observer is kept; the previous one is dropped through super, bypassing
        // the override.
        if (registeredObserver != null) {
            super.unregisterAdapterDataObserver(registeredObserver);
        }
        registeredObserver = observer;
        super.registerAdapterDataObserver(observer);
    }

    @Override
    protected int computeItemCount() {
        // Example: leading 2 and trailing 0 give 2 with merging off and 0 with it on.
        if (!mergeRemovals) {
            return (leadingAdapter != null ? leadingAdapter.getItemCount() : 0) + (trailingAdapter != null ? trailingAdapter.getItemCount() : 0);
        } else {
            // Nothing is shown unless both adapters have items.
            return leadingAdapter != null && leadingAdapter.getItemCount() > 0 && trailingAdapter != null && trailingAdapter.getItemCount() > 0 ?
                    leadingAdapter.getItemCount() + trailingAdapter.getItemCount() : 0;
        }
    }

    @Override
    public ItemSpec specAt(int position) {
        // Delegates to the child's own specAt with the child position; null past the leading part
        // when there is no trailing child.
        int posPivot = leadingAdapter != null ? leadingAdapter.getItemCount() : 0;
        if (posPivot > position) {
            return leadingAdapter.specAt(position);
        } else if (trailingAdapter != null) {
            return trailingAdapter.specAt(position - posPivot);
        }
        return null;
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Clears the stored observer whichever observer is passed.
        registeredObserver = null;
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public Object getItem(int position) {
        // The position must be inside a child; past the leading part the trailing child is read at
        // the position minus the leading count.
        int positionPivot = leadingAdapter != null ? leadingAdapter.getItemCount() : 0;
        if (position < positionPivot) {
            return leadingAdapter.getItem(position);
        }
        return trailingAdapter.getItem(relativePosition(position, positionPivot));
    }

    @Override
    protected int computeItemViewType(int position) {
        int positionPivot = leadingAdapter != null ? leadingAdapter.getItemCount() : 0;
        if (position < positionPivot) {
            return leadingAdapter.getItemViewType(position);
        }
        return trailingAdapter.getItemViewType(relativePosition(position, positionPivot));
    }

    private int relativePosition(int position, int positionPivot) {
        return position - positionPivot;
    }

}
