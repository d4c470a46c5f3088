/*
 * Shows one list item that compares current and previous seat results as two pie charts, a colour
 * legend and a per-team table, with an icon that switches between the charts and the table.
 * setData stores the page config, state summary and match results and builds the previous-count
 * sections; computeItemCount then reports one item, or none until every field is set and that list
 * is non-empty. On bind, bindHolder fills the header, configures both pies, rebuilds the legend
 * and the table from the teams, and then applies the expanded flag. That flag lives on the adapter
 * rather than the holder, so the chosen view is kept when the item is bound again.
 */
package com.ixvevel.np.shared.election.candidatelisting

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvevel.np.data.model.election2.ElectionPageConfig
import com.ixvevel.np.data.model.election2.MatchResults
import com.ixvevel.np.data.model.election2.SeatTally
import com.ixvevel.np.data.model.election2.StateSummary
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter.BaseViewHolder
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.utils.AppUtils
import com.ixvevel.np.shared.binding.ElectionPiePartyColorBinding
import com.ixvevel.np.shared.binding.ElectionResultOldVsAdapterBinding
import com.ixvevel.np.shared.binding.ElectionResultVsItemBinding

/**
 * The language code is applied to the header text views when a holder is created and to every cell
 * of the table's header row.
 */
class OldVsNewAdapter(private val language: Int) :
    SingleItemAdapter(R.layout.election_result_old_vs_adapter) {
    private lateinit var stateModel: StateSummary
    private lateinit var rootElectionModel: ElectionPageConfig
    private lateinit var electionLandingModel: MatchResults
    /**
     * True shows both pies and the legend and hides the table; false does the reverse.
     */
    private var expanded = true
    /**
     * Read only by computeItemCount to decide whether the item is shown; the pie sections are
     * rebuilt on every bind.
     */
    private lateinit var oldPartyModels: ArrayList<SeatTally>

    private fun bindHeader(binding: ElectionResultOldVsAdapterBinding) {
        with(binding) {
            // The two label texts from the page config get a trailing colon before being shown.
            totalSeatText.text = rootElectionModel.totalSeats + ":"
            majorityText.text = rootElectionModel.majorityText + ":"
            sourceText.text = stateModel.source
            newStateText.text = stateModel.currentYear
            oldStateText.text = stateModel.oldYear
            // The majority figure is passed through resolveSeats; the three total views all show
            // totalSeatsValue.
            majorityView.text = electionLandingModel.resolveSeats(stateModel.majority).toString()
            newTotalText.text = electionLandingModel.totalSeatsValue.toString()
            oldTotalText.text = electionLandingModel.totalSeatsValue.toString()
            totalSeat.text = electionLandingModel.totalSeatsValue.toString()
        }
    }

    /**
     * Visibility is applied last, after the header, pies, legend and table have been filled, so it
     * acts on the freshly built views.
     */
    private fun bindHolder(holder: OldVsNewHolder) {
        bindHeader(holder.oldVsBinding)
        bindPieCharts(holder.context2, holder.oldVsBinding)
        addLegend(holder.context2, holder.oldVsBinding, electionLandingModel.teams)
        addResultRows(holder.context2, holder.oldVsBinding, electionLandingModel.teams)
        holder.refreshVisibility()
    }

    private fun addLegend(
        context: Context,
        binding: ElectionResultOldVsAdapterBinding,
        modelList: List<SeatTally>
    ) {
        // Cleared first because a recycled holder keeps the legend views from its previous bind,
        // which would otherwise be duplicated.
        binding.partiesLayout.removeAllViews()
        for (model in modelList) {
            // Leadless teams are left out of the legend and the table, but the pie builders do not
            // check isLeadless.
            if (model.isLeadless) continue
            val legendBinding = ElectionPiePartyColorBinding.inflate(LayoutInflater.from(context))
            legendBinding.partyText.text = model.candidateName
            legendBinding.partyColorView.setBackgroundColor(model.color)
            binding.partiesLayout.addView(legendBinding.root)
        }
    }

    private fun bindPieCharts(context: Context, binding: ElectionResultOldVsAdapterBinding) {
        // 13dp is converted to pixels for the screen density before being used as the label size
        // of both pies.
        val labelTextSize: Float =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                13F,
                context.resources.displayMetrics
            )
        val pieColors = ElectionResultPieAdapter.getPartyColor(context)
        // Both pies get the same geometry, label style and total; only their sections differ, with
        // the new pie built from seatCount and the old pie from previousCount.
        binding.newPieView.setGeometry(0.1, .08, 85f)
        binding.newPieView.setLabelStyle(labelTextSize, pieColors)
        binding.newPieView.setTotalCount(electionLandingModel.totalSeatsValue)
        binding.newPieView.setChartSectionList(
            buildChartSections(
                electionLandingModel.totalSeatsValue,
                electionLandingModel.teams
            )
        )
        // Angles are computed only after the total and the section list are set on each pie.
        binding.newPieView.computeSectionAngles()
        binding.oldPieView.setGeometry(0.1, 0.08, 85f)
        binding.oldPieView.setLabelStyle(labelTextSize, pieColors)
        binding.oldPieView.setTotalCount(electionLandingModel.totalSeatsValue)
        binding.oldPieView.setChartSectionList(
            buildCountSections(
                electionLandingModel.totalSeatsValue,
                electionLandingModel.teams
            )
        )
        binding.oldPieView.computeSectionAngles()
        val newCount = electionLandingModel.teamCount
        val oldCount = electionLandingModel.totalEntries
        binding.newResultOutText.text = newCount.toString()
        // The new side shows the leadWin text while hasChanges() is true and the result text
        // otherwise; the old side always shows the result text.
        binding.newResultText.text =
            if (electionLandingModel.hasChanges()) rootElectionModel.leadWin else
                rootElectionModel.result
        binding.oldResultOutText.text = oldCount.toString()
        binding.oldResultText.text = rootElectionModel.result
    }

    private fun addResultRows(
        context: Context,
        binding: ElectionResultOldVsAdapterBinding,
        modelList: List<SeatTally>
    ) {
        // The table is cleared and the header row is added before any team rows, so it is always
        // the first row.
        binding.partyTable.removeAllViews()
        addHeaderRow(context, binding)
        // Rows alternate starting with white: the 1st, 3rd and 5th shown teams are white, the 2nd
        // and 4th use the other colour, and skipped leadless teams do not flip the stripe.
        var isEvenRow = true
        var partyModel: SeatTally
        var rowBinding: ElectionResultVsItemBinding
        for (model in modelList) {
            if (model.isLeadless) continue
            partyModel = model
            rowBinding = ElectionResultVsItemBinding.inflate(LayoutInflater.from(context))
            rowBinding.root.setBackgroundColor(if (isEvenRow) Color.WHITE else Color.parseColor("#e6ecee"))
            rowBinding.partyText.text = partyModel.candidateName
            rowBinding.partyCountNewText.text = partyModel.seatCount.toString()
            rowBinding.partyCountOldText.text = partyModel.previousCount.toString()
            // The change column shows a dash for every row while hasChanges() is true, and the
            // team's changeText otherwise.
            rowBinding.changeText.text =
                if (electionLandingModel.hasChanges()) "-" else partyModel.changeText
            binding.partyTable.addView(rowBinding.root)
            isEvenRow = isEvenRow.not()
        }
    }

    /**
     * Builds the old pie's sections from previousCount. Example: total 100 with previous counts
     * 50, 0 and 30 gives sections of 50 and 30 plus a grey one of 20.
     */
    private fun buildCountSections(
        totalSeats: Int, modelList: List<SeatTally>
    ): ArrayList<SeatTally> {
        val oldPartyModels = ArrayList<SeatTally>()
        var seatCount = 0
        for (model in modelList) {
            seatCount += model.previousCount
            if (model.previousCount > 0) {
                // seatCount is overwritten on the copy() result rather than on model, since the
                // new pie and the table read seatCount from the same team objects.
                val newModel = model.copy()
                newModel.seatCount = model.previousCount
                oldPartyModels.add(newModel)
            }
        }
        // Seats not covered by any party are shown as a grey section
        if (totalSeats > seatCount) {
            // If building the grey section throws, the exception is swallowed and the list is
            // returned without it.
            try {
                val grey = SeatTally()
                grey.isHighlighted = true
                grey.seatCount = totalSeats - seatCount
                grey.color = Color.parseColor("#959595")
                oldPartyModels.add(grey)
            } catch (_: Exception) {
            }
        }
        return oldPartyModels
    }

    /**
     * Builds the new pie's sections from seatCount, adding the team objects themselves whenever
     * hasNoSeats() is false. Example: total 100 with seat counts 40 and 35 gives those two
     * sections plus a grey one of 25.
     */
    private fun buildChartSections(
        totalSeats: Int, modelList: List<SeatTally>
    ): ArrayList<SeatTally> {
        val newPartyModels = ArrayList<SeatTally>()
        var seatCount = 0
        for (model in modelList) {
            seatCount += model.seatCount
            if (!model.hasNoSeats()) {
                newPartyModels.add(model)
            }
        }
        // Seats not covered by any party are shown as a grey section
        if (totalSeats > seatCount) {
            try {
                val grey = SeatTally()
                grey.isHighlighted = true
                grey.seatCount = totalSeats - seatCount
                grey.color = Color.parseColor("#959595")
                newPartyModels.add(grey)
            } catch (_: Exception) {
            }
        }
        return newPartyModels
    }

    /**
     * The header row reuses the team row layout, in white bold text on black, with the column
     * titles taken from the page config and the two year labels from the state summary.
     */
    private fun addHeaderRow(context: Context, binding: ElectionResultOldVsAdapterBinding) {
        val rowBinding = ElectionResultVsItemBinding.inflate(LayoutInflater.from(context))
        rowBinding.root.setBackgroundColor(Color.BLACK)
        val white: Int = Color.WHITE
        rowBinding.partyText.setTextColor(white)
        rowBinding.partyCountNewText.setTextColor(white)
        rowBinding.partyCountOldText.setTextColor(white)
        rowBinding.changeText.setTextColor(white)
        rowBinding.partyText.setLanguage(language)
        rowBinding.partyCountNewText.setLanguage(language)
        rowBinding.partyCountOldText.setLanguage(language)
        rowBinding.changeText.setLanguage(language)
        rowBinding.partyCountNewText.setTypeface(rowBinding.partyText.typeface, Typeface.BOLD)
        rowBinding.partyCountOldText.setTypeface(rowBinding.partyText.typeface, Typeface.BOLD)
        rowBinding.changeText.setTypeface(rowBinding.partyText.typeface, Typeface.BOLD)
        rowBinding.partyText.text = rootElectionModel.party
        rowBinding.partyCountNewText.text = stateModel.currentYear
        rowBinding.partyCountOldText.text = stateModel.oldYear
        rowBinding.changeText.text = rootElectionModel.change
        binding.partyTable.addView(rowBinding.root)
    }

    /**
     * Only OldVsNewHolder instances are filled; any other holder gets just the base binding.
     */
    override fun onBindItem(holder: BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)
        if (holder is OldVsNewHolder) {
            bindHolder(holder)
        }
    }

    override fun createHolder(
        context: Context, parent: ViewGroup, viewType: Int, layoutResId: Int
    ): SingleTypeAdapter.ItemHolder {
        val binding =
            ElectionResultOldVsAdapterBinding.inflate(LayoutInflater.from(context), parent, false)
        return OldVsNewHolder(binding)
    }

    override fun computeItemCount(): Int {
        // Each lateinit field is checked before anything reads it, so the item stays hidden until
        // setData has run. It also stays hidden when no team has a previous count and the total
        // adds no grey section, for example a total of 0.
        return if (!this::stateModel.isInitialized ||
            !this::rootElectionModel.isInitialized ||
            !this::electionLandingModel.isInitialized ||
            !this::oldPartyModels.isInitialized ||
            oldPartyModels.size <= 0
        ) 0
        else 1
    }

    fun setData(
        electionModel: ElectionPageConfig,
        stateModel: StateSummary,
        landingModel: MatchResults
    ) {
        this.stateModel = stateModel
        rootElectionModel = electionModel
        electionLandingModel = landingModel
        val totalSeatsValue: Int = electionLandingModel.totalSeatsValue
        // The previous-count sections are built here only so computeItemCount can tell whether
        // there is anything to show.
        oldPartyModels = buildCountSections(totalSeatsValue, electionLandingModel.teams)
        // Called only after every field is assigned, so any item count worked out from here sees
        // the new data.
        updateEmptyState()
    }

    /**
     * Sets the language on the header text views once, when the holder is created, and registers
     * the icon as its only click target.
     */
    inner class OldVsNewHolder(binding: ElectionResultOldVsAdapterBinding) : SingleTypeAdapter
        .ItemHolder(binding), View.OnClickListener {
        val oldVsBinding: ElectionResultOldVsAdapterBinding
            get() = super.getBinding() as ElectionResultOldVsAdapterBinding

        init {
            binding.sourceText.setLanguage(language)
            binding.newStateText.setLanguage(language)
            binding.oldStateText.setLanguage(language)
            binding.totalSeatText.setLanguage(language)
            binding.majorityText.setLanguage(language)
            binding.iconView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // Other views may share this listener, so only the icon flips the adapter-wide
            // expanded flag before the visibility is reapplied.
            if (view == oldVsBinding.iconView) {
                expanded = !expanded
                refreshVisibility()
            }
        }

        // The pies with the legend and the table are shown in turn, never together; a theme
        // selection of 1 picks the dark icon.
        fun refreshVisibility() {
            val binding = oldVsBinding
            val darkTheme: Boolean =
                AppUtils.getThemeSelection(binding.root.context) == 1
            if (expanded) {
                binding.iconView.setImageResource(
                    if (darkTheme) R.drawable
                        .election_table_icon_dark else R.drawable.election_table_icon_default
                )
                binding.newPieParent.visibility = View.VISIBLE
                binding.oldPieParent.visibility = View.VISIBLE
                binding.partiesLayout.visibility = View.VISIBLE
                binding.partyTable.visibility = View.GONE
            } else {
                binding.iconView.setImageResource(
                    if (darkTheme) R.drawable
                        .election_table_icon_dark else R.drawable.election_table_icon_default
                )
                binding.newPieParent.visibility = View.GONE
                binding.oldPieParent.visibility = View.GONE
                binding.partiesLayout.visibility = View.GONE
                binding.partyTable.visibility = View.VISIBLE
            }
        }
    }
}
