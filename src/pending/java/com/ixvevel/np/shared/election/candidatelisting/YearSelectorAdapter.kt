package com.ixvevel.np.shared.election.candidatelisting

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.ixvevel.np.data.model.election2.ElectionRegionRef
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.common.adcontrol.ThemeUtils
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView

/**
 * Shows up to three year titles in one row. Tapping a title marks it as selected and tells the
 * listener its index.
 */
class YearSelectorAdapter(layoutId: Int, private val language: Int, private val listener: YearSelectListener?) : SingleItemAdapter(layoutId) {

    private lateinit var mapUrlModels: List<ElectionRegionRef>
    private var selectedIndex: Int = 0
    private var theme: Int = 0

    /**
     * The row appears only once setMapUrlModels has been called. An empty list still gives one
     * row, with every slot hidden.
     */
    override fun computeItemCount(): Int = if (::mapUrlModels.isInitialized) 1 else 0

    override fun createHolder(context: Context, parent: ViewGroup, viewType: Int, layoutId: Int): SingleTypeAdapter.ItemHolder =
            YearSelectorViewHolder(context, parent, viewType)

    override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder, realPos: Int) {
        super.onBindItem(holder, realPos)

        when (holder) {
            is YearSelectorViewHolder -> bindTitles(holder)
        }

    }

    fun setMapUrlModels(data: List<ElectionRegionRef>) {
        this.mapUrlModels = data
        updateEmptyState()
    }

    /**
     * This only records the index. The row is not redrawn until it is rebound or a title is
     * tapped.
     */
    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    // Shows a title for each available model and hides the remaining slots
    private fun bindTitles(holder: YearSelectorViewHolder) {
        // With an empty list this is -1, so every slot is hidden. Models past the third are never
        // shown, because the loop runs over the holder's three title views.
        val lastIndex = mapUrlModels.size - 1
        var index = 0
        for (titleView in holder.titleList) {
            run {
                if (index > lastIndex) {
                    titleView.visibility = View.GONE
                    // Each border has the same index as its title, so titleList and borderList
                    // must stay the same length.
                    holder.borderList.get(index).visibility = View.GONE
                } else {
                    titleView.text = mapUrlModels.get(index).title
                    titleView.visibility = View.VISIBLE
                    holder.borderList.get(index).visibility = View.VISIBLE
                    // This uses the theme the adapter holds, which the most recently created
                    // holder sets.
                    styleItem(index, theme, titleView, holder.borderList.get(index))
                }
                index += 1
            }
        }
    }

    /**
     * The selected title gets the theme's main text colour and a visible border. Every other title
     * is grey and its border is hidden.
     */
    private fun styleItem(index: Int, theme: Int, titleView: LanguageFontTextView, view: View) {
        if (index == selectedIndex) {
            titleView.setTextColor(if (theme == 1) Color.WHITE else Color.BLACK)
            view.visibility = View.VISIBLE
        } else {
            titleView.setTextColor(Color.parseColor("#969696"))
            view.visibility = View.GONE
        }
    }

    interface YearSelectListener {
        fun onYearSelected(index: Int)
    }

    inner class YearSelectorViewHolder(context: Context?, parent: ViewGroup?, layoutId: Int) : SingleTypeAdapter.ItemHolder(layoutId, context, parent), View.OnClickListener {

        val titleList = ArrayList<LanguageFontTextView>()
        val borderList = ArrayList<View>()

        init {

            titleList.add(findView(R.id.title1) as LanguageFontTextView)
            titleList.add(findView(R.id.title2) as LanguageFontTextView)
            titleList.add(findView(R.id.title3) as LanguageFontTextView)
            borderList.add(findView(R.id.border1) as View)
            borderList.add(findView(R.id.border2) as View)
            borderList.add(findView(R.id.border3) as View)

            // This writes to the adapter's shared theme field, so the last holder created decides
            // the styling for all holders.
            theme = ThemeUtils.getThemeType(context)

            itemView.setBackgroundResource(if (theme == 1) R.drawable.election_year_bg_dark else R.drawable.election_year_bg_default)
            val textColor = if (theme == 1) Color.WHITE else Color.BLACK

            var index = 0
            for (view in titleList) {
                view.language = language
                // The tag holds the slot position, and onClick reads it back as the selected
                // index.
                view.tag = index
                view.setOnClickListener(this)
                borderList[index].setBackgroundColor(textColor)
                index++
            }
        }

        override fun onClick(v: View?) {
            val tag = v?.tag

            if (tag is Int) {
                setSelectedIndex(tag)
                // The holder is redrawn right away so the highlight moves before the listener
                // runs.
                bindTitles(this)
                listener?.onYearSelected(getSelectedIndex())
            }
        }
    }
}
