/*
 * Renders one election summary card with a header, a pie chart, a colour legend and a seat table
 * for a state, switching between party and alliance figures. Nothing is shown until setModels has
 * supplied all three models, because the item count stays zero until then. Binding fills the
 * header once, then draws the pie, the table and the legend from the team list of the current
 * mode. The inner holder's click handler flips the shared allianceMode and tableMode flags. A mode
 * change redraws only the data section, while the view toggle only swaps which views are visible.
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
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.appwidget.WidgetDrawables
import com.ixvevel.np.shared.binding.ElectionLegendRowBinding
import com.ixvevel.np.shared.binding.ElectionPiePartyColorBinding
import com.ixvevel.np.shared.binding.ElectionResultPieAdapterBinding
import com.ixvevel.np.shared.utils.AppUtils

class ElectionResultPieAdapter(private val language: Int) : SingleItemAdapter(R.layout.election_result_pie_adapter) {


    /**
     * Chooses the data source: true reads pageCount/pageTeams, false reads teamCount/teams. It
     * lives on the adapter, so the choice survives rebinding and is shared by every holder.
     */
    private var allianceMode: Boolean = false
    /**
     * When true, the pie and legend are visible and the table is hidden; when false, the reverse.
     * bindHolder reapplies it through updateIcon, so a rebind keeps the user's choice.
     */
    private var tableMode: Boolean = true
    private lateinit var stateModel: StateSummary
    private lateinit var rootElectionModel: ElectionPageConfig
    private lateinit var electionLandingModel: MatchResults


    /**
     * All three models must be set before the item is counted and bound. After that,
     * bindHeaderText and bindElectionData read them without any checks.
     */
    fun setModels(
        electionModel: ElectionPageConfig,
        stateModel: StateSummary,
        landingModel: MatchResults
    ) {
        this.stateModel = stateModel
        this.rootElectionModel = electionModel
        this.electionLandingModel = landingModel
        // The models are assigned before this call, so computeItemCount already sees them as
        // initialized when it runs.
        updateEmptyState()
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)
        // Only ElectionPieHolder instances are filled here. Any other holder gets just the base
        // binding.
        if (holder is ElectionPieHolder) {
            bindHolder(holder)
        }

    }

    override fun createHolder(
        context: Context, parent: ViewGroup,
        viewType: Int, position: Int
    ): ItemHolder? {
        val inflater = LayoutInflater.from(context)
        val binding = ElectionResultPieAdapterBinding.inflate(inflater, parent, false)
        return ElectionPieHolder(binding)
    }

    override fun computeItemCount(): Int {
        // This guard keeps onBindItem from ever touching an uninitialized lateinit model. Unless
        // all three are set, the adapter reports no rows.
        return if (!::stateModel.isInitialized || !::rootElectionModel.isInitialized || !::electionLandingModel.isInitialized) {
            0
        } else {
            1
        }
    }

    private fun bindHolder(holder: ElectionPieHolder) {
        val binding = holder.pieBinding
        bindHeaderText(binding)
        val context = holder.context2
        // The header is bound before the data section because only the data section is redrawn
        // when the mode changes.
        bindElectionData(context, binding)
        // This reapplies the stored tableMode so that the visibility and the icon match the flag
        // after a rebind.
        holder.updateIcon()
    }

    private fun bindElectionData(context: Context, binding: ElectionResultPieAdapterBinding) {
        // The two border views mark which tab is active. INVISIBLE keeps the inactive border's
        // space in the layout.
        if (allianceMode) {
            binding.allianceBorderView.visibility = View.VISIBLE
            binding.partyBorderView.visibility = View.INVISIBLE
            var total: Int = electionLandingModel.pageCount
            val teams: List<SeatTally> = electionLandingModel.pageTeams
            bindSummary(context, binding, total, teams)
        } else {
            binding.allianceBorderView.visibility = View.INVISIBLE
            binding.partyBorderView.visibility = View.VISIBLE
            val total: Int = electionLandingModel.teamCount
            val teams: List<SeatTally> = electionLandingModel.teams
            bindSummary(context, binding, total, teams)
        }
    }

    private fun bindHeaderText(binding: ElectionResultPieAdapterBinding) {
        // The label texts from the page config get a colon appended here. The numeric values go
        // into separate views below.
        binding.totalSeatText.text = rootElectionModel.totalSeats + ":"
        binding.majorityText.text = rootElectionModel.majorityText + ":"
        binding.source.text = stateModel.source
        binding.tvState.text = stateModel.displayName
        // The majority figure comes from the state's majority value resolved through the landing
        // model, not from a stored count.
        binding.majority.text = (electionLandingModel.resolveSeats(stateModel.majority)).toString()
        binding.totalSeat.text = (electionLandingModel.totalSeatsValue).toString()
        binding.tvTotal.text = (electionLandingModel.totalSeatsValue).toString()
        binding.partyView.text = rootElectionModel.partyView
        binding.allianceView.text = rootElectionModel.allianceView
        // The centre view is removed from the layout entirely when the landing model reports no
        // data.
        binding.centerView.visibility = if (electionLandingModel.hasData()) View.VISIBLE else View.GONE
    }

    private fun bindSummary(
        context: Context,
        binding: ElectionResultPieAdapterBinding,
        total: Int,
        teams: List<SeatTally>
    ) {
        // All three views are rebuilt from the same team list, so the pie, table and legend always
        // agree for the current mode.
        bindPieChart(context, binding, teams)
        addTableRows(context, binding, teams)
        addLegendItems(context, binding, teams)
        binding.tvResult.text = total.toString()
        // The same choice between leadWin and result is made for the table header's count column
        // in addHeaderRow.
        binding.tvResultOut.text = if (electionLandingModel.hasChanges()) rootElectionModel.leadWin else rootElectionModel.result
    }

    private fun addLegendItems(
        context: Context,
        binding: ElectionResultPieAdapterBinding,
        teams: List<SeatTally>
    ) {
        // Old entries are cleared first. Without this, each redraw on a mode switch would append a
        // second set of legend entries.
        binding.vwParties.removeAllViews()
        val inflater: LayoutInflater = LayoutInflater.from(context)
        for (k in teams) {
            // Leadless entries are left out of the legend and the table. buildChartSections does
            // not check this flag, though.
            if (k.isLeadless) {
                continue
            }
            val partyBinding = ElectionPiePartyColorBinding.inflate(inflater)
            partyBinding.partyText.text = k.candidateName
            partyBinding.partyColorView.setBackgroundColor(k.color)
            binding.vwParties.addView(partyBinding.root)
        }
    }

    private fun addTableRows(
        context: Context,
        binding: ElectionResultPieAdapterBinding,
        teams: List<SeatTally>
    ) {
        // The header row is added right after the clear, so it always sits at the top and is not
        // part of the white/grey alternation.
        binding.partyTableView.removeAllViews()
        addHeaderRow(context, binding)
        // The stripe state toggles only for rows that are actually added, so skipped leadless
        // entries do not break the alternation. The first data row is white.
        var evenBG = true

        for (k in teams) {
            if (k.isLeadless) {
                continue
            }
            val holder = ElectionLegendRowBinding.inflate(LayoutInflater.from(context))
            holder.root.setBackgroundColor(if (evenBG) Color.WHITE else Color.parseColor("#e6ecee"))
            holder.tvParty.text = k.candidateName
            holder.tvPartyCount.text = k.seatCount.toString()
            binding.partyTableView.addView(holder.root)
            evenBG = evenBG.not()
        }
    }

    /**
     * The method returns the teams that have seats, followed by one grey filler for any seats that
     * are not yet allocated. For example, with total 243 and teams holding 100, 80 and 0 seats,
     * the sum is 180, the zero team is dropped and a 63-seat grey section is added.
     */
    private fun buildChartSections(total: Int, teams: List<SeatTally>): ArrayList<SeatTally> {
        val ret = ArrayList<SeatTally>()
        var sum = 0
        for (teamTally in teams) {
            // The sum is taken before the hasNoSeats filter, so every team's count goes into it,
            // including leadless ones.
            sum += teamTally.seatCount
            if (!teamTally.hasNoSeats()) {
                ret.add(teamTally)
            }
        }

        // remaining seats are shown as a grey section
        if (total > sum) {
            try {
                val chartSection = SeatTally()
                // The filler is the only section created here with isHighlighted set to true.
                chartSection.isHighlighted = true
                chartSection.seatCount = total - sum
                chartSection.color = Color.parseColor("#959595")
                ret.add(chartSection)
            } catch (e: Exception) {
            }

        }
        return ret
    }

    private fun addHeaderRow(
        context: Context,
        binding: ElectionResultPieAdapterBinding
    ) {
        val holder = ElectionLegendRowBinding.inflate(LayoutInflater.from(context))
        holder.root.setBackgroundColor(Color.BLACK)
        holder.tvParty.setTextColor(Color.WHITE)
        holder.tvPartyCount.setTextColor(Color.WHITE)
        holder.tvParty.setLanguage(language)
        holder.tvPartyCount.setLanguage(language)
        holder.tvPartyCount.setTypeface(holder.tvParty.typeface, Typeface.BOLD)
        holder.tvParty.text = if (allianceMode) rootElectionModel.alliance else rootElectionModel.party
        holder.tvPartyCount.text = if (electionLandingModel.hasChanges()) rootElectionModel.leadWin else rootElectionModel.result
        binding.partyTableView.addView(holder.root)
    }

    private fun bindPieChart(
        context: Context,
        binding: ElectionResultPieAdapterBinding,
        teams: List<SeatTally>
    ) {
        // The label size is 13dp converted to pixels for the current screen density.
        val textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            13.toFloat(), context.resources.displayMetrics
        )
        val doubleRatio = 0.1
        // The hole ratio is always 0.02 less than the first ratio, here 0.08.
        val holeRatio = (doubleRatio - 0.02).toDouble()
        binding.pieView.setGeometry(doubleRatio, holeRatio, 85f)
        binding.pieView.setLabelStyle(textSize, getPartyColor(context))
        // The pie receives the total seat value, whatever the mode, and the same value is used to
        // compute the grey filler.
        binding.pieView.setTotalCount(electionLandingModel.totalSeatsValue)
        binding.pieView.setChartSectionList(buildChartSections(electionLandingModel.totalSeatsValue, teams))
        // Angles are computed only after the total and the section list are in place, since they
        // are derived from both.
        binding.pieView.computeSectionAngles()
    }

    /*---------------------------------------------------------------------------*
     * inner class
    *---------------------------------------------------------------------------*/
    inner class ElectionPieHolder(binding: ElectionResultPieAdapterBinding) :
        ItemHolder(binding), View.OnClickListener {

        /**
         * The header labels get the adapter's language once, when the holder is created. All three
         * clickable views share this holder as their listener.
         */
        init {
            binding.source.setLanguage(language)
            binding.tvState.setLanguage(language)
            binding.totalSeatText.setLanguage(language)
            binding.majorityText.setLanguage(language)
            binding.partyView.setLanguage(language)
            binding.allianceView.setLanguage(language)
            binding.iconView.setOnClickListener(this)
            binding.partyView.setOnClickListener(this)
            binding.allianceView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val binding = pieBinding

            // The clicked view is matched against the bound views. Clicks on any other view are
            // ignored.
            when (v) {
                binding.iconView -> toggleTableBar()
                binding.partyView -> selectParty()
                binding.allianceView -> selectAlliance()
            }
        }

        private fun selectAlliance() {
            // Tapping the tab that is already active does nothing, which avoids a needless rebuild
            // of the chart, table and legend.
            if (!allianceMode) {
                allianceMode = true
                bindElectionData(context2, pieBinding)
            }
        }

        private fun selectParty() {
            if (allianceMode) {
                allianceMode = false
                bindElectionData(context2, pieBinding)
            }
        }

        /**
         * This only flips visibility and the icon. No data is rebound, so the hidden views keep
         * their current content.
         */
        private fun toggleTableBar() {
            tableMode = !tableMode
            updateIcon()
        }

        val pieBinding: ElectionResultPieAdapterBinding
            get() = binding as ElectionResultPieAdapterBinding

        fun updateIcon() {
            val binding = pieBinding
            // A theme value of 1 selects the dark icons. Any other value selects the default ones.
            val theme: Int = AppUtils.getThemeSelection(binding.root.context)
            if (tableMode) {
                binding.iconView.setImageResource(
                    if (theme == 1) R.drawable.election_table_icon_dark else R.drawable.election_table_icon_default
                )
                binding.pieViewParent.visibility = View.VISIBLE
                binding.vwParties.visibility = View.VISIBLE
                binding.partyTableView.visibility = View.GONE
            } else {
                binding.iconView.setImageResource(
                    if (theme == 1) R.drawable.election_pie_icon_dark else R.drawable.election_pie_icon_default
                )
                binding.pieViewParent.visibility = View.GONE
                binding.vwParties.visibility = View.GONE
                binding.partyTableView.visibility = View.VISIBLE
            }
        }
    }

    companion object ElectionColors {
        /**
         * A theme value of 1 returns the dark label colour and anything else returns the default.
         * bindPieChart passes this colour to setLabelStyle.
         */
        fun getPartyColor(context: Context): Int {
            val theme: Int = AppUtils.getThemeSelection(context)
            val resId =
                if (theme == 1) R.color.election_party_dark else R.color.election_party_default
            return WidgetDrawables.getColor(context, resId)
        }
    }
}
