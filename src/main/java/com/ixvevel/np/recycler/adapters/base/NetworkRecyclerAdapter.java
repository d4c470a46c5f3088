/*
 * Base for adapters whose items arrive over the network and whose visible count can be capped. The
 * subclass's computeItemCount supplies the raw count. It is cached and dropped by an internal
 * observer on insertions, removals and full changes; getItemCount then applies the optional item
 * limit. The notifyLimited methods turn raw changes into the events the capped list shows.
 * Requests from getRequests are queued on refresh or on attach, and responses and errors come back
 * through final listener methods. Those methods record URLs and pending errors per request id
 * before calling overridable hooks, while holder lifecycle callbacks are forwarded to
 * BaseViewHolder hooks.
 */
package com.ixvevel.np.recycler.adapters.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.recycler.adapters.spacing.SpacingItemDecoration;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NetworkRecyclerAdapter extends RecyclerView.Adapter<NetworkRecyclerAdapter.BaseViewHolder>
        implements NetworkResponse.ResponseListener, NetworkResponse.ErrorListener {

    /**
     * Most recently attached RecyclerView, null after detach; isIdle and isLayoutBusy read it.
     */
    private RecyclerView recyclerView;
    private boolean attached;
    /**
     * Cap applied by getItemCount; -1 means no cap.
     */
    private int itemLimit = -1;
    /**
     * -1 means "not computed"; getItemCount refills it lazily.
     */
    private int cachedItemCount = -1;
    private int columnCount;
    /**
     * Position from the latest getItemViewType call, passed on by onCreateViewHolder.
     */
    private int lastTypedPosition;

    /**
     * Drops the cached count on the events that can change it. Range changes and moves leave the
     * count as it is, so they are not overridden.
     */
    private final RecyclerView.AdapterDataObserver countInvalidator = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                invalidateItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                invalidateItemCount();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                invalidateItemCount();
            }
        };

    {
        // Registered at construction, before any outside observer can be.
        super.registerAdapterDataObserver(countInvalidator);
    }

    /** The count cache's own observer is no outside observer: stable ids may still be set (PollItemRow does). */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Adapter.setHasStableIds throws while any observer is registered, so this observer steps
        // out for the call.
        super.unregisterAdapterDataObserver(countInvalidator);
        super.setHasStableIds(hasStableIds);
        super.registerAdapterDataObserver(countInvalidator);
    }

    /** Observers are told last registered first, so the count cache stays last: it is dropped before any observer reads the count. */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(countInvalidator);
        super.registerAdapterDataObserver(observer);
        super.registerAdapterDataObserver(countInvalidator);
    }

    /**
     * The raw count is min'd with the limit. For example, 12 items with limit 5 gives 5, with
     * limit 20 gives 12, and with limit -1 gives 12.
     */
    public final int getItemCount() {
        if (cachedItemCount < 0) {
            cachedItemCount = computeItemCount();
        }
        return itemLimit >= 0 ? Math.min(cachedItemCount, itemLimit) : cachedItemCount;
    }

    protected abstract int computeItemCount();

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * One shared ItemSpec: each specAt or obtainSpec call overwrites and returns it, so a caller
     * must read it before the next call.
     */
    protected final ItemSpec spec = new ItemSpec(0, null, -1);

    public ItemSpec specAt(int position) {
        return spec.update(position, this, position);
    }

    protected final ItemSpec obtainSpec(int position, NetworkRecyclerAdapter adapter, int size) {
        return spec.update(position, adapter, size);
    }

    public static class ItemSpec {

        private ItemSpec(int position, NetworkRecyclerAdapter adapter, int size) {
            this.adapter = adapter;
            this.startPosition = position;
            this.count = size;
        }

        public int startPosition;
        public NetworkRecyclerAdapter adapter;
        public int count;

        private ItemSpec update(int position, NetworkRecyclerAdapter adapter, int size) {
            this.adapter = adapter;
            this.startPosition = position;
            this.count = size;
            return this;
        }

    }

    private boolean reloadOnAttach;
    private NetworkRequest requestQueue;

    /**
     * When idle, sets the limit and tells observers which tail range appeared or vanished. With 12
     * items and limit 5, setItemLimit(3) removes range (3, 2); then setItemLimit(8) inserts range
     * (3, 5); any negative limit becomes -1 and shows all 12. During layout the call is posted to
     * the main handler instead, because RecyclerView rejects notifications while it computes
     * layout. The retry posts again if layout is still running.
     */
    public void setItemLimit(final int limit) {
        if (isIdle()) {
            int autoLimit = limit < 0 ? -1 : limit;
            // Read before the limit changes, so it is the count observers currently know.
            int oldCount = getItemCount();
            itemLimit = autoLimit;

            if (oldCount >= 0) {
                invalidateItemCount();
                int newCount = getItemCount();
                if (oldCount < newCount) {
                    notifyItemRangeInserted(oldCount, newCount - oldCount);
                } else if (oldCount > newCount) {
                    notifyItemRangeRemoved(newCount, oldCount - newCount);
                }
            }
        } else {
            // Retry once the RecyclerView is no longer laying out or scrolling
            mainHandler.post(() -> {
                applyItemLimit(limit);
            });
        }

    }

    private void applyItemLimit(final int limit) {
        setItemLimit(limit);
    }

    public int getItemLimit() {
        return itemLimit;
    }

    /**
     * View type 0 is rejected with an exception. The position is recorded for onCreateViewHolder.
     */
    public final int getItemViewType(int position) {
        final int viewType = computeItemViewType(position);
        lastTypedPosition = position;
        if (viewType == 0) throw new NullPointerException("Item View type cannot be 0 Position: " + position + " " + this);
        return viewType;
    }

    public NetworkRequest getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(NetworkRequest requestQueue) {
        this.requestQueue = requestQueue;
    }

    protected void onRecyclerAttached(RecyclerView recyclerView) {
    }


    /**
     * True when no RecyclerView is attached, since then no layout can be running.
     */
    public boolean isIdle() {
        return getRecyclerView() == null || !getRecyclerView().isComputingLayout();
    }


    public void setReloadOnAttach(boolean reloadOnAttach) {
        this.reloadOnAttach = reloadOnAttach;
    }

    public void refresh(boolean reload) {
        enqueueItems(reload);
    }

    /**
     * Does nothing without a request queue or without requests. With resetErrorCount set, each
     * request's mode is set to 1 before it is queued.
     */
    private void enqueueItems(boolean resetErrorCount) {
        if (requestQueue == null)
            return;
        List<VolleyRequest<?>> requests = getRequests();
        if (requests != null && requests.size() > 0) {
            for (VolleyRequest<?> request : requests) {
                if (resetErrorCount) {
                    request.setRequestMode(1);
                }
                getRequestQueue().addWithRetryPolicy(request);
            }
        }
    }

    protected List<VolleyRequest<?>> getRequests() {
        return null;
    }

    public Object getItem(int position) {
        return null;
    }

    public boolean isErrorHandled(VolleyRequest request, VolleyError error) {
        return false;
    }

    protected void onRequestError(int errorCount, VolleyRequest<?> request, VolleyError error) {

    }

    public boolean isResponseHandled(VolleyRequest<?> request, NetworkResponse<?> response, Object processedData) {
        return false;
    }

    /**
     * With false, nothing happens and the errors stay pending.
     */
    public void flushPendingErrors(boolean enqueue) {
        if (enqueue) {
            dispatchPendingErrors();
        }
    }

    public void invalidateItemCount() {
        cachedItemCount = -1;
    }

    /**
     * Latest unreported error per request id, created on first use. A later error for the same id
     * replaces it, an accepted response removes it, and dispatchPendingErrors reports and empties
     * the map.
     */
    private Map<Integer, Map.Entry<VolleyRequest<?>, VolleyError>> pendingErrors;

    private void clearPendingError(int errorCount) {
        if (pendingErrors != null) {
            pendingErrors.remove(errorCount);
        }
    }

    private void addPendingError(VolleyRequest<?> request, VolleyError error) {
        final Map.Entry<VolleyRequest<?>, VolleyError> entry = new AbstractMap.SimpleImmutableEntry<>(request, error);
        if (pendingErrors == null) {
            pendingErrors = new HashMap<>();
        }
        pendingErrors.put(request.getRequestId(), entry);
    }

    /**
     * URL of the last accepted response per request id, used to spot refresh responses for an
     * unchanged URL.
     */
    private final Map<Integer, String> lastUrls = new HashMap<>();

    /**
     * The default drops every duplicate; an override can let some through.
     */
    protected boolean skipDuplicate(VolleyRequest<?> request, NetworkResponse<?> response) {
        return true;
    }

    @Override
    public final void onResponse(NetworkResponse response, Object processedData) {
        final VolleyRequest<?> request = response.rawResponse.request;
        if (response.isRefresh()) {
            String lastUrl = lastUrls.get(request.getRequestId());
            if (request.getUrl().equals(lastUrl)) {//This is duplicate request

                if (skipDuplicate(request, response))
                    return;
            }
        }
        lastUrls.put(request.getRequestId(), request.getUrl());
        clearPendingError(request.getRequestId());
        try {
            if (!isResponseHandled(request, response, processedData)) {
                Log.e(getClass().getSimpleName(), String.format("Request: (%s), Response not handled: (%s)", request.getUrl(), response.toString()));
            }

        } catch (Exception e) {
            if (response.rawResponse.isCancelable()) {
                getRequestQueue().cancelRequest(request);
            }
            onErrorResponse(new VolleyError(response.rawResponse, e));
        }
    }

    @Override
    public final void onError(VolleyError error) {
        onErrorResponse(error);
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError volleyError) {
        // The adapter's requests are VolleyRequests, whose network errors carry their raw response;
        // a body that did not parse is only logged.
        if (!(volleyError instanceof VolleyError)) { Log.e(getClass().getSimpleName(), String.valueOf(volleyError)); return; }
        final VolleyError error = (VolleyError) volleyError;

        final VolleyRequest<?> request = error.getRawResponse().request;
        if (error.getRawResponse().isCancelable() && NetworkManager.getInstance().isReady() && error.getRawResponse().statusCode >= 200 && error.getRawResponse().statusCode < 300) {
            requestQueue.cancelRequest(request);
        }
        // The error is kept for dispatchPendingErrors whether or not isErrorHandled takes it.
        addPendingError(request, error);
        if (!isErrorHandled(request, error)) {
            Log.e(getClass().getSimpleName(), String.format("Request: (%s), Error not handled: (%s)", request.getUrl(), error.getMessage()));
        }
    }


    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Always the negation of isIdle.
     */
    protected boolean isLayoutBusy() {
        return recyclerView != null && recyclerView.isComputingLayout();
    }


    // RecyclerView.Adapter's notify methods are final: the item count cache is dropped by the
    // observer below, and a change that must respect the item limit goes through this method.
    public void notifyLimitedRangeInserted(int positionStart, int itemCount) {
        // The count from before this change is worked out from the fresh count, since
        // invalidation clears the cache.
        invalidateItemCount();
        if (itemLimit < 0) {
            super.notifyItemRangeInserted(positionStart, itemCount);
        } else {
            // Example with limit 5, 4 items shown and 3 inserted at 1. newCount is 5, oldCount is
            // min(7 - 3, 5) = 4, shown is min(3, 4) = 3 and pushedOut is 4 + 3 - 5 = 2. So range
            // (2, 2) is removed and then (1, 3) inserted, turning [a,b,c,d] into [a,x,y,z,b].
            int newCount = getItemCount();
            int oldCount = Math.min(cachedItemCount - itemCount, itemLimit);
            int shown = Math.min(itemCount, itemLimit - positionStart);
            // An insertion at or past the limit shows nothing, so no event goes out.
            if (shown > 0) {
                int pushedOut = oldCount + shown - newCount;
                if (pushedOut > 0) {
                    super.notifyItemRangeRemoved(oldCount - pushedOut, pushedOut);
                }
                super.notifyItemRangeInserted(positionStart, shown);
            }
        }
    }

    public void notifyLimitedRangeRemoved(int positionStart, int itemCount) {
        invalidateItemCount();
        if (itemLimit < 0) {
            super.notifyItemRangeRemoved(positionStart, itemCount);
        } else {
            // Example with limit 5, 7 items and 2 removed at 1. newCount is 5, oldCount is min(5 +
            // 2, 5) = 5 and shown is 2. Range (1, 2) is removed, and since 5 > 3, range (3, 2) is
            // inserted for the two items that move up from beyond the cap.
            int newCount = getItemCount();
            int oldCount = Math.min(cachedItemCount + itemCount, itemLimit);
            int shown = Math.min(itemCount, itemLimit - positionStart);
            if (shown > 0) {
                super.notifyItemRangeRemoved(positionStart, shown);
                if (newCount > oldCount - shown) {
                    super.notifyItemRangeInserted(oldCount - shown, newCount - oldCount + shown);
                }
            }
        }
    }

    protected abstract int computeItemViewType(int position);


    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the adapter must be
     * built on a thread that has one, such as the main thread.
     */
    protected final Handler mainHandler = new Handler();

    public boolean isAttached() {
        return attached;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView asks for the view type of a position just before it creates its holder.
        return onCreateViewHolder(parent, viewType, lastTypedPosition);
    }

    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType, int spanSize) {
        return createHolder(parent.getContext(), parent, viewType, spanSize);
    }

    public abstract BaseViewHolder createHolder(Context context, ViewGroup parent, int viewType, int spanSize);

    /**
     * Holder with lifecycle hooks the adapter forwards to, an optional view binding, and a no-op
     * computeOffsets for SpacingItemDecoration.OffsetApplier.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder implements SpacingItemDecoration.OffsetApplier {

        protected BaseViewHolder(int layoutType, Context context, ViewGroup parent) {
            // Inflates without attaching to parent; RecyclerView adds the view itself.
            this(LayoutInflater.from(context).inflate(layoutType, parent, false));
        }

        /**
         * Set only by the binding constructor; it stays null for holders built from a layout id or
         * a view.
         */
        private androidx.viewbinding.ViewBinding binding;

        public Context getContext2() {
            final View view = getItemView();
            if (view != null) {
                return view.getContext();
            }
            return null;
        }

        public View getItemView() {
            return itemView;
        }

        public androidx.viewbinding.ViewBinding getBinding() {
            return binding;
        }


        /**
         * Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
         * result, and a missing id gives null.
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int id) {
            return (T) itemView.findViewById(id);
        }

        public BaseViewHolder(androidx.viewbinding.ViewBinding binding) {
            this(binding.getRoot());
            this.binding = binding;
        }

        protected BaseViewHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void computeOffsets(Rect outRect, RecyclerView.LayoutManager layoutParams, int position, int totalCount) {

        }

        protected void onViewAttached() {

        }

        protected void onViewDetached() {

        }

        protected void onViewRecycled2() {

        }

    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        // Any exception from onBindItem is printed and swallowed, so a failing bind leaves the
        // holder partly bound instead of stopping the layout.
        try {
            onBindItem(holder, position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onBindItem(BaseViewHolder holder, int position) {

    }

    @Override
    public final void onViewAttachedToWindow(BaseViewHolder holder) {
        holder.onViewAttached();
    }

    @Override
    public final void onViewDetachedFromWindow(BaseViewHolder holder) {
        holder.onViewDetached();
    }

    @Override
    public final void onViewRecycled(BaseViewHolder holder) {
        holder.onViewRecycled2();
        super.onViewRecycled(holder);
    }

    /**
     * Reports every pending error to onRequestError, passing the request id as errorCount, then
     * empties the map. Order follows HashMap iteration, not arrival. A new error recorded during
     * the loop would change the map while it is iterated.
     */
    protected final void dispatchPendingErrors() {
        if (pendingErrors != null) {
            for (Map.Entry<Integer, Map.Entry<VolleyRequest<?>, VolleyError>> tempErrors : pendingErrors.entrySet()) {
                Map.Entry<VolleyRequest<?>, VolleyError> entry = tempErrors.getValue();
                onRequestError(tempErrors.getKey(), entry.getKey(), entry.getValue());
            }
            pendingErrors.clear();
        }

    }

    protected void onRecyclerDetached(RecyclerView recyclerView) {
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        attached = true;
        onRecyclerAttached(recyclerView);
        if (reloadOnAttach) {
            enqueueItems(false);
        }

    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attached = false;
        this.recyclerView = null;
        onRecyclerDetached(recyclerView);
    }

    /**
     * Routes GridLayoutManager span queries to computeSpanSize, whose default of 1 gives each item
     * one span.
     */
    private class ColumnSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private final int span;

        @Override
        public int getSpanSize(int position) {
            return resolveSpanSize(position, span);
        }

        private ColumnSpanSizeLookup(int span) {
            this.span = span;
        }

    }

    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(int span) {
        return new ColumnSpanSizeLookup(span);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public final int resolveSpanSize(int position, int span) {
        return computeSpanSize(position, span);
    }

    protected int computeSpanSize(int position, int span) {
        return 1;
    }

}
