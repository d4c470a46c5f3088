/*
 * Shows a single spacer row whose two views swap visibility on one flag. The holder starts with
 * both views visible and each bind hides one of them; setSpacingVisible stores the flag and calls
 * updateEmptyState, and onBindItem applies the flag through the holder.
 */
package com.ixvevel.np.shared.ads.fragment.video.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R

class SpacingAdapter(layoutRes: Int) : SingleItemAdapter(layoutRes) {

    private var spacingVisible = true

    /**
     * The count is always exactly one row, whatever the flag, so the spacer never drops out of the
     * list.
     */
    override fun computeItemCount(): Int = 1

    override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)
        (holder as SpacingHolder).bindVisibility()
    }

    override fun createHolder(context: Context, parent: ViewGroup, holderLayout: Int, viewType: Int): SingleTypeAdapter.ItemHolder {
        return SpacingHolder(holderLayout, context, parent)
    }

    fun setSpacingVisible(visible: Boolean) {
        spacingVisible = visible
        updateEmptyState()
    }

    private inner class SpacingHolder(layoutRes: Int, context: Context, parent: ViewGroup?) :
        SingleTypeAdapter.ItemHolder(layoutRes, context, parent) {

        private val spacingView: View = findView(R.id.spacingView)
        private val toolbarSpacingView: View = findView(R.id.toolbarSpacingView)

        init {
            spacingView.visibility = View.VISIBLE
            toolbarSpacingView.visibility = View.VISIBLE
        }

        fun bindVisibility() {
            // The two views are exclusive: a true flag hides spacingView and shows
            // toolbarSpacingView, and false does the reverse.
            spacingView.visibility = if (spacingVisible) View.GONE else View.VISIBLE
            toolbarSpacingView.visibility = if (spacingVisible) View.VISIBLE else View.GONE
        }
    }
}
