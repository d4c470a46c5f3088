/*
 * Single-row adapter that shows an image with an HTML headline laid out beside it. setContent
 * stores both values, and the row exists only when the headline is non-empty and the image info is
 * non-null. On bind, the image loads through the request queue's image loader. When a headline is
 * present, the text is set after a post and the image's next pre-draw, once the image width and
 * the current line count are known. The holder applies the language font and the story text size
 * and spacing, and drops the row's bottom offset.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail

import android.content.Context
import android.graphics.Rect
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.article.parser.ContentUtils
import com.ixvevel.np.android.volley.ImageInfo
import com.ixvevel.np.data.model.article.IndentSpan
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import com.ixvevel.np.shared.utils.TextStyles
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView

class StoryImageTextItem(private val pubLang: PublicationId) :
    SingleItemAdapter(R.layout.item_story_image_text_margin) {

    private var headline: String? = null
    private var imageInfo: ImageInfo? = null

    override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)

        holder as StoryImageTextViewHolder

        holder.imageView.loadImage(imageInfo, requestQueue.imageLoader)
        if (!TextUtils.isEmpty(headline)) {
            val storyImageTextItem = this
            // Posting and then waiting for pre-draw makes measuredWidth and lineCount reflect the
            // laid-out views. The listener removes itself first, so each bind applies the span
            // once.
            holder.descriptionView.post {
                holder.imageView.viewTreeObserver.addOnPreDrawListener(object :
                    ViewTreeObserver.OnPreDrawListener {

                    override fun onPreDraw(): Boolean {
                        holder.imageView.viewTreeObserver.removeOnPreDrawListener(this)

                        val width: Int = holder.imageView.measuredWidth
                        // Indent the headline beside the image for the lines it still covers
                        val string = SpannableString(
                            ContentUtils.fromHtmlWithContext(
                                holder.itemContext,
                                storyImageTextItem.headline
                            )
                        )
                        // Worked example: a 300px-wide image and a description that currently has
                        // 2 lines give IndentSpan(2, 320). With 4 or more lines the first argument
                        // is clamped to 0.
                        string.setSpan(
                            IndentSpan(
                                (4 - holder.descriptionView.lineCount).coerceAtLeast(0),
                                width + 10 * 2
                            ), 0, string.length, 0
                        )
                        val textView: TextView = holder.descriptionView
                        textView.setText(string)
                        holder.descriptionView.setVisibility(View.VISIBLE)
                        // Returning true lets the current frame draw.
                        return true
                    }
                })
            }
        } else {
            holder.descriptionView.visibility = View.GONE
        }
    }

    override fun createHolder(
        context: Context?,
        group: ViewGroup?,
        viewType: Int,
        spanCount: Int
    ): SingleTypeAdapter.ItemHolder {
        // The ItemHolder base receives viewType together with the context and parent group.
        return StoryImageTextViewHolder(viewType, context, group, pubLang.languageId)
    }

    fun setContent(headline: String, imageInfo: ImageInfo) {
        this.headline = headline
        this.imageInfo = imageInfo
        updateEmptyState()
    }

    override fun computeItemCount(): Int {
        // Both values are required; a headline without image info yields no row.
        return if (!TextUtils.isEmpty(headline) && imageInfo != null) 1 else 0
    }

    /**
     * Takes the full span count, so the row covers the whole width in a grid.
     */
    override fun computeSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    /**
     * Exposes the context, description view and image view to onBindItem, which uses them for the
     * deferred headline layout.
     */
    class StoryImageTextViewHolder(viewType: Int, ctx: Context?, group: ViewGroup?, language: Int) :
        SingleTypeAdapter.ItemHolder(viewType, ctx, group) {

        val itemContext: Context? = ctx
        val descriptionView: LanguageFontTextView =
            findView(R.id.tv_description) as LanguageFontTextView
        val imageView: ManagerControlledDownloadImageView =
            findView(R.id.imageView) as ManagerControlledDownloadImageView

        init {
            descriptionView.setLanguage(language)
            applyTextSpacing()
        }

        private fun applyTextSpacing() {
            TextStyles.applyFontSettings(
                context2,
                intArrayOf(R.dimen.detail_story_text, R.dimen.detail_story_spacing),
                floatArrayOf(5f, 5f),
                descriptionView
            )
        }

        /**
         * Keeps the base left, top and right offsets but forces the bottom offset to 0.
         */
        override fun computeOffsets(outRect: Rect, layoutManager: RecyclerView.LayoutManager, lastSize: Int, lastPosition: Int) {
            super.computeOffsets(outRect, layoutManager, lastSize, lastPosition)
            outRect.set(outRect.left, outRect.top, outRect.right, 0)
        }
    }
}
