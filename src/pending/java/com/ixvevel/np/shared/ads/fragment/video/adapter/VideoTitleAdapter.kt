package com.ixvevel.np.shared.ads.fragment.video.adapter

import android.content.Context
import android.view.ViewGroup
import app.article.parser.ContentUtils
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView

/**
 * Shows at most one row, and only when the title is non-empty. A description without a title is
 * never shown.
 */
class VideoTitleAdapter(layoutRes: Int, private val languageId: Int) : SingleItemAdapter(layoutRes) {

    private var title: String? = null
    private var description: String? = null

    override fun computeItemCount(): Int {
        return if (!title.isNullOrEmpty()) 1 else 0
    }

    override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)
        (holder as TitleHolder).bindTexts(holder.baseContext)
    }

    override fun createHolder(context: Context, parent: ViewGroup, holderLayout: Int, viewType: Int): SingleTypeAdapter.ItemHolder {
        return TitleHolder(holderLayout, context, parent)
    }

    /**
     * Both fields are assigned before updateEmptyState, so it runs against the new title.
     */
    fun setTexts(title: String?, description: String?) {
        this.title = title
        this.description = description
        updateEmptyState()
    }

    private inner class TitleHolder(layoutRes: Int, context: Context, parent: ViewGroup?) :
        SingleTypeAdapter.ItemHolder(layoutRes, context, parent) {

            private val titleView: LanguageFontTextView = getViewById(R.id.videoTitle) as LanguageFontTextView
            private val descriptionView: LanguageFontTextView = getViewById(R.id.videoDescription) as LanguageFontTextView

        /**
         * languageId is fixed for the adapter, so fonts are set once per holder rather than on
         * every bind.
         */
        init {
            titleView.setLanguage(languageId)
            descriptionView.setLanguage(languageId)
        }

        fun bindTexts(context: Context) {
            titleView.text = title
            // The description is rendered as HTML, while the title is set as plain text.
            descriptionView.text = ContentUtils.fromHtmlWithContext(context, description)
        }
    }
}
