package com.ixvevel.np.core.recycler.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.g_2;

public class ItemSpacingDecoration extends RecyclerView.o {

    public final static int X = 0;
    public final static int Y = 1;
    /**
     * AUTO picks X, Y or GRID from the layout manager on first use and keeps that result.
     */
    public final static int AUTO = -1;
    public final static int GRID = 2;

    private int layoutMode;
    private final int spacing;

    public ItemSpacingDecoration(int spacing, int layoutMode) {
        this.spacing = spacing;
        this.layoutMode = layoutMode;
    }

    private int resolveLayoutMode(RecyclerView.p layoutManager) {
        if (layoutManager instanceof g_2) {
            return GRID;
        }
        if (layoutManager.l()) {
            return X;
        } else {
            return Y;
        }

    }

    /**
     * Both X and Y only add space between items; X also adds it after the last item. GRID frames
     * each cell with spacing.
     */
    private void applyOffsets(Rect outRect, RecyclerView.p layoutManager, int position, int itemCount) {
        if (layoutMode == AUTO) {
            layoutMode = resolveLayoutMode(layoutManager);
        }

        switch (layoutMode) {
            case X:
                outRect.left = spacing;
                // Only the last item in a horizontal list gets right spacing.
                outRect.right = position != itemCount - 1 ? 0 : spacing;
                outRect.top = 0;
                outRect.bottom = 0;
                break;
            case Y:
                outRect.left = 0;
                outRect.right = 0;
                // The first item has no top gap, so the spacing appears only between items.
                outRect.top = position == 0 ? 0 : spacing;
                outRect.bottom = 0;
                break;
            case GRID:
                if (!(layoutManager instanceof g_2)) {
                    break;
                }
                int spanCount = ((g_2) layoutManager).Z2();
                // a partially filled last row still counts as a row
                int rowCount = (itemCount + spanCount - 1) / spanCount;
                outRect.left = spacing;
                // Only the rightmost column gets right spacing; the others share their neighbour's
                // left spacing.
                outRect.right = position % spanCount == spanCount - 1 ? spacing : 0;
                outRect.top = spacing;
                // Only items in the last row get bottom spacing.
                outRect.bottom = ((position / spanCount) == rowCount - 1 ? spacing : 0);
                break;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.c0 state) {

        var holder = parent.o0(view);
        int position = holder.getAdapterPosition();
        int itemCount = state.b();
        applyOffsets(outRect, parent.getLayoutManager(), position, itemCount);
    }
}
