package com.ixvevel.np.shared.ui.fragment.news.detail.media

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ixvevel.np.core.widget.SwipeControlledViewPager
import com.ixvevel.np.data.model.article2.MovieDetailItem
import com.ixvevel.np.data.model.recipe.RecipeArticle
import com.ixvevel.np.data.model.item.NewsItem
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView

class HeaderAdapter(
    type: Int,
    private val language: Int
) : SingleItemAdapter(
    getLayoutFor(type)
) {

    private var isVeg: Boolean? = null

    private var movieInfo: MovieDetailItem? = null

    private var currentPosition: Int = 0

    private var pagerAdapter: DetailPagerAdapter? = null

    /**
     * Stays -1 until setDetailItem runs. While it is not positive, the empty layout replaces the
     * cover.
     */
    private var itemCount: Int = -1

    override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)

        if (holder is CoverViewHolder) {
            bindCover(holder)
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        itemLayout: Int,
        position: Int
    ): SingleTypeAdapter.ItemHolder {
        // Only the layout the base class reports gets a CoverViewHolder. The empty layout gets the
        // base holder, so onBindItem skips bindCover for it.
        return if (itemLayout == super.computeItemViewType(position)) {
            CoverViewHolder(itemLayout, context, parent)
        } else {
            super.onCreateViewHolder(context, parent, itemLayout, position)
        }
    }

    fun setDetailItem(detailItem: NewsItem, innerPagerAdapter: DetailPagerAdapter) {
        this.pagerAdapter = innerPagerAdapter

        // Each call updates only one of isVeg or movieInfo, and the other keeps its earlier value.
        if (detailItem is RecipeArticle) {
            isVeg = detailItem.recipeVeg
        } else if (detailItem is MovieDetailItem) {
            movieInfo = detailItem as MovieDetailItem
        }

        // The page count is read once here. Later changes to the pager adapter's count are not
        // seen until this is called again.
        itemCount = innerPagerAdapter.count
        updateEmptyState()
    }

    override protected fun computeItemViewType(position: Int): Int {
        return if (itemCount > 0) {
            super.computeItemViewType(position)
        } else {
            R.layout.detail_empty_layout
        }
    }

    /**
     * Always exactly one row, either the cover or the empty layout.
     */
    override protected fun computeItemCount(): Int {
        return 1
    }

    /**
     * With count 3, page 0 shows only the right arrow, page 1 shows both, and page 2 shows only
     * the left. One page or fewer hides both.
     */
    private fun updatePager(holder: CoverViewHolder) {
        val count = itemCount

        if (count > 1) {
            val position = currentPosition
            if (position == 0) {
                setNavVisibility(holder, false, true)
            } else {
                setNavVisibility(holder, true, position != count - 1)
            }
        } else {
            setNavVisibility(holder, false, false)
        }
    }

    private fun bindCover(holder: CoverViewHolder) {

        // Reassigned only when it differs, so a plain rebind keeps the pager's current adapter.
        if (holder.pager.adapter != pagerAdapter) {
            holder.pager.adapter = pagerAdapter
        }

        updatePager(holder)
        bindMovieInfo(holder)

        holder.bindVeg(isVeg)

        // Restores the page stored by the page listener, e.g. when a recycled holder is rebound.
        if (currentPosition != 0) {
            holder.pager.currentItem = currentPosition
        }
    }

    private fun bindMovieInfo(holder: CoverViewHolder) {
        val item = movieInfo
        // movie_info_view is optional in the layout. When it is absent, the movie block is skipped
        // entirely.
        val view: ViewGroup = holder.movieInfoView ?: return

        if (item == null) {
            view.visibility = View.GONE
            return
        }

        val criticsRatingBar = view.findViewById<RatingBar>(R.id.critics_rating_bar)
        val userRatingBar = view.findViewById<RatingBar>(R.id.user_rating_bar)
        val criticsTitle = view.findViewById<LanguageFontTextView>(R.id.critics_title)
        val userTitle = view.findViewById<LanguageFontTextView>(R.id.user_title)
        val castText = view.findViewById<LanguageFontTextView>(R.id.cast_text)
        val directorText = view.findViewById<LanguageFontTextView>(R.id.director_text)
        val genreText = view.findViewById<LanguageFontTextView>(R.id.genre_text)
        val timeText = view.findViewById<LanguageFontTextView>(R.id.time_text)
        val releaseDateText = view.findViewById<LanguageFontTextView>(R.id.release_date_text)

        val factory = MasterFeedManager.FACTORY
        val localizedStrings = factory.getLocalizedStrings(view.context)

        // Rating bars are always made visible, even for a zero rating. Only the text rows hide
        // when empty.
        setRating(criticsRatingBar, item.score)
        setRating(userRatingBar, item.ratio)
        setTextOrHide(criticsTitle, localizedStrings.criticsTitle)
        setTextOrHide(userTitle, localizedStrings.userTitle)
        setTextOrHide(castText, buildLabel(localizedStrings.castText, item.category))
        setTextOrHide(directorText, buildLabel(localizedStrings.directorText, item.direction))
        setTextOrHide(genreText, buildLabel(localizedStrings.genreText, item.genre))
        setTextOrHide(timeText, buildLabel(localizedStrings.timeText, item.duration))
        setTextOrHide(
            releaseDateText,
            buildLabel(localizedStrings.releaseDateText, item.releaseDate)
        )

        view.visibility = View.VISIBLE
    }

    /**
     * Returns null if either part is empty, so the row hides. Label "Genre: " and text "Drama"
     * give a bold "Genre: " followed by a plain "Drama". No separator is added, so the label must
     * carry its own spacing.
     */
    private fun buildLabel(label: String?, text: String?): SpannableStringBuilder? {
        return if (TextUtils.isEmpty(label) || TextUtils.isEmpty(text)) {
            null
        } else {
            val spannable = SpannableStringBuilder()
            val spannableString = SpannableString(label)
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                label!!.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.append(spannableString)
            spannable.append(text)
            spannable
        }
    }

    private fun setRating(ratingBar: RatingBar, rating: Float) {
        ratingBar.rating = rating
        ratingBar.visibility = View.VISIBLE
    }

    private fun setTextOrHide(textView: LanguageFontTextView, text: CharSequence?) {
        if (TextUtils.isEmpty(text)) {
            textView.visibility = View.GONE
        } else {
            textView.setLanguage(language)
            // SPANNABLE keeps the bold span set by buildLabel.
            textView.setText(text, TextView.BufferType.SPANNABLE)
            textView.visibility = View.VISIBLE
        }
    }

    private fun setNavVisibility(holder: CoverViewHolder, left: Boolean, right: Boolean) {
        holder.leftNav.visibility = if (left) View.VISIBLE else View.GONE
        holder.rightNav.visibility = if (right) View.VISIBLE else View.GONE
    }

    /**
     * Inner so page changes can update the adapter's currentPosition.
     */
    inner class CoverViewHolder(viewType: Int, context: Context, parent: ViewGroup)
        : SingleTypeAdapter.ItemHolder(viewType, context, parent), View.OnClickListener {

        val pager: SwipeControlledViewPager = findView(R.id.cover_view_pager) as SwipeControlledViewPager
        val leftNav: ImageView = findView(R.id.left_nav) as ImageView
        val rightNav: ImageView = findView(R.id.right_nav) as ImageView
        private val vegImage: ImageView = findView(R.id.recipeType) as ImageView

        val movieInfoView: ViewGroup? = findView(R.id.movie_info_view) as ViewGroup?

        init {
            leftNav.setOnClickListener(this)
            rightNav.setOnClickListener(this)
            pager.h()
            pager.d(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    //Do nothing.
                }

                override fun i(position: Int) {
                    // Kept on the adapter rather than the holder, so bindCover can restore it on
                    // any later bind.
                    currentPosition = position
                    refreshPage()
                }

                override fun h(state: Int) {
                    //Do nothing.
                }
            })
        }

        private fun refreshPage() {
            updatePager(this@CoverViewHolder)
        }

        fun bindVeg(isVeg: Boolean?) {
            if (isVeg != null) {
                val drawableId =
                        if (isVeg) R.drawable.recipe_veg_greeen else R.drawable.recipe_veg_red

                vegImage.setImageResource(drawableId)
                vegImage.visibility = View.VISIBLE
            } else {
                vegImage.visibility = View.GONE
            }
        }

        /**
         * Any click that is not on left_nav is treated as the right arrow.
         */
        override fun onClick(v: View) {
            val id = v.id
            var pos = pager.currentItem
            if (id == R.id.left_nav) {
                pos--
                pager.currentItem = pos
            } else {
                pos++
                pager.currentItem = pos
            }
        }

        /**
         * Moves the cover by a fraction of the list scroll. Integer division truncates toward
         * zero. Not moved up, toTop -90 gives scrollTo(0, -90 - (-30)) = -60. Moved up with toTop
         * -90 and distance 60 gives -30 when scroll >= 0, else 0. Moved up with toTop between
         * -distance and 0 gives toTop / 3. Any toTop >= 0 resets to 0.
         */
        fun scrollCover(toTop: Int, distance: Int, scroll: Int, movedUp: Boolean) {
            var scr = scroll

            if (!movedUp) {
                if (toTop < 0) {
                    scr = toTop
                    itemView.scrollTo(0, scr - (scr / 3))
                } else {
                    itemView.scrollTo(0, 0)
                }
                return
            }

            if (toTop < -distance) {
                if (scr >= 0) {
                    scr = toTop / 3
                } else {
                    scr = 0
                }
            } else if (toTop < 0) {
                scr = toTop / 3
            } else {
                scr = 0
            }

            itemView.scrollTo(0, scr)
        }
    }

    companion object {
        /**
         * Type 7 uses the movie review cover layout, and every other type uses the generic cover.
         */
        fun getLayoutFor(type: Int): Int {
            return when (type) {
                7 -> R.layout.top_movie_review_detail_top_cover
                else -> R.layout.top_detail_cover
            }
        }
    }

}
