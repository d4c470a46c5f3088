/*
 * Puts a header adapter in the leading slot of a ConcatAdapter and keeps a collapsed flag that the
 * header reads and flips through its owner link. expand and collapse act only when the trailing
 * child has items; they switch the item limit between the header count and -1 and call the
 * header's onExpand or onCollapse hook. The toggle listener is notified on every call. Its
 * forwarding observers reshape child events by the flag, and the leading slot is fixed after
 * construction because setLeadingAdapter throws.
 */
package com.ixvevel.np.recycler.adapters.base;

import androidx.recyclerview.widget.RecyclerView;

public class HeaderConcatAdapter extends ConcatAdapter {

    public interface ToggleListener {
        void onToggled(HeaderConcatAdapter concatAdapter, boolean collapsed);
    }

    public abstract static class HeaderAdapter extends SingleItemAdapter {
        /**
         * Set by the HeaderConcatAdapter constructor; isCollapsed and toggleFromHeader need it.
         */
        private HeaderConcatAdapter owner;

        public HeaderAdapter(int layoutRes) {
            super(layoutRes);
        }

        public boolean isCollapsed() {
            return owner.collapsed;
        }

        public void toggleFromHeader() {
            owner.toggleCollapsed();
        }

        public void onExpand() {
        }

        public void onCollapse() {
        }
    }

    private boolean collapsed;
    private ToggleListener toggleListener;

    public HeaderConcatAdapter(HeaderAdapter headerAdapter, boolean collapsed) {
        // Goes through super because this class's setLeadingAdapter throws; the observer made
        // there comes from this class's createForwardingObserver.
        super.setLeadingAdapter(headerAdapter);
        headerAdapter.owner = this;
        this.collapsed = collapsed;
        // The limit starts at -1 when collapsed and at the header count when expanded, the same
        // values expand and collapse set.
        setItemLimit(collapsed ? -1 : getHeaderItemCount());
    }

    private void notifyToggleListener() {
        if (toggleListener != null) {
            toggleListener.onToggled(this, collapsed);
        }
    }

    private int getTrailingItemCount() {
        return getTrailingAdapter() != null ? getTrailingAdapter().getItemCount() : 0;
    }

    private int getHeaderItemCount() {
        return getHeaderAdapter() != null ? getHeaderAdapter().getItemCount() : 0;
    }

    public void toggleCollapsed() {
        if (collapsed) {
            expand();
        } else {
            collapse();
        }
    }

    @Override
    protected RecyclerView.AdapterDataObserver createForwardingObserver() {
        final HeaderConcatAdapter self = this;
        return new RecyclerView.AdapterDataObserver() {

            private int leadingOffset() {
                // 0 for the header's own events, otherwise the header's item count.
                return (HeaderConcatAdapter.this.getLeadingObserver() == this || getHeaderAdapter() == null) ? 0 : getHeaderAdapter().getItemCount();
            }

            @Override
            public void onChanged() {
                spec.adapter = null;
                self.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                spec.adapter = null;
                self.notifyItemRangeChanged(positionStart + leadingOffset(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Empty inserts are ignored.
                if (itemCount == 0) {
                    return;
                }
                spec.adapter = null;
                int start, count;
                // When nothing was shown, the leading offset is announced from 0, plus the
                // trailing items when collapsed; example: a trailing event with header 1,
                // collapsed and trailing 3 gives an insert of 4 at 0.
                if (self.getItemCount() == 0) {
                    start = 0;
                    count = leadingOffset();
                    if (collapsed) {
                        count += getTrailingAdapter().getItemCount();
                    }
                } else {
                    // With items already shown, inserts are forwarded with the leading shift only
                    // while collapsed; while expanded they are dropped.
                    if (collapsed) {
                        start = positionStart + leadingOffset();
                        count = itemCount;
                    } else {
                        return;
                    }
                }
                self.notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                spec.adapter = null;
                int oldCount = self.getItemCount();
                int start, count;
                // The whole old list is reported directly only for a trailing removal while
                // expanded with merging on that leaves the trailing part empty; example: old count
                // 4 with the trailing part emptied gives a removal of 4 at 0. Otherwise the rule
                // without a computeItemCount check applies.
                if (!getMergeRemovals() || collapsed || HeaderConcatAdapter.this.getLeadingObserver() == this || getTrailingItemCount() != 0) {
                    int leadingCount = getHeaderAdapter().getItemCount();
                    int newCount = oldCount - leadingCount;
                    if (itemCount == newCount && getMergeRemovals()) {
                        start = 0;
                        count = oldCount;
                    } else {
                        start = positionStart + leadingCount;
                        count = itemCount;
                    }
                } else {
                    start = 0;
                    count = oldCount;
                }
                self.notifyItemRangeRemoved(start, count);
            }
        };
    }

    @Override
    public void setLeadingAdapter(NetworkRecyclerAdapter adapter) {
        throw new UnsupportedOperationException("You cannot change header adapter.");
    }

    public void expand() {
        // Does nothing but notify the listener when already expanded or the trailing part is
        // empty.
        if (getTrailingItemCount() > 0 && collapsed) {
            collapsed = false;
            final int headerItemCount = getHeaderItemCount();
            setItemLimit(headerItemCount);
            final HeaderAdapter headerAdapter = getHeaderAdapter();
            headerAdapter.onExpand();
        }
        notifyToggleListener();
    }

    public void collapse() {
        if (getTrailingItemCount() > 0 && !collapsed) {
            collapsed = true;
            // Collapsed maps to limit -1, as in the constructor.
            setItemLimit(-1);
            getHeaderAdapter().onCollapse();
        }
        notifyToggleListener();
    }

    public HeaderAdapter getHeaderAdapter() {
        return (HeaderAdapter) super.getLeadingAdapter();
    }

    public void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }
}
