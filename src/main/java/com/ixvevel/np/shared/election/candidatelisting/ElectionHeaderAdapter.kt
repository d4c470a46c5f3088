/*
 * Renders an optional section header as a one-item list adapter, with a title, a spinning refresh
 * icon and a see-more link. setHeader stores the title and the switches, and the row exists only
 * while the title is non-empty. On bind, the refresh icon shows only when see-more is enabled and
 * a SeeMoreListener exists, and tapping it spins the icon and calls onSeeMore. The see-more text
 * and its arrow appear when their text is non-empty, and both report through
 * HeaderActionListener.onAction.
 */
package com.ixvevel.np.shared.election.candidatelisting

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.ixvevel.np.data.model.dottedline.DottedLineConfig
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.utils.AppUtils
import com.ixvevel.np.shared.appwidget.WidgetDrawables
import com.ixvevel.np.shared.binding.ElectionHeaderAdapterBinding

class ElectionHeaderAdapter(
    private val language: Int,
    private val seeMoreListener: SeeMoreListener?,
    private val headerListener: HeaderActionListener?
) : SingleItemAdapter(R.layout.election_header_adapter) {

    interface SeeMoreListener {
        fun onSeeMore()
    }

    interface HeaderActionListener {
        fun onAction()
    }

    /**
     * These are set only by setHeader, and a null or empty title hides the whole row.
     */
    private var headerTitle: String? = null
    private var seeMoreEnabled = false
    private var seeMoreText: String? = null

    private fun bindViews(holder: ElectionHeaderViewHolder) {
        val binding = holder.getBinding()
        binding.title.text = headerTitle
        // A recycled view may still be spinning from an earlier tap, so its animation is stopped
        // before rebinding.
        binding.refreshIcon.clearAnimation()

        // Both conditions are needed: the enabled flag without a listener still hides the icon.
        if (seeMoreEnabled && seeMoreListener != null) {
            binding.refreshIcon.visibility = View.VISIBLE
            binding.refreshIcon.setOnClickListener { handleSeeMoreClick(it) }
        } else {
            binding.refreshIcon.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(seeMoreText)) {
            binding.txtSeeMore.visibility = View.VISIBLE
            binding.rightArrow.visibility = View.VISIBLE
            binding.txtSeeMore.text = seeMoreText

            // The text and the arrow share one action, so either tap reports the same onAction.
            binding.txtSeeMore.setOnClickListener { handleHeaderActionClick(it) }
            binding.rightArrow.setOnClickListener { handleHeaderSecondaryClick(it) }
        } else {
            binding.txtSeeMore.visibility = View.GONE
            binding.rightArrow.visibility = View.GONE
        }
    }

    private fun handleSeeMoreClick(view: View) {
        onClick(view)
    }

    private fun handleHeaderActionClick(view: View) {
        notifyHeaderAction()
    }

    private fun handleHeaderSecondaryClick(view: View) {
        notifyHeaderAction()
    }

    private fun startRotation(view: View?) {
        // One turn per second about the centre, with ten extra repeats after the first and the end
        // state kept. Clearing first restarts a spin that is still in progress.
        val rotate = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            repeatCount = 10
            fillAfter = true
        }
        view?.clearAnimation()
        view?.startAnimation(rotate)
    }

    override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)
        if (holder is ElectionHeaderViewHolder) {
            bindViews(holder)
        }
    }

    override fun createHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int,
        subType: Int
    ): SingleTypeAdapter.ItemHolder {
        // attachToRoot is false because the list adds the row view to the parent itself.
        val binding = ElectionHeaderAdapterBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )
        return ElectionHeaderViewHolder(binding)
    }

    /**
     * Uses the same check as bind, so a direct call does nothing unless the icon would be shown.
     */
    fun onClick(view: View) {
        if (seeMoreEnabled && seeMoreListener != null) {
            startRotation(view)
            seeMoreListener.onSeeMore()
        }
    }

    override fun computeItemCount(): Int {
        // An empty or null title gives zero items.
        return if (TextUtils.isEmpty(headerTitle)) 0 else 1
    }

    inner class ElectionHeaderViewHolder(
        binding: ElectionHeaderAdapterBinding
    ) : SingleTypeAdapter.ItemHolder(binding) {

        /**
         * The text views get the adapter's language once, when the holder is built, not on each
         * bind.
         */
        init {
            binding.title.setLanguage(language)
            binding.txtSeeMore.setLanguage(language)
            setupDottedLine(binding)
        }

        private fun dotColor(context: Context): Int {
            // Theme selection 1 picks the dark dot colour, and any other value picks the default.
            val colorRes = if (AppUtils.getThemeSelection(context) == 1)
                R.color.circular_dot_dark
            else
                R.color.circular_dot_default
            return WidgetDrawables.getColor(context, colorRes)
        }

        private fun setupDottedLine(binding: ElectionHeaderAdapterBinding) {
            val config = DottedLineConfig().apply {
                setDotRadius(2)
                setDotColor(dotColor(binding.dottedLineView.context))
                setDotSpacing(10)
                setDoubleLine(true)
            }
            binding.dottedLineView.updateStyle(config)
        }

        /**
         * Narrows the base binding to this layout's type. createHolder builds this holder only
         * from that binding.
         */
        override fun getBinding(): ElectionHeaderAdapterBinding = super.getBinding() as ElectionHeaderAdapterBinding
    }

    /**
     * computeItemCount reads headerTitle, so all fields are assigned before updateEmptyState runs.
     * An empty showSeeMore hides the link and the arrow.
     */
    fun setHeader(title: String?, seeMore: Boolean, showSeeMore: String) {
        headerTitle = title
        seeMoreEnabled = seeMore
        this.seeMoreText = showSeeMore
        updateEmptyState()
    }

    /**
     * Public, so callers outside the row can fire the same action. With a null listener it does
     * nothing.
     */
    fun notifyHeaderAction() {
        headerListener?.onAction()
    }
}
