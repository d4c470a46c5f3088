package com.ixvevel.np.shared.election.candidatelisting

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvevel.np.data.model.election2.ElectionPageConfig
import com.ixvevel.np.data.model.election2.SeatTally
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.binding.ElectionMapTableItemBinding
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView

/**
 * Renders the whole party table as a single row once setData has been called.
 */
class ElectionMapTableAdapter(layoutRes: Int, private val languageId: Int) : SingleItemAdapter(layoutRes) {

    private var showOthers = false
    private lateinit var partyResult: List<SeatTally>
    private lateinit var rootElectionModel: ElectionPageConfig

    /**
     * Both lateinit fields are assigned together in setData, so checking partyResult also guards
     * rootElectionModel.
     */
    override fun computeItemCount(): Int {
        return if (::partyResult.isInitialized) 1 else 0
    }

    override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)
        if (holder is PartyTableHolder) {
            holder.bindHolder(holder.baseContext)
        }
    }

    override fun createHolder(context: Context, parent: ViewGroup, holderLayout: Int, viewType: Int): SingleTypeAdapter.ItemHolder {
        return PartyTableHolder(context, parent, holderLayout)
    }

    /**
     * Both fields are assigned before updateEmptyState, so the row count changes only when the
     * data is complete.
     */
    fun setData(rootElectionModel: ElectionPageConfig, partyResult: List<SeatTally>) {
        this.rootElectionModel = rootElectionModel
        this.partyResult = partyResult
        updateEmptyState()
    }

    /**
     * The showOthers toggle controls both the gain and retain columns and the "OTH" row filter.
     */
    fun setShowOthers(show: Boolean) {
        showOthers = show
        updateEmptyState()
    }

    inner class PartyTableHolder(context: Context, parent: ViewGroup?, holderLayout: Int) : SingleTypeAdapter.ItemHolder(holderLayout, context, parent) {
        private val tableParent: ViewGroup = getViewById(R.id.tableParent) as ViewGroup
        private val notesView: LanguageFontTextView = getViewById(R.id.notes) as LanguageFontTextView

        init {
            notesView.setLanguage(languageId)
        }

        fun bindHolder(context: Context) {
            // Holders are reused and rows are added on each bind, so old rows are cleared first to
            // avoid duplicates.
            tableParent.removeAllViews()

            val visibility = if (showOthers) View.VISIBLE else View.GONE
            // The summary header row is always added first, above the party rows.
            addSummaryRow(context, this, visibility)

            for (i in partyResult.indices) {
                val partyData = partyResult[i]
                // && binds tighter than ||. Excluded entries are therefore always skipped, while
                // an "OTH" entry (in any case) is skipped only when showOthers is true.
                if (partyData.isExcluded() || "OTH".equals(partyData.getCandidateName(), ignoreCase = true) && showOthers) {
                    continue
                }

                val row = ElectionMapTableItemBinding.inflate(LayoutInflater.from(context))
                row.partyText.setLanguage(languageId)
                row.gainText.setLanguage(languageId)
                row.retainText.setLanguage(languageId)
                row.totalText.setLanguage(languageId)

                row.partyText.text = partyData.getCandidateName()
                row.gainText.text = partyData.getLeadSeats().toString()
                row.retainText.text = partyData.getWinSeats().toString()
                row.totalText.text = partyData.getSeatCount().toString()

                row.partyText.setTextColor(Color.WHITE)
                row.gainText.setTextColor(Color.WHITE)
                row.retainText.setTextColor(Color.WHITE)
                row.totalText.setTextColor(Color.WHITE)

                row.partyText.setBackgroundColor(partyData.getColor())
                row.gainText.setBackgroundColor(partyData.getColor())
                row.retainText.setBackgroundColor(androidx.core.b.a.m(partyData.getColor(), 165))
                row.totalText.setBackgroundColor(partyData.getColor())

                // The gain and retain cells follow the same visibility as the summary row, keeping
                // the columns aligned.
                row.gainText.visibility = visibility
                row.retainText.visibility = visibility

                tableParent.addView(row.root)
            }

            // The notes come from the page model, not from the party list, so they are set even
            // when every row was skipped.
            notesView.text = rootElectionModel.mapGainNotes
        }

        private fun addSummaryRow(context: Context, holder: PartyTableHolder, visibility: Int) {
            val row = ElectionMapTableItemBinding.inflate(LayoutInflater.from(context))
            row.partyText.setLanguage(languageId)
            row.gainText.setLanguage(languageId)
            row.retainText.setLanguage(languageId)
            row.totalText.setLanguage(languageId)

            // All four header cells take partyText's typeface made bold, so the header uses a
            // single face.
            row.partyText.setTypeface(row.partyText.getTypeface(), Typeface.BOLD)
            row.gainText.setTypeface(row.partyText.getTypeface(), Typeface.BOLD)
            row.retainText.setTypeface(row.partyText.getTypeface(), Typeface.BOLD)
            row.totalText.setTypeface(row.partyText.getTypeface(), Typeface.BOLD)

            row.partyText.text = rootElectionModel.selectParty
            row.gainText.text = rootElectionModel.gain
            row.retainText.text = rootElectionModel.retain
            row.totalText.text = rootElectionModel.total

            row.gainText.visibility = visibility
            row.retainText.visibility = visibility

            holder.tableParent.addView(row.root)
        }
    }
}
