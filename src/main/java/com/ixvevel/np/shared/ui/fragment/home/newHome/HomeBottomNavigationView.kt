/*
 * Shows up to five fixed bottom-bar slots, each an icon and a label, bound to a list of sections.
 * setSections must come first: it stores the list and language, preloads every icon URL into
 * Glide, and binds each slot, hiding slots that have no section. Clicks go to the caller's
 * listener, which can read the slot index and uid from the view tags. Selection is recorded only
 * through updateSelectedIndex, which rebinds the old and new slots so their colours and icons
 * switch. selectBySection and clickItem drive that same listener by simulating a tap.
 */
package com.ixvevel.np.shared.ui.fragment.home.newHome

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.ixvevel.np.data.model.section.SectionItem
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.utils.AppUtils
import com.ixvevel.np.shared.exitad.HomePromptHelper
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView

class HomeBottomNavigationView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.home_bottom_bar_nav, this, true)
    }

    /**
     * Null until setSections runs; every bind and lookup returns early while it is null.
     */
    private var bottomBarData: List<SectionItem>? = null
    private var languageId: Int = 0

    /**
     * The three arrays are parallel: index i in each names the container, icon and label of the
     * same slot, so there are always five slots.
     */
    private val bottomBars = intArrayOf(
        R.id.first_section, R.id.second_section, R.id.third_section,
        R.id.forth_section, R.id.fifth_section
    )

    private val bottomBarIcons = intArrayOf(
        R.id.first_bottom_bar_icon, R.id.second_bottom_bar_icon,
        R.id.third_bottom_bar_icon, R.id.forth_bottom_bar_icon, R.id.fifth_bottom_bar_icon
    )

    private val bottomBarTexts = intArrayOf(
        R.id.first_bottom_bar_text, R.id.second_bottom_bar_text,
        R.id.third_bottom_bar_text, R.id.forth_bottom_bar_text, R.id.fifth_bottom_bar_text
    )

    /**
     * Minus one means no slot is selected; bindItem compares each slot against this to choose
     * selected or unselected styling.
     */
    var selectedIndex: Int = -1
        private set

    fun setSections(sectionList: List<SectionItem>, langID: Int, clickListener: View.OnClickListener) {
        bottomBarData = sectionList
        languageId = langID
        // An empty list hides the whole bar and leaves the slots with their previous bindings.
        visibility = if (sectionList.isEmpty()) GONE else VISIBLE
        if (!sectionList.isEmpty()) {
            preloadIcons(sectionList)
            bindAllSections(clickListener)
        }
    }

    fun selectBySection(section: SectionItem): Boolean {
        // Matching is by uid, ignoring case, and the first match wins; its slot is tapped, so the
        // caller's click listener does the actual switch.
        val sections = bottomBarData ?: return false
        sections.forEachIndexed { index, navSection ->
            if (section.uid.equals(navSection.uid, true)) {
                clickItem(index)
                return true
            }
        }
        return false
    }

    fun clickItem(index: Int) {
        findViewById<View>(bottomBars[index])!!.performClick()
    }

    /**
     * Rebinds only the slots whose section is a local city section, so their labels and icons are
     * resolved again without touching the other slots.
     */
    fun refreshHighlights() {
        val sections = bottomBarData ?: return
        if (sections.isEmpty()) return
        sections.forEachIndexed { index, section ->
            if (HomePromptHelper.isLocalCitySection(section)) {
                bindItems(index)
            }
        }
    }

    fun updateSelectedIndex(currentIndex: Int) {
        // A stale selection past the end of the current list becomes minus one, which bindItem
        // ignores. For example, with three sections and selectedIndex 4, only currentIndex is
        // rebound.
        val previousIndex = selectedIndex.takeIf { it < (bottomBarData?.size ?: 0) } ?: -1
        selectedIndex = currentIndex
        bindItems(previousIndex, currentIndex)
    }

    private fun bindAllSections(clickListener: View.OnClickListener) {
        val sections = bottomBarData ?: return
        val themeMode = AppUtils.getThemeSelection(context)

        // Only the first five sections get a slot; with three sections, slots three and four are
        // hidden and lose their click listener.
        for (slot in bottomBars.indices) {
            if (slot < sections.size) {
                bindItem(themeMode, slot)
                bindSection(slot, clickListener)
            } else {
                findViewById<View>(bottomBars[slot])!!.apply {
                    visibility = GONE
                    setOnClickListener(null)
                }
            }
        }
    }

    private fun bindSection(slot: Int, clickListener: View.OnClickListener) {
        findViewById<View>(bottomBars[slot])!!.apply {
            visibility = VISIBLE
            // The slot index and section uid are stored on the view so the shared click listener
            // can tell which slot was tapped.
            setTag(R.id.epaper_tag_key, slot)
            setTag(R.id.epaper_tag_value, bottomBarData!![slot].uid)
            setOnClickListener(clickListener)
        }
    }

    private fun bindItems(vararg slots: Int) {
        if (slots.isEmpty()) return
        val themeMode = AppUtils.getThemeSelection(context)
        for (slot in slots) {
            bindItem(themeMode, slot)
        }
    }

    private fun bindItem(themeMode: Int, slot: Int) {
        val sections = bottomBarData
        if (sections == null || slot < 0) return
        // Throws if the slot is past the current list.
        val section = sections[slot]
        val isSelected = slot == selectedIndex

        findViewById<LanguageFontTextView>(bottomBarTexts[slot])!!.apply {
            setLanguage(languageId)
            text = HomePromptHelper.resolveSectionCode(context, section)
            setTextColor(Color.parseColor(pickTextColor(themeMode, isSelected)))
        }

        // The same drawable serves as placeholder and as error image, so a failed load leaves a
        // local icon that matches the selection and theme.
        val placeholder = pickIconRes(themeMode, isSelected)
        val requestOptions = RequestOptions()
            .placeholder(placeholder)
            .priority(Priority.IMMEDIATE)
            .error(placeholder)

        findViewById<ImageView>(bottomBarIcons[slot])!!.let { imageView ->
            Glide.with(context)
                .load(pickIconUrl(section, themeMode, isSelected))
                .apply(requestOptions)
                .into(imageView)
        }
    }

    private fun preloadIcons(sectionList: List<SectionItem>) {
        sectionList.forEach { section ->
            preloadImage(section.defaultIconUrl)
            preloadImage(section.selectIconUrl)
            preloadImage(section.darkIconUrl)
        }
    }

    /**
     * Warms Glide's cache so the later loads in bindItem are quicker; null or empty URLs are
     * skipped.
     */
    private fun preloadImage(imageUrl: String?) {
        if (TextUtils.isEmpty(imageUrl)) {
            return
        }
        Glide.with(context).load(imageUrl).preload()
    }

    private fun pickIconUrl(section: SectionItem, themeMode: Int, isSelected: Boolean): String? {
        // Selection outranks theme: a selected slot uses selectIconUrl even in theme mode 1, where
        // unselected slots use darkIconUrl.
        return when {
            isSelected -> section.selectIconUrl
            themeMode == 1 -> section.darkIconUrl
            else -> section.defaultIconUrl
        }
    }

    private fun pickIconRes(themeMode: Int, isSelected: Boolean): Int {
        return when {
            isSelected -> R.drawable.btm_news_selected
            themeMode == 1 -> R.drawable.btm_news_dark
            else -> R.drawable.btm_news_default
        }
    }

    /**
     * Unselected text is the same grey in both themes; only the selected colour changes, white in
     * theme mode 1 and black otherwise.
     */
    private fun pickTextColor(themeMode: Int, isSelected: Boolean): String {
        return if (themeMode == 1) {
            if (isSelected) "#ffffff" else "#9a9a9a"
        } else {
            if (isSelected) "#000000" else "#9a9a9a"
        }
    }
}
