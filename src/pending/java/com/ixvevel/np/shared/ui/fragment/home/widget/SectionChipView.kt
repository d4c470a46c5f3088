package com.ixvevel.np.shared.ui.fragment.home.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvevel.np.data.model.section.SectionItem
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.ads.fragment.newslist.chips.SectionChipAdapter

/**
 * Compound view that bundles [RecyclerView] + [LinearLayout] + [SectionChipAdapter]
 */
class SectionChipView(
    context: Context?,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private var recyclerView: RecyclerView? = null
    private var adapter: SectionChipAdapter? = null

    /**
     * Runs its lookup only once; the view also starts out hidden until addChipFirst has a list to
     * show.
     */
    private fun initRecyclerView() {
        if (recyclerView == null) {
            recyclerView = findViewById<RecyclerView>(R.id.sectionChipsRecycleView)
            visibility = GONE
        }
    }

    fun setupRecycler(pubLang: PublicationId?, listener: RecyclerView.u?) {
        initRecyclerView()

        // A layout manager already in place marks setup as done, so repeated calls do not create a
        // second adapter or listener.
        if (recyclerView?.layoutManager != null) return

        val layout = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.setLayoutManager(layout)
        recyclerView?.setOnRecyclerItemClickListener(listener)

        adapter = SectionChipAdapter(R.layout.subsection_item_layout, pubLang)
        recyclerView?.setAdapter(adapter)
    }

    fun updateSections(section: SectionItem, sectionList: MutableList<SectionItem>?) {
        // With no list or no adapter, the view stays as it was, which may mean hidden.
        if (sectionList.isNullOrEmpty() || adapter == null) return
        addChipFirst(section, sectionList)
    }

    private fun addChipFirst(section: SectionItem?, sectionList: MutableList<SectionItem>) {
        if (section != null && section.isShowPermanentDot) {
            // This changes the caller's list, and calling it again with the same list adds the
            // section once more.
            sectionList.add(0, section)
        }
        adapter!!.submitList(sectionList)
        visibility = VISIBLE
    }
}
