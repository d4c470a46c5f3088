/*
 * Supplies one footer row that shows a shimmer placeholder while positions are loading and a retry
 * row once a load has failed. Callers report progress through addPendingPosition,
 * removePendingPosition, which marks a failure, and dismissPendingPosition, which clears one. Each
 * of these edits the pendingPositions set and the loadFailed flag and then calls updateEmptyState.
 * computeItemCount and computeItemViewType read that state to decide whether the footer exists and
 * which layout it uses. A tap on the retry button refreshes the state and then runs retryAction.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.utils.ShimmerFrameLayout;

import java.util.HashSet;
import java.util.Set;

public class LoadingAdapter extends SingleItemAdapter implements View.OnClickListener {
    /**
     * Run on every retry tap without a null check, so callers must pass a non-null action.
     */
    private final Runnable retryAction;
    /**
     * createHolder compares the layout id against this value to choose between a shimmer holder
     * and a retry holder.
     */
    private final int loadingLayoutType;
    private final int emptyLayoutType;
    /**
     * Positions whose load is still in flight; being a set, a position added twice counts once.
     */
    private final Set<Integer> pendingPositions;
    private boolean showFooter = true;
    /**
     * Set when a pending position is removed as failed and cleared by dismissPendingPosition; it
     * keeps the footer alive after the set has emptied.
     */
    private boolean loadFailed;

    public LoadingAdapter(int loadingLayoutType, int emptyLayoutType, Runnable retryAction) {
        super(loadingLayoutType);
        this.pendingPositions = new HashSet<>();
        this.emptyLayoutType = emptyLayoutType;
        this.loadingLayoutType = loadingLayoutType;
        this.retryAction = retryAction;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        // Only retry rows get the click listener, because shimmer rows have no button.
        if (holder instanceof RetryViewHolder) {
            ((RetryViewHolder) holder).retryButton.setOnClickListener(this);
        }
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        // Any layout id other than the loading one gets a RetryViewHolder, including the empty
        // layout.
        return (layoutId == loadingLayoutType) ?
                new ShimmerViewHolder(layoutId, context, parent) :
                new RetryViewHolder(layoutId, context, parent);
    }

    public void addPendingPosition(int position) {
        // A position that is already pending is ignored, and no state update runs.
        if (!pendingPositions.contains(position)) {
            this.pendingPositions.add(position);
            updateEmptyState();
        }
    }

    public void removePendingPosition(int position) {
        // The set holds Integers, so the int argument is boxed and removed as a value, not as an
        // index. A pending position that fails leaves the retry row in its place.
        if (this.pendingPositions.remove(position)) {
            loadFailed = true;
        }
        // Runs even when the position was not pending, so state is refreshed on every call.
        updateEmptyState();
    }

    public void dismissPendingPosition(int position) {
        this.pendingPositions.remove(position);
        // Clears any earlier failure; with the set empty the footer count drops to 0.
        loadFailed = false;
        updateEmptyState();
    }

    private static class ShimmerViewHolder extends ItemHolder {
        private final ShimmerFrameLayout shimmerView;

        protected ShimmerViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            shimmerView = (ShimmerFrameLayout) findView(R.id.shimmer_view_container);
        }

        @Override
        protected void onViewAttached() {
            super.onViewAttached();
            if (shimmerView != null) {
                // Duration and tilt are set again on every attach, right before the animation
                // starts.
                shimmerView.setDuration(1000);
                shimmerView.setTilt(50);
                shimmerView.startShimmer();
            }
        }

        @Override
        protected void onViewDetached() {
            if (shimmerView != null) {
                // Stopping on detach keeps the animation from running while the row is off screen.
                shimmerView.stopShimmer();
            }
            super.onViewDetached();
        }
    }

    private static class RetryViewHolder extends ItemHolder {
        private final View retryButton;

        protected RetryViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            retryButton = findView(R.id.retryButton);

        }
    }

    public void setShowFooter(boolean show) {
        this.showFooter = show;
    }

    @Override
    protected int computeItemCount() {
        // The footer appears when it is enabled and a position is still pending or the last pending
        // one failed.
        return showFooter && (!pendingPositions.isEmpty() || loadFailed) ? 1 : 0;
    }

    @Override
    protected int computeItemViewType(int position) {
        // Example: with one position pending and loadFailed true, the shimmer still shows; the
        // retry layout appears only once the set is empty.
        return pendingPositions.isEmpty() ? emptyLayoutType : loadingLayoutType;
    }

    @Override
    public void onClick(View v) {
        updateEmptyState();
        // retryAction runs after the refresh, so any position it adds through addPendingPosition
        // triggers its own update.
        retryAction.run();
    }
}
