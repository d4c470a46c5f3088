package com.ixvevel.np.shared.ui.fragment.home.election.home

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.election2.ElectionPageConfig
import com.ixvevel.np.data.model.election2.MatchResults
import com.ixvevel.np.data.model.election2.SeatSummary
import com.ixvevel.np.data.model.election2.SeatTally
import com.ixvevel.np.data.model.election2.StateSummary
import com.ixvevel.np.data.model.results.MediaLink
import com.ixvevel.np.nplogger.NpLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.adcontrol.ThemeUtils
import com.ixvevel.np.shared.appwidget.WidgetDrawables
import com.ixvevel.np.shared.binding.ElectionLayoutBinding
import com.ixvevel.np.shared.binding.ElectionPiePartyColorBinding
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import com.ixvevel.np.shared.utils.NavigationHelper
import java.util.ArrayList

class ElectionResultView(context: Context) : View(context), View.OnClickListener {
    fun createExitPollView(
        context: Context,
        rootModel: ElectionPageConfig,
        electionExitPollModel: SeatSummary,
        pubLang: PublicationId
    ): View {
        val binding = ElectionLayoutBinding.inflate(LayoutInflater.from(context))
        try {
            val stateSummary = rootModel.getStateData(electionExitPollModel.stateKey)
            binding.leadContainer.visibility = View.GONE
            binding.sourceView.visibility = View.VISIBLE
            // The source view's tag holds the currently selected exit poll source
            binding.sourceView.setOnClickListener { v: View ->
                val intValue = v.tag as Int
                AlertDialog.Builder(v.context).setSingleChoiceItems(
                    electionExitPollModel.labels, intValue
                ) { dialog: DialogInterface, which: Int ->
                    updateSourceView(
                        binding, binding.sourceView, binding.sourceText, which,
                        electionExitPollModel
                    )
                    dialog.dismiss()
                }.show()
            }
            // Source 0 is shown first, which also sets the tag before any click can read it.
            updateSourceView(
                binding, binding.sourceView, binding.sourceText, 0,
                electionExitPollModel
            )
            bindTitle(
                binding,
                pubLang.languageId, stateSummary.displayName, rootModel.exitPollText
            )
            bindRootView(
                binding,
                rootModel,
                stateSummary,
                electionExitPollModel.totalSeats,
                pubLang
            )
        } catch (e: Exception) {
            NpLogger.printException(e)
        }
        return binding.root
    }

    interface PartySelectionListener {
        fun onPartySelected(key: String, pos: Int)
    }

    fun createLandingView(
        context: Context,
        rootModel: ElectionPageConfig,
        electionLandingModel: MatchResults,
        pubLang: PublicationId,
        pos: Int,
        partySelection: PartySelectionListener
    ): View {
        val binding = ElectionLayoutBinding.inflate(LayoutInflater.from(context))
        try {
            val stateSummary = rootModel.getStateData(electionLandingModel.stateKey)
            binding.leadContainer.visibility = View.VISIBLE
            binding.sourceView.visibility = View.GONE
            binding.leadText.setOnClickListener { v: View? ->
                partySelection.onPartySelected(electionLandingModel.stateKey, 0)
                setChartMode(
                    context,
                    binding,
                    true,
                    electionLandingModel.partyModelList,
                    electionLandingModel.totalSeatsValue
                )
            }
            binding.trailingText.setOnClickListener { v: View? ->
                partySelection.onPartySelected(electionLandingModel.stateKey, 1)
                setChartMode(
                    context,
                    binding,
                    false,
                    electionLandingModel.allianceModelList,
                    electionLandingModel.totalSeatsValue
                )
            }
            // Position 0 starts in party mode with the chart shown; any other value starts in
            // alliance mode with the list shown.
            if (pos == 0) {
                setChartMode(
                    context,
                    binding,
                    true,
                    electionLandingModel.partyModelList,
                    electionLandingModel.totalSeatsValue
                )
            } else {
                setChartMode(
                    context,
                    binding,
                    false,
                    electionLandingModel.allianceModelList,
                    electionLandingModel.totalSeatsValue
                )
            }
            // The subtitle shows the lead/win text while hasChanges is true and the result text
            // otherwise.
            bindTitle(
                binding,
                pubLang.languageId,
                stateSummary.displayName,
                if (electionLandingModel.hasChanges) rootModel.leadWin else rootModel.result
            )
            bindRootView(
                binding,
                rootModel,
                stateSummary,
                electionLandingModel.totalSeatsValue,
                pubLang
            )
            bindLeadTexts(binding, rootModel, pubLang)
        } catch (e: Exception) {
            NpLogger.printException(e)
        }
        return binding.root
    }

