/*
 * Reports one item by default, spanning all spanCount columns. updateEmptyState keeps the view in
 * step when a subclass changes the count.
 */
package com.ixvevel.np.recycler.adapters.base

open class SingleItemAdapter @JvmOverloads constructor(
    viewType: Int
) : SingleTypeAdapter<Any>(viewType) {

    override fun computeItemCount(): Int = 1

    override fun computeSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    protected open fun updateEmptyState() {
        if (isIdle) {
            val oldCount = itemCount
            val newCount = computeItemCount()
            // Compares itemCount with a fresh computeItemCount. Going from 0 to 1 inserts position
            // 0, going from 1 to 0 removes it, and staying at 1 refreshes it.
            when {
                (oldCount <= 0 && newCount > 0) -> {
                    notifyItemInserted(0)
                }

                (oldCount > 0 && newCount <= 0) -> {
                    notifyItemRemoved(0)
                }

                (newCount == 1) -> {
                    notifyItemChanged(0)
                }

            }
        } else {
            mainHandler.post { updateEmptyState() }
        }
    }

}
