/*
 * Shows one item holding two labelled options, of which exactly one is styled as selected.
 * setOptions supplies both labels, and the item appears only once both are non-empty. The adapter
 * owns selectedIndex, which starts at OPTION_2; the holder styles both options from it on bind and
 * whenever a different option is clicked, and then tells the listener. selectAndNotify sets the
 * index from outside and can notify the listener, but it does not restyle anything until the next
 * bind.
 */
package com.ixvevel.np.shared.election.candidatelisting

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter.BaseViewHolder
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.utils.AppUtils
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView

/**
 * The listener may be null, in which case selections still update selectedIndex but nobody is
 * told.
 */
class ToggleOptionsAdapter(
    layoutRes: Int, private val language: Int,
    private var listener: OptionListener?
) : SingleItemAdapter(layoutRes) {
    private lateinit var option1: String
    private lateinit var option2: String
    /**
     * Expected to hold OPTION_1 or OPTION_2; any other value styles the right option as selected,
     * because only OPTION_1 selects the left one.
     */
    var selectedIndex = OPTION_2
    override fun onBindItem(holder: BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)
        if (holder is ToggleHolder) {
            bindOptions(holder)
        }
    }

    override fun createHolder(
        context: Context, parent: ViewGroup, viewType: Int, layoutRes: Int
    ): SingleTypeAdapter.ItemHolder {
        return ToggleHolder(viewType, context, parent)
    }

    private fun bindOptions(holder: ToggleHolder) {
        holder.leftOption.text = option1
        holder.rightOption.text = option2
        holder.bindSelection(selectedIndex)
    }

    private fun dispatchSelection(selectedIndex: Int) {
        listener?.onOptionSelected(selectedIndex)
    }

    fun setOptions(text1: String, text2: String) {
        this.option1 = text1
        this.option2 = text2
        updateEmptyState()
    }

    /**
     * With notify true the listener hears the index even when it is unchanged, unlike a click on
     * the option that is already selected.
     */
    fun selectAndNotify(selectedIndex: Int, notify: Boolean) {
        this.selectedIndex = selectedIndex
        if (notify) {
            listener?.onOptionSelected(selectedIndex)
        }
    }

    /**
     * Both labels must be set and non-empty, so setOptions("A", "") leaves the item count at 0.
     */
    override fun computeItemCount(): Int {
        return if (this::option1.isInitialized && !TextUtils.isEmpty(option1) &&
            this::option2.isInitialized && !TextUtils.isEmpty(option2)
        ) 1
        else 0
    }

    interface OptionListener {
        fun onOptionSelected(selectedIndex: Int)
    }

    companion object {
        const val OPTION_1: Int = 1
        const val OPTION_2: Int = 2
    }

    inner class ToggleHolder(layoutId: Int, context: Context, parent: ViewGroup) :
        SingleTypeAdapter.ItemHolder(layoutId, context, parent), View.OnClickListener {
        val leftOption: LanguageFontTextView
        val rightOption: LanguageFontTextView

        init {
            leftOption = findView(R.id.latestTitle) as LanguageFontTextView
            rightOption = findView(R.id.sectionsTitle) as LanguageFontTextView
            leftOption.setLanguage(language)
            rightOption.setLanguage(language)
            // The tags carry the option constants, so onClick reads the chosen option straight
            // from the clicked view.
            leftOption.tag = OPTION_1
            rightOption.tag = OPTION_2
            leftOption.setOnClickListener(this)
            rightOption.setOnClickListener(this)
            // Both drop arrows are hidden; the left one is looked up with a null check and only
            // hidden when the layout has it.
            val leftArrow = findView<View>(R.id.latestDropArrow)
            if (leftArrow != null) {
                leftArrow.visibility = View.GONE
            }
            findView<View>(R.id.sectionsDropArrow)
                .visibility = View.GONE
        }

        /**
         * A theme selection of 1 uses the dark drawables, with black text when selected and white
         * otherwise; any other theme uses the default drawables with the text colours the other
         * way round.
         */
        private fun styleLeft(theme: Int, selected: Boolean) {
            val backgroundRes: Int
            val textColor: Int
            if (theme == 1) {
                backgroundRes =
                    if (selected) R.drawable.selective_news_option_left_dark_select else R.drawable.selective_news_option_left_dark_unselect
                textColor = if (selected) Color.BLACK else Color.WHITE
            } else {
                backgroundRes =
                    if (selected) R.drawable.selective_news_option_left_default_select else R.drawable.selective_news_option_left_default_unselect
                textColor = if (selected) Color.WHITE else Color.BLACK
            }
            leftOption.setBackgroundResource(backgroundRes)
            leftOption.setTextColor(textColor)
        }

        /**
         * Mirrors styleLeft for the right option, with the same theme and text colour rules.
         */
        private fun styleRight(theme: Int, selected: Boolean) {
            val backgroundRes: Int
            val textColor: Int
            if (theme == 1) {
                backgroundRes =
                    if (selected) R.drawable.selective_news_option_right_dark_select else R.drawable.selective_news_option_right_dark_unselect
                textColor = if (selected) Color.BLACK else Color.WHITE
            } else {
                backgroundRes =
                    if (selected) R.drawable.selective_news_option_right_default_select else R.drawable.selective_news_option_right_default_unselect
                textColor = if (selected) Color.WHITE else Color.BLACK
            }
            rightOption.setBackgroundResource(backgroundRes)
            rightOption.setTextColor(textColor)
        }

        /**
         * A click on the option that is already selected returns early, so it neither restyles nor
         * notifies.
         */
        override fun onClick(v: View) {
            val newSelection = v.tag as Int
            if (newSelection == selectedIndex) return
            selectedIndex = newSelection
            bindSelection(selectedIndex)
            dispatchSelection(selectedIndex)
        }

        /**
         * The theme is read again on every call, and the two sides always get opposite states, so
         * exactly one option looks selected.
         */
        fun bindSelection(selectedIndex: Int) {
            val theme: Int = AppUtils.getThemeSelection(context2)
            val leftSelected = selectedIndex == OPTION_1
            styleLeft(theme, leftSelected)
            styleRight(theme, !leftSelected)
        }
    }
}