    private fun bindTitle(binding: ElectionLayoutBinding, language: Int, title: String, source: String) {
        binding.titleText.language = language
        binding.titleText.text = title
        binding.subtitleText.text = source
    }

    private fun bindRootView(
        binding: ElectionLayoutBinding, rootModel: ElectionPageConfig,
        stateSummary: StateSummary, totalSeats: Int, pubLang: PublicationId
    ) {
        bindPartyRank(binding, rootModel, totalSeats, pubLang)
        // The state summary is stored under a keyed tag so that onClick can open its link; it is
        // kept separate from the source view's plain tag.
        binding.root.setTag(R.id.epaper_tag_value, stateSummary)
        binding.root.setOnClickListener(this)
    }

    private fun bindLeadTexts(
        binding: ElectionLayoutBinding, rootModel: ElectionPageConfig,
        pubLang: PublicationId
    ) {
        binding.leadText.language = pubLang.languageId
        binding.trailingText.language = pubLang.languageId
        binding.leadText.text = rootModel.partyView
        binding.trailingText.text = rootModel.allianceView
        binding.leadContainer.visibility = View.VISIBLE
    }

    private fun setChartMode(
        context: Context,
        binding: ElectionLayoutBinding,
        showChart: Boolean,
        teams: ArrayList<SeatTally>,
        totalSeats: Int
    ) {
        // INVISIBLE rather than GONE keeps both containers taking up space, so switching modes
        // does not change the layout size.
        binding.chartContainer.visibility = if (showChart) View.VISIBLE else View.INVISIBLE
        binding.listContainer.visibility = if (showChart) View.INVISIBLE else View.VISIBLE
        // Both modes call renderChart, so the legend and the total are rebuilt on every toggle.
        renderChart(context, binding, teams, totalSeats)
    }

