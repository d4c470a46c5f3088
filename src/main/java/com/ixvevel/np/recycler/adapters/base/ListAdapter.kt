/*
 * Keeps a list of items behind a single-type adapter and reports every change through the item and
 * range notify calls. Each mutating method runs only when isIdle is true. Otherwise it posts
 * itself to mainHandler with the same arguments and retries later. View types come from
 * resolveViewType, which subclasses can override per item.
 */
package com.ixvevel.np.recycler.adapters.base

import android.content.Context

open class ListAdapter<T> @JvmOverloads constructor(viewType: Int) : SingleTypeAdapter<T>(viewType) {

    private val items = ArrayList<T>()

    /**
     * Swaps in the new list and chooses notifications from the two sizes. For example, going from
     * 5 to 3 removes positions 3 and 4 and changes 0 to 2, while going from 2 to 5 inserts 2 to 4
     * and changes 0 and 1.
     */
    open fun replaceAll(list: List<T>?) {
        if (isIdle) {
            val oldSize = items.size   // old count

            items.clear()
            if (list != null) {
                items.addAll(list)     // new list added
            }

            val newSize = items.size   // new count
            when {
                oldSize == 0 -> {
                    if (newSize > 0) {
                        notifyItemRangeInserted(0, newSize)
                    }
                }

                newSize == 0 -> {
                    notifyItemRangeRemoved(0, oldSize)
                }

                newSize == oldSize -> {
                    notifyItemRangeChanged(0, newSize)
                }

                oldSize > newSize -> {
                    notifyItemRangeRemoved(newSize, oldSize - newSize)
                    notifyItemRangeChanged(0, newSize)
                }

                else -> {
                    notifyItemRangeInserted(oldSize, newSize - oldSize)
                    notifyItemRangeChanged(0, oldSize)
                }
            }
        } else {
            mainHandler.post { replaceAll(list) }
        }
    }

    fun add2(item: T) {
        if (isIdle) {
            val count = items.size
            items.add(item)
            notifyItemInserted(count)
        } else {
            mainHandler.post { add2(item) }
        }
    }

    fun addAll(items: Collection<T>) {
        if (isIdle) {
            // The insert is reported starting at the count taken before the new items are added.
            val count = itemCount
            this.items.addAll(items)
            notifyItemRangeInserted(count, items.size)
        } else {
            mainHandler.post { addAll(items) }
        }
    }

    fun clear() {
        if (isIdle) {
            val count = itemCount
            items.clear()
            notifyItemRangeRemoved(0, count)
        } else {
            mainHandler.post { clear() }
        }
    }

    protected open fun resolveViewType(position: Int, item: T): Int = super.getViewType()

    /**
     * Returns the backing list itself, not a copy, so later changes show through it.
     */
    fun getItems(): List<T> = items

    val itemsSize: Int
        get() = getItems().size

    override fun computeItemCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): T {
        return items[position]
    }

    fun removeAt(position: Int) {
        if (isIdle) {
            items.removeAt(position)
            notifyItemRemoved(position)
        } else {
            mainHandler.post { removeAt(position) }
        }
    }

    /**
     * Passes the item at the position so that a subclass can choose a view type by its content.
     */
    override fun computeItemViewType(position: Int): Int {
        return resolveViewType(position, getItem(position))
    }

    open fun setItems(context: Context?, list: List<T>?) {
        replaceAll(list)
    }
}
