/*
 * Lets a view holder react when a gesture picks it up and when it is released.
 */
package com.ixvevel.np.recycler.adapters.swipe;

public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
