/*
 * Sets the gaps around each RecyclerView item according to a layout mode; a mode of -1 is replaced
 * by the default for the layout manager. Mode 0 adds left spacing to every item and right spacing
 * only to the last one. Mode 1 adds spacing on the left, right and top. Mode 2 sets grid offsets
 * by span and uses fixed offsets for other layout managers. Any other mode leaves outRect as it
 * was passed in.
 */
package com.ixvevel.np.shared.ctn.video;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;

public class CtnSpacingItemDecoration extends com.ixvevel.np.recycler.adapters.spacing.SpacingItemDecoration {

    public CtnSpacingItemDecoration(int spacing, int layoutMode) {
        super(spacing, layoutMode);
    }


    @Override
    protected void computeOffsets(RecyclerView parent, Rect outRect, RecyclerView.LayoutManager layoutManager, int position, View view, int itemCount) {
        // The resolved mode is stored back in the field, so the default is worked out once and
        // reused for every later item.
        if (layoutMode == -1) layoutMode = defaultLayoutMode(layoutManager);
        switch (layoutMode) {
            case 0:
                // With spacing 16 and three items, each item gets left 16 and only the third also
                // gets right 16, so neighbouring items are 16 apart rather than 32.
                outRect.left = spacing;
                // only the last item gets right spacing
                outRect.right = (position != itemCount - 1) ? 0 : spacing;
                outRect.top = 0;
                outRect.bottom = 0;
                break;

            case 1:
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.top = spacing;
                outRect.bottom = 0;
                break;
            case 2:
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int spanSize = gridLayoutManager.getSpanSizeLookup().getSpanSize(position);
                    // A zero span size returns before any field of outRect is set.
                    if (spanSize == 0) return;
                    int spanCount = gridLayoutManager.getSpanCount();
                    int spanIndex = getSpanIndex(parent, position, spanCount);

                    // Items that fill the whole row get no offsets at all.
                    if (spanSize == spanCount) {
                        outRect.left = 0;
                        outRect.right = 0;
                        outRect.top = 0;
                        outRect.bottom = 0;
                    } else {
                        // Integer halving: with spacing 16, the first column gets left 16 and
                        // right 8, other columns get left 8 and right 16, and every cell gets top
                        // and bottom 4.
                        outRect.left = spanIndex != 0 ? spacing / 2 : spacing;
                        outRect.right = spanIndex != 0 ? spacing : spacing / 2;
                        outRect.top = spacing / 4;
                        outRect.bottom = spacing / 4;
                    }
                } else {
                    // With spacing 16, a non-grid layout gets left 16, right 16, top 8 and bottom
                    // 8.
                    outRect.left = spacing;
                    outRect.right = spacing;
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing / 2;

                }
                break;
        }
    }
}
