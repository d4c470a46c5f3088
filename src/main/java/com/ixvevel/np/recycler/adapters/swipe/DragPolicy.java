/*
 * Decides for each view holder whether it may be dragged or swiped; false turns off both.
 */
package com.ixvevel.np.recycler.adapters.swipe;

import androidx.recyclerview.widget.RecyclerView;

public interface DragPolicy {

    boolean canDrag(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
}
