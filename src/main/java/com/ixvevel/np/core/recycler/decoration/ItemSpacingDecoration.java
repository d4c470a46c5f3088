/*
 * Adds a fixed spacing around RecyclerView items as item offsets, using one of three rules:
 * horizontal list, vertical list or grid. AUTO picks the rule from the layout manager on first use
 * and stores it, so a later change of layout manager is not followed.
 */
package com.ixvevel.np.core.recycler.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    public final static int X = 0;
    public final static int Y = 1;
    public final static int AUTO = -1;
    public final static int GRID = 2;

    private int layoutMode;
    private final int spacing;

    public ItemSpacingDecoration(int spacing, int layoutMode) {
        this.spacing = spacing;
        this.layoutMode = layoutMode;
    }

    /**
     * A GridLayoutManager is checked first, so a horizontally scrolling grid counts as GRID.
     */
    private int resolveLayoutMode(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            return GRID;
        }
        if (layoutManager.canScrollHorizontally()) {
            return X;
        } else {
            return Y;
        }

    }

    private void applyOffsets(Rect outRect, RecyclerView.LayoutManager layoutManager, int position, int itemCount) {
        if (layoutMode == AUTO) {
            layoutMode = resolveLayoutMode(layoutManager);
        }

        switch (layoutMode) {
            // Horizontal: spacing to the left of every item, and to the right of the last one
            // only.
            case X:
                outRect.left = spacing;
                outRect.right = position != itemCount - 1 ? 0 : spacing;
                outRect.top = 0;
                outRect.bottom = 0;
                break;
            // Vertical: spacing above every item except the first, with no side or bottom offsets.
            case Y:
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = position == 0 ? 0 : spacing;
                outRect.bottom = 0;
                break;
            case GRID:
                // With GRID set but a non-grid manager, outRect is left unchanged.
                if (!(layoutManager instanceof GridLayoutManager)) {
                    break;
                }
                int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                // a partially filled last row still counts as a row
                int rowCount = (itemCount + spanCount - 1) / spanCount;
                // Every cell gets left and top spacing, the last column gets right spacing and the
                // last row bottom spacing, with cells placed as if each takes one span. With 3
                // spans and 7 items, rowCount is 3, position 5 is in the last column and position
                // 6 is in the last row.
                outRect.left = spacing;
                outRect.right = position % spanCount == spanCount - 1 ? spacing : 0;
                outRect.top = spacing;
                outRect.bottom = ((position / spanCount) == rowCount - 1 ? spacing : 0);
                break;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        var holder = parent.getChildViewHolder(view);
        int position = holder.getAdapterPosition();
        int itemCount = state.getItemCount();
        applyOffsets(outRect, parent.getLayoutManager(), position, itemCount);
    }
}
