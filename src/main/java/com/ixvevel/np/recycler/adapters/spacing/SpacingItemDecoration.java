package com.ixvevel.np.recycler.adapters.spacing;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link RecyclerView.ItemDecoration} for setting spaces in horizontal, vertical and grid layouts.
 * In a {@link GridLayoutManager} items get half of the spacing above and below them, and half of
 * the spacing on one side when they share a row with other items.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Interface to be implemented by view holders for setting up offset margin
     */
    public interface OffsetApplier {
        void computeOffsets(Rect outRect, RecyclerView.LayoutManager layoutManager, int layoutMode, int position);
    }

    protected final int spacing;
    protected int layoutMode;

    /**
     * Default constructor with space and layout mode
     *
     * @param space      space between children
     * @param layoutMode layout mode for this space, -1 to pick it from the layout manager
     */
    public SpacingItemDecoration(int space, int layoutMode) {
        this.spacing = space;
        this.layoutMode = layoutMode;
    }

    /**
     * Returns the span index from the grid's lookup, or -1 when the layout manager is not a
     * GridLayoutManager.
     */
    protected int getSpanIndex(RecyclerView parent, int pos, int spanCount) {

        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanLookup = gridLayoutManager.getSpanSizeLookup();
            return spanLookup.getSpanIndex(pos, spanCount);
        }

        return -1;
    }

    /**
     * Maps the layout manager to a mode: 2 for a grid, 0 when canScrollHorizontally() is true, otherwise 1. The grid
     * check must come first.
     */
    protected int defaultLayoutMode(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            return 2;
        } else if (layoutManager.canScrollHorizontally()) {
            return 0;
        } else {
            return 1;
        }
    }

    protected void computeOffsets(RecyclerView parent, Rect rect, RecyclerView.LayoutManager layoutManager, int pos, View view, int itemCount) {
        // A mode of -1 is resolved once on first use and kept, so a later layout manager change
        // does not reselect it.
        if (layoutMode == -1) {
            layoutMode = defaultLayoutMode(layoutManager);
        }
        switch (layoutMode) {
            //Horizontal list layout
            case 0:
                rect.left = spacing;
                // Only the last item gets a right gap, so with spacing 8 each item has 8 on its
                // left and the list ends with 8 on the right.
                rect.right = pos == itemCount - 1 ? spacing : 0;
                rect.top = 0;
                rect.bottom = 0;
                break;

            //Vertical list layout
            case 1:
                rect.left = spacing;
                rect.right = spacing;
                rect.top = spacing;
                // Each item gets spacing on top only, so adjacent items are separated by a single
                // gap.
                rect.bottom = 0;
                break;

            //Set margins for grid layout
            case 2:
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    //Spans corresponding to this view
                    final int spans = gridLayoutManager.getSpanSizeLookup().getSpanSize(pos);

                    //No span size, leave the offsets untouched
                    if (spans == 0) {
                        return;
                    }

                    /**
                     *  Select space between items to 1/2 of default spacing in between,
                     *  all items must have vertical spacing
                     */
                    final int spanCount = gridLayoutManager.getSpanCount();
                    int spanInd = getSpanIndex(parent, pos, spanCount);
                    // The first column and full-width items get full spacing on the left; others
                    // get half. With spacing 9, spacing / 2 rounds down to 4.
                    rect.left = spanInd == 0 || spans == spanCount ? spacing : spacing / 2;
                    // Items in the last column and full-width items get full spacing on the
                    // right; others get half.
                    rect.right = spanInd + spans == spanCount || spans == spanCount ? spacing : spacing / 2;
                    // Half above and half below, so two stacked rows are separated by spacing / 2
                    // twice, e.g. 10 gives 5 + 5.
                    rect.top = spacing / 2;
                    rect.bottom = spacing / 2;
                } else {
                    // A mode of 2 on a non-grid layout manager gives full side spacing with half
                    // above and below.
                    rect.left = spacing;
                    rect.right = spacing;
                    rect.top = spacing / 2;
                    rect.bottom = spacing / 2;
                }
                break;
        }
    }


    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {

        //View holders are expected to implement the OffsetApplier interface
        final OffsetApplier applier = (OffsetApplier) parent.getChildViewHolder(view);
        final int pos = ((RecyclerView.ViewHolder) applier).getAdapterPosition();
        final int itemCount = state.getItemCount();
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        //Set native offsets
        computeOffsets(parent, rect, layoutManager, pos, view, itemCount);

        //Finally call on interface method
        applier.computeOffsets(rect, layoutManager, layoutMode, pos);
    }
}
