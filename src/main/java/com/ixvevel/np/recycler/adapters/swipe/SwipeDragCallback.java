/*
 * Connects ItemTouchHelper gestures to an ItemTouchAdapter: vertical drags become onItemMove calls
 * and sideways swipes become onItemDismissed calls. The DragPolicy is asked about each holder and
 * can switch off both gestures for it. Holders that implement ItemTouchViewHolder are told when
 * they are picked up and when they are released, and swiped views fade as they slide. Long-press
 * dragging is off, so drags begin only when ItemTouchHelper.startDrag is called.
 */
package com.ixvevel.np.recycler.adapters.swipe;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeDragCallback extends ItemTouchHelper.SimpleCallback {

    private final ItemTouchAdapter listener;
    private final DragPolicy dragPolicy;

    public SwipeDragCallback(ItemTouchAdapter listener, DragPolicy dragPolicy) {
        // Drag directions are up and down; swipe directions are start and end, which follow the
        // layout direction.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        this.listener = listener;
        this.dragPolicy = dragPolicy;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // If the holder is no longer bound, RecyclerView reports NO_POSITION (-1), and that value
        // is passed on unchanged.
        listener.onItemDismissed(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 in the else branch disables dragging and swiping together for this holder,
        // not only dragging.
        if (dragPolicy.canDrag(recyclerView, viewHolder)) {
            return super.getMovementFlags(recyclerView, viewHolder);
        } else {
            return 0;
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        listener.onDragFinished();
        // Swipes change alpha in onChildDraw, so full opacity is set back here before the view is
        // reused.
        viewHolder.itemView.setAlpha(0f + 1.0f);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            // Example: a view 400 px wide swiped 100 px gets alpha 1 - 100/400 = 0.75, and it
            // reaches 0 at the full width.
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A holder cannot be dropped onto a holder of another view type; false leaves both items
        // in place.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Notify the adapter of the move
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // The result of onItemMove is ignored, and the move is reported to ItemTouchHelper as
        // done.
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
