/*
 * Single-row adapter that shows the texts of a HeaderItem as a list that can be collapsed and
 * expanded. The row is absent until setHighlight receives a non-null item. The companion object
 * creates and binds StoryHighlightViewHolder. bindTo renders the rows, sets the header, expand and
 * collapse labels from the master feed state, and tags all four toggle views with the item.
 * Because of the tag, onClick can flip the collapsed flag and render again without going back to
 * the adapter.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvevel.np.data.model.article3.HeaderItem
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.binding.NewsDetailStoryHighlightRowBinding
import com.ixvevel.np.shared.binding.NewsDetailStoryHighlightViewBinding
import kotlin.math.min

/**
 * displayMode is passed to the holder as the language for every text view.
 */
class StoryHighlightItem(private val displayMode: Int) :
    SingleItemAdapter(layoutId) {

    /**
     * Checked with isInitialized in computeItemCount, so while it is unset the count is 0 and
     * onBindItem never reads it.
     */
    private lateinit var storyHighLightItem: HeaderItem

    override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)
        // Other holder types are left with only the base binding.
        if (holder is StoryHighlightViewHolder) {
            bindHolder(holder, storyHighLightItem)
        }
    }

    override fun createHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int,
        spanCount: Int
    ): SingleTypeAdapter.ItemHolder {
        return StoryHighlightItem.createHolder(context, parent, displayMode)
    }

    /**
     * A null argument is ignored and leaves any earlier highlight in place.
     */
    fun setHighlight(highLight: HeaderItem?) {
        if (highLight==null) {
            return
        }
        storyHighLightItem = highLight
        updateEmptyState()
    }

    override fun computeItemCount(): Int {
        return if (this::storyHighLightItem.isInitialized) 1 else 0
    }

    class StoryHighlightViewHolder(
        binding: NewsDetailStoryHighlightViewBinding,
        currentInflater: LayoutInflater,
        private val language: Int
    ) : SingleTypeAdapter.ItemHolder(binding), View.OnClickListener {

        private val inflater = currentInflater
        /**
         * Starts collapsed. The flag belongs to the holder and bindTo does not reset it, so a
         * rebound holder keeps its last expand state.
         */
        private var collapsed = true

        init {
            binding.headerTitleText.setLanguage(language)
            binding.expandText.setLanguage(language)
            binding.collapseText.setLanguage(language)

            binding.expandText.setOnClickListener(this)
            binding.expandIcon.setOnClickListener(this)
            binding.collapseText.setOnClickListener(this)
            binding.collapseIcon.setOnClickListener(this)
        }

        private fun renderItems(binding: NewsDetailStoryHighlightViewBinding, data: HeaderItem) {

            val itemList = data.texts
            val numItems = itemList.size
            // While collapsed only the first two entries are shown
            val collapsedCount = min(1, numItems - 1)
            var count = collapsedCount
            if (!collapsed) {
                count = numItems - 1
            }
            binding.dataView.removeAllViews()
            // The range is inclusive, so count is the index of the last row shown.
            for (i in 0..count) {
                binding.dataView.addView(
                    inflateItemView(
                        itemList[i],
                        i == 0, i == count, language
                    )
                )
            }
            // The toggles appear only when the expanded view has more rows than the collapsed
            // view, that is with 3 or more texts. With 2 texts both rows show and neither toggle
            // appears.
            val showExpand = collapsedCount != numItems - 1 && collapsed
            binding.expandText.visibility =
                if (showExpand) View.VISIBLE else View.GONE
            binding.expandIcon.visibility =
                if (showExpand) View.VISIBLE else View.GONE
            val showCollapse = collapsedCount != numItems - 1 && !collapsed
            binding.collapseText.visibility =
                if (showCollapse) View.VISIBLE else View.GONE
            binding.collapseIcon.visibility =
                if (showCollapse) View.VISIBLE else View.GONE
        }

        /**
         * Hides the top border on the first row and the bottom border on the last row, so dividers
         * appear only between rows.
         */
        private fun inflateItemView(
            it: CharSequence,
            isStart: Boolean,
            isLast: Boolean,
            language: Int
        ): View {
            val view = NewsDetailStoryHighlightRowBinding.inflate(inflater)

            view.highlightText.setLanguage(language)
            view.highlightText.text = it

            view.borderTop.visibility = if (isStart) View.INVISIBLE else View.VISIBLE
            view.borderBottom.visibility = if (isLast) View.INVISIBLE else View.VISIBLE
            return view.root
        }

        /**
         * Only views tagged with a HeaderItem toggle the state; bindTo sets that tag on all four
         * toggle views.
         */
        override fun onClick(v: View) {
            when (val tag = v.tag) {
                is HeaderItem -> {
                    collapsed = !collapsed
                    renderItems(this.binding, tag)
                }
            }
        }

        /**
         * Rows are rendered from data first; the tags set afterwards are what later clicks render
         * from.
         */
        fun bindTo(binding: NewsDetailStoryHighlightViewBinding, data: HeaderItem) {
            renderItems(binding, data)
            val localizedStrings = MasterFeedManager.getFeedState(context2)
            binding.headerTitleText.text = localizedStrings.highlightText
            binding.expandText.text = localizedStrings.highLightExpand
            binding.collapseText.text = localizedStrings.highLightCollapse
            binding.expandText.tag = data
            binding.expandIcon.tag = data
            binding.collapseText.tag = data
            binding.collapseIcon.tag = data
        }

        val binding: NewsDetailStoryHighlightViewBinding
            get() = super.getBinding() as NewsDetailStoryHighlightViewBinding

    }

    companion object {
        @JvmField
        val layoutId = R.layout.news_detail_story_highlight_view

        @JvmStatic
        fun bindHolder(holder: StoryHighlightViewHolder, item: HeaderItem) {
            holder.bindTo(holder.binding, item)
        }

        @JvmStatic
        fun createHolder(
            context: Context,
            parent: ViewGroup,
            displayMode: Int
        ): StoryHighlightViewHolder {
            // Inflated with the parent for layout params but not attached, so the RecyclerView can
            // attach it itself.
            val inflater = LayoutInflater.from(context)
            val view =
                NewsDetailStoryHighlightViewBinding.inflate(inflater, parent, false)
            return StoryHighlightViewHolder(
                view, inflater, displayMode
            )
        }
    }
}
