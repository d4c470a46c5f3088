package com.ixvevel.np.shared.livetv.lists

import android.content.Context
import android.view.ViewGroup
import com.ixvevel.np.recycler.adapters.base.ConcatAdapter
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView

class LiveTvHeadlineAdapter : ConcatAdapter() {

    /**
     * The headline item is built only on the first call; later calls rebind position 0 and keep
     * the item, text and language from that first call.
     */
    fun showHeadline(text: String?, lang: Int) {
        if (getLeadingAdapter() == null) {
            setLeadingAdapter(HeadlineItem(R.layout.live_tv_listing_headline, lang, text))
        } else {
            notifyItemChanged(0)
        }
    }

    private class HeadlineItem(
        layoutId: Int,
        private val language: Int,
        private val text: String?,
    ) : SingleItemAdapter(layoutId) {
        /**
         * The cast holds because createHolder only ever returns a HeadlineViewHolder.
         */
        override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder, position: Int) {
            super.onBindItem(holder, position)
            (holder as HeadlineViewHolder).titleView.text = text
        }

        override fun createHolder(
            context: Context,
            parent: ViewGroup,
            layoutId: Int,
            viewType: Int,
        ): SingleTypeAdapter.ItemHolder {
            return HeadlineViewHolder(layoutId, context, parent)
        }

        private inner class HeadlineViewHolder(layoutId: Int, context: Context, group: ViewGroup) :
            SingleTypeAdapter.ItemHolder(layoutId, context, group) {
            val titleView: LanguageFontTextView

            init {
                titleView = findView(R.id.tv_title) as LanguageFontTextView
                // The language is set once, when the holder is created, so the font is in place
                // before any bind assigns the text.
                titleView.setLanguage(language)
            }
        }
    }
}
