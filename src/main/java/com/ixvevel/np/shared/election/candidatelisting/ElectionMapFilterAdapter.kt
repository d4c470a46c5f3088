/*
 * Shows a single row of four filter pickers (party, region, category, community) and reports the
 * chosen values to a FilterListener. setData supplies the four option lists and the
 * ElectionPageConfig whose default labels are used, and the row appears only once all four lists
 * are set. Tapping a picker opens a ChoiceDialog over that filter's list; the chosen value is
 * stored, updateEmptyState runs, and notifyFilterChanged sends all four selections, with default
 * labels turned into empty strings. The selected fields are the state shared by binding, the
 * dialogs and the listener call.
 */
package com.ixvevel.np.shared.election.candidatelisting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.election2.ElectionPageConfig
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter.BaseViewHolder
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.binding.ElectionMapFilterAdapterBinding
import com.ixvevel.np.shared.ui.consent.ChoiceDialog

class ElectionMapFilterAdapter(private val language: Int, private val filterListener: FilterListener) :
    SingleItemAdapter(R.layout.election_map_filter_adapter) {

    private lateinit var partiesList: List<String>
    private lateinit var regionList: List<String>
    private lateinit var categoryList: List<String>
    private lateinit var communityList: List<String>
    /**
     * Whether empty or equal to the config's default label, each of these is sent to the listener
     * as an empty string.
     */
    var selectedParty: String = ""
    var selectedRegion: String = ""
    var selectedCategory: String = ""
    var selectedCommunity: String = ""
    /**
     * Set only in setData, together with the four lists, so once computeItemCount returns 1 it is
     * also ready for the holder init and bindSelections.
     */
    private lateinit var electionFeedModel: ElectionPageConfig

    override fun createHolder(
        context: Context, parent: ViewGroup, layout: Int, type: Int
    ): SingleTypeAdapter.ItemHolder {
        // The holder wraps this view binding instead of inflating from a layout id.
        val b = ElectionMapFilterAdapterBinding.inflate(LayoutInflater.from(context), parent, false)
        return FilterViewHolder(b)
    }

    fun setData(
        partiesList: List<String>, regionList: List<String>, categoryList: List<String>,
        communityList: List<String>, rootElectionFeedModel: ElectionPageConfig,
    ) {
        this.apply {
            this.partiesList = partiesList
            this.regionList = regionList
            this.categoryList = categoryList
            this.communityList = communityList
            this.electionFeedModel = rootElectionFeedModel
            // Selections are cleared for the new lists before updateEmptyState runs.
            resetSelections()
            updateEmptyState()
        }
    }

    private fun resetSelections() {
        selectedParty = ""
        selectedRegion = ""
        selectedCategory = ""
        selectedCommunity = ""
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)
        when (holder) {
            is FilterViewHolder -> {
                // Selections are written to the labels on every bind, so a rebound or recycled row
                // shows the current values.
                holder.filterBinding.bindSelections()
            }
        }
    }

    override fun computeItemCount(): Int {
        // All four lists must be set; a single unset list keeps the row hidden even when the
        // others are present.
        return if (!this::partiesList.isInitialized || !this::regionList.isInitialized ||
            !this::categoryList.isInitialized || !this::communityList.isInitialized
        ) 0
        else 1
    }

    private fun ElectionMapFilterAdapterBinding.bindSelections() {
        // Each label is chosen by ContentUtils.firstNonEmpty from the current selection and then
        // the config's default text for that filter.
        partyText.text = ContentUtils.firstNonEmpty(selectedParty, electionFeedModel.allParty)
        regionText.text = ContentUtils.firstNonEmpty(selectedRegion, electionFeedModel.selectRegion)
        categoryText.text = ContentUtils.firstNonEmpty(selectedCategory, electionFeedModel.selectCategory)
        communityText.text = ContentUtils.firstNonEmpty(selectedCommunity, electionFeedModel.selectCommunity)
    }

    /**
     * Receives all four filters together on every change; an empty string means that filter is not
     * applied.
     */
    interface FilterListener {
        fun onFilterChanged(
            selectedParty: String,
            selectedRegion: String,
            selectedCategory: String,
            selectedCommunity: String,
        )
    }

    inner class FilterViewHolder(binding: ElectionMapFilterAdapterBinding) :
        SingleTypeAdapter.ItemHolder(binding) {
        /**
         * Casts the base binding on each access; createHolder always passes an
         * ElectionMapFilterAdapterBinding, so the cast matches.
         */
        val filterBinding: ElectionMapFilterAdapterBinding
            get() = super.getBinding() as ElectionMapFilterAdapterBinding


        init {
            binding.regionText.setLanguage(language)
            binding.partyText.setLanguage(language)
            binding.categoryText.setLanguage(language)
            binding.communityText.setLanguage(language)
            binding.bindClickListeners()
            // Replaces the empty strings left by setData with the default labels each time a
            // holder is built; notifyFilterChanged still reports these as empty.
            selectedParty = electionFeedModel.allParty
            selectedRegion = electionFeedModel.selectRegion
            selectedCategory = electionFeedModel.selectCategory
            selectedCommunity = electionFeedModel.selectCommunity
        }

        private fun ElectionMapFilterAdapterBinding.bindClickListeners() {
            // Each tap ignores the clicked view and opens the matching picker with the holder's
            // context2.
            partyLayout.setOnClickListener { onPartyClick(it) }
            regionLayout.setOnClickListener { onRegionClick(it) }
            categoryLayout.setOnClickListener { onCategoryClick(it) }
            communityLayout.setOnClickListener { onCommunityClick(it) }
        }

        private fun onPartyClick(view: View) {
            showPartyPicker(context2)
        }

        private fun onRegionClick(view: View) {
            showRegionPicker(context2)
        }

        private fun onCategoryClick(view: View) {
            showCategoryPicker(context2)
        }

        private fun onCommunityClick(view: View) {
            showCommunityPicker(context2)
        }
    }

    private fun showPartyPicker(context: Context) {
        // Passes the option list, the default label and the current selection; the trailing lambda
        // becomes the ChoiceDialog.OnValueSelectedListener.
        showChoiceDialog(
            partiesList,
            context,
            electionFeedModel.allParty,
            selectedParty
        ) { onPartySelected(it) }
    }

    private fun onPartySelected(value: String) {
        // The value is stored before updateEmptyState and the listener call, so both see the new
        // choice; the other three handlers keep the same order.
        selectedParty = value
        updateEmptyState()
        notifyFilterChanged()
    }

    private fun showRegionPicker(context: Context) {
        showChoiceDialog(
            regionList,
            context,
            electionFeedModel.selectRegion,
            selectedRegion
        ) { onRegionSelected(it) }
    }

    private fun onRegionSelected(value: String) {
        selectedRegion = value
        updateEmptyState()
        notifyFilterChanged()
    }

    private fun showCategoryPicker(context: Context) {
        showChoiceDialog(
            categoryList,
            context,
            electionFeedModel.selectCategory,
            selectedCategory
        ) { onCategorySelected(it) }
    }

    private fun onCategorySelected(value: String) {
        selectedCategory = value
        updateEmptyState()
        notifyFilterChanged()
    }

    private fun showCommunityPicker(context: Context) {
        showChoiceDialog(
            communityList,
            context,
            electionFeedModel.selectCommunity,
            selectedCommunity
        ) { onCommunitySelected(it) }
    }

    private fun onCommunitySelected(value: String) {
        selectedCommunity = value
        updateEmptyState()
        notifyFilterChanged()
    }

    private fun showChoiceDialog(
        list: List<String>, context: Context, defaultValue: String, selectedValue: String,
        listener: ChoiceDialog.OnValueSelectedListener,
    ) {
        // The feed state supplies the dialogDone and dialogCancel strings passed to setContent
        // along with the options.
        val localizedStrings = MasterFeedManager.getFeedState(context)
        ChoiceDialog(context, selectedValue, defaultValue, listener).apply {
            setContent(localizedStrings.dialogDone, localizedStrings.dialogCancel, list)
            show()
        }
    }

    // Selections still at their default value are reported as empty
    private fun notifyFilterChanged() {
        // Example: if allParty is "All parties" and the user picks "All parties", party is sent as
        // ""; picking "Party A" sends "Party A"; a selectedParty left at "" by setData is also
        // sent as "".
        filterListener.onFilterChanged(
            if (selectedParty != electionFeedModel.allParty) selectedParty else "",
            if (selectedRegion != electionFeedModel.selectRegion) selectedRegion else "",
            if (selectedCategory != electionFeedModel.selectCategory) selectedCategory else "",
            if (selectedCommunity != electionFeedModel.selectCommunity) selectedCommunity else ""
        )
    }

}
