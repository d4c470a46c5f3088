package com.ixvevel.np.shared.election.candidatelisting

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvevel.np.data.model.election2.ElectionPageConfig
import com.ixvevel.np.data.model.election2.TeamResult
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter.BaseViewHolder
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView

/**
 * Wraps a horizontal candidate list under one title as a single row that hides itself when there
 * are no candidates.
 */
class CandidateSectionAdapter(
    layoutId: Int, pubLang: PublicationId,
    private val candidateClickListener: RecyclerView.u,
) : SingleItemAdapter(layoutId) {
    private var title: String? = null
    private val language: Int
    private lateinit var candidateList: List<TeamResult>
    private lateinit var electionFeedModel: ElectionPageConfig

    override fun createHolder(context: Context, parent: ViewGroup, layout: Int, type: Int): SingleTypeAdapter.ItemHolder {
        return CandidateSectionViewHolder(context, parent, layout)
    }

    fun setData(title: String?, rootElectionModel: ElectionPageConfig, candidates: List<TeamResult>) {
        this.title = title
        electionFeedModel = rootElectionModel
        candidateList = candidates
        // Re-evaluates the item count, which is 0 until both the config and a non-empty candidate
        // list are set.
        updateEmptyState()
    }

    override fun computeItemCount(): Int {
        return if (hasCandidates()) 1 else 0
    }

    override fun onBindItem(holder: BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)
        if (holder is CandidateSectionViewHolder) {
            bindSection(holder)
        }
    }

    private fun hasCandidates(): Boolean {
        // Both lateinit fields must be checked before use; an empty list is treated the same as no
        // data.
        return this::electionFeedModel.isInitialized && this::candidateList.isInitialized && !candidateList.isEmpty()
    }

    private fun bindSection(holder: CandidateSectionViewHolder) {
        holder.titleView.text = electionFeedModel.starCandidate
        val adapter = holder.candidateAdapter
        // The title string is passed as CandidateAdapter's image base URL, not as display text;
        // the header shows electionFeedModel.starCandidate.
        adapter.setData(title, electionFeedModel, candidateList)
    }

    inner class CandidateSectionViewHolder(context: Context, group: ViewGroup, layoutId: Int) :
        SingleTypeAdapter.ItemHolder(layoutId, context, group) {
        val titleView: LanguageFontTextView
        val candidateAdapter: CandidateAdapter

        init {
            titleView = findView(R.id.title) as LanguageFontTextView
            candidateAdapter = CandidateAdapter(R.layout.election_candidate_item, language)
            titleView.setLanguage(language)
            setupRecycler()
        }

        private fun setupRecycler() {
            val recyclerView = findView(R.id.recyclerView) as RecyclerView
            // A recycled view that already has a layout manager was set up before; returning early
            // avoids attaching a second adapter and click listener.
            if (recyclerView.layoutManager != null) {
                return
            }
            candidateAdapter.setRequestManager(this@CandidateSectionAdapter.getRequestManager())
            recyclerView.layoutManager = LinearLayoutManager(baseContext, RecyclerView.HORIZONTAL, false)
            recyclerView.setOnRecyclerItemClickListener(candidateClickListener)
            recyclerView.adapter = candidateAdapter
        }
    }

    /**
     * Runs after the property initializers, but before any holder is created, so language is set
     * before the holders use it.
     */
    init {
        language = pubLang.languageId
    }
}