    private fun renderChart(
        context: Context,
        binding: ElectionLayoutBinding,
        teams: ArrayList<SeatTally>,
        totalSeats: Int
    ) {
        val strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            13f, context.resources.displayMetrics
        )
        // The chart settings are applied again on every render, so repeated calls replace the
        // earlier ones rather than adding to them.
        binding.chartView.configure(0.1, 0.08, 85f)
        binding.chartView.setStrokeStyle(strokeWidth, partyColor(context))
        binding.chartView.setTotalCount(totalSeats)
        binding.chartView.setChartSectionList(buildChartSections(teams, totalSeats))
        binding.chartView.render()
        // The total text is the sum over all entries, so it can differ from the seat count shown
        // in bindPartyRank.
        binding.totalText.text = ContentUtils.sumItemCounts(teams).toString()
        // The old legend rows are removed first, so each render does not add duplicate rows.
        binding.partyContainer.removeAllViews()
        for (team in teams) {
            // Entries with no seats get no legend row, but they are still passed to the chart
            // sections.
            if (team.hasNoSeats) {
                continue
            }
            val partyViewBinding = ElectionPiePartyColorBinding
                .inflate(LayoutInflater.from(context))
            setTextOrHide(partyViewBinding.tvParty, team.candidateName)
            partyViewBinding.partyColorView.setBackgroundColor(team.color)
            binding.partyContainer.addView(partyViewBinding.root)
        }
    }

    private fun bindPartyRank(
        binding: ElectionLayoutBinding, rootModel: ElectionPageConfig,
        totalSeats: Int, pubLang: PublicationId
    ) {
        binding.seatCountText.text = totalSeats.toString()
        binding.leadLabel.language = pubLang.languageId
        val leadLabelValue = ContentUtils.roundUpHalf(totalSeats)
        if (!TextUtils.isEmpty(rootModel.majorityText) && leadLabelValue > 0) {
            binding.leadLabel.text = rootModel.majorityText + ":"
            val spannable = " $leadLabelValue"
            // The label reads e.g. "Majority: 136" with only the number bolded; it is hidden when
            // majorityText is empty or roundUpHalf gives 0 or less.
            val text = SpannableString(spannable)
            text.setSpan(StyleSpan(Typeface.BOLD), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.leadLabel.append(text)
            binding.leadLabel.visibility = View.VISIBLE
        } else {
            binding.leadLabel.visibility = View.GONE
        }
    }

    private fun partyColor(context: Context): Int {
        val theme = ThemeUtils.instance.getThemeValue(context)
        // Theme value 1 picks the dark colour; every other value picks the default colour.
        val colorId = if (theme == 1) R.color.election_party_dark else R.color.election_party_default
        return WidgetDrawables.getColor(context, colorId)
    }

    private fun buildChartSections(
        teams: ArrayList<SeatTally>,
        totalSeats: Int
    ): ArrayList<SeatTally> {
        // The sum counts every entry, including ones excluded from the chart, so excluded seats
        // are never added to the grey remainder.
        val out = ArrayList<SeatTally>()
        var sum = 0
        for (team in teams) {
            sum += team.seatCount
            // Entries excluded from the chart are left out of the sections, but their seats still
            // count toward the sum.
            if (team.isExcludedFromChart) {
                continue
            }
            out.add(team)
        }
        // Grey section for the seats not covered by the listed entries
        if (totalSeats > sum) {
            try {
                val seatTally = SeatTally()
                seatTally.isHighlighted = true
                seatTally.seatCount = totalSeats - sum
                seatTally.color = Color.parseColor("#959595")
                out.add(seatTally)
            } catch (ignore: Exception) {
            }
        }
        return out
    }

    private fun openLinkFromItem(context: Context, link: MediaLink) {
        openUrlIfPresent(context, link.deepLink, link.primaryLink)
    }

    private fun openUrlIfPresent(context: Context, url: String?, title: String?) {
        // Links that are null or empty are ignored, so the click does nothing.
        if (TextUtils.isEmpty(url)) {
            return
        }
        NavigationHelper.openDeeplinkWithTitle(context, url, title)
    }

    /**
     * Tags of any other type are ignored.
     */
    private fun handleClick(context: Context, tag: Any) {
        if (tag is StateSummary) {
            openStateLink(context, tag)
        } else if (tag is MediaLink) {
            openLinkFromItem(context, tag)
        }
    }

    private fun openStateLink(context: Context, stateSummary: StateSummary) {
        openUrlIfPresent(context, stateSummary.downloadLink, stateSummary.displayName)
    }

    private fun setTextOrHide(view: TextView, text: CharSequence?) {
        if (!TextUtils.isEmpty(text)) {
            view.text = text
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    private fun updateSourceView(
        binding: ElectionLayoutBinding, container: View,
        sourceText: LanguageFontTextView, position: Int, electionExitPollModel: SeatSummary
    ) {
        // The position is kept as the container's tag so the source dialog can preselect the
        // current choice; it must be an Int because the click handler casts it.
        container.tag = position
        sourceText.text = electionExitPollModel.getLabel(position)
        // The chart is redrawn from the chosen source's result, but the chart/list visibility is
        // left as it is.
        renderChart(
            context,
            binding,
            electionExitPollModel.getExitPollResult(position),
            electionExitPollModel.totalSeats
        )
    }

    override fun onClick(view: View) {
        val tag = view.getTag(R.id.epaper_tag_value)
        handleClick(view.context, tag)
    }
}
