/*
 * Receives gesture results: item moves, swipe dismissals and the end of each gesture.
 */
package com.ixvevel.np.recycler.adapters.swipe;

public interface ItemTouchAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismissed(int position);

    void onDragFinished();
}
