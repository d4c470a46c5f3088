package com.ixvevel.np.shared.election.candidatelisting

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import app.article.parser.ImageUrlBuilder
import com.ixvevel.np.data.model.election2.CandidateStatus
import com.ixvevel.np.data.model.election2.ElectionPageConfig
import com.ixvevel.np.data.model.election2.TeamResult
import com.ixvevel.np.recycler.adapters.base.ListAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import de.hdodenhof.circleimageview.CircleNetworkImageView

/**
 * Lists candidates in a horizontal row, each with photo, name, constituency, party badge and
 * result status.
 */
class CandidateAdapter(layout: Int, private val language: Int) : ListAdapter<TeamResult>(layout) {
    private var imageBaseUrl: String? = null
    private var electionFeedModel: ElectionPageConfig? = null

    override fun createHolder(context: Context, parent: ViewGroup, layout: Int, type: Int): SingleTypeAdapter.ItemHolder {
        return CandidateViewHolder(layout, context, parent, language)
    }

    override fun bindItem(holder: SingleTypeAdapter.ItemHolder?, position: Int, item: TeamResult) {
        super.bindItem(holder, position, item)
        if (holder is CandidateViewHolder) {
            bindCandidate(holder, item)
        }
    }

    /**
     * imageUrl is kept as the base that each candidate's photo id is put into when binding.
     */
    fun setData(imageUrl: String?, rootElectionFeedModel: ElectionPageConfig, list: List<TeamResult>?) {
        imageBaseUrl = imageUrl
        electionFeedModel = rootElectionFeedModel
        replaceAll(list)
    }

    private fun bindCandidate(holder: CandidateViewHolder, item: TeamResult) {
        bindTexts(holder, item)
        bindImage(holder.imageView, item)
        applyPartyColor(holder.partyView, item.partyColor)
        bindStatus(holder.statusView, holder.statusTextView, item.candidateStatus)
    }

    private fun bindTexts(holder: CandidateViewHolder, item: TeamResult) {
        holder.nameView.text = item.name
        holder.constituencyView.text = item.fullName
        holder.partyView.text = item.abbreviation
    }

    private fun bindImage(view: CircleNetworkImageView, item: TeamResult) {
        // Skipping the transition keeps recycled rows from fading in the old photo before the new
        // one.
        view.setSkipTransition(true)
        view.m(
            ImageUrlBuilder.replacePhotoId(
                imageBaseUrl, item.imageUrl, ),
            getRequestManager().getImageLoader()
        )
        // Shown while the photo loads or when it cannot be fetched.
        view.setDefaultImageResId(R.drawable.ic_login_user_default)
    }

    /**
     * Only a GradientDrawable background is tinted; any other background keeps its color.
     * Color.parseColor throws IllegalArgumentException for a malformed color string.
     */
    private fun applyPartyColor(view: LanguageFontTextView, color: String) {
        val drawable = view.background
        if ((drawable is GradientDrawable)) {
            drawable.setColor(Color.parseColor(color))
        }
    }

    /**
     * Each known status maps to a label from the config and a color with alpha 0xB4 (180 of 255,
     * about 70% opaque), e.g. "#B400aaf8" for leading.
     */
    private fun bindStatus(statusView: View, statusTextView: LanguageFontTextView, status: CandidateStatus) {
        var text: String?
        var color: String?

        when (status) {
            CandidateStatus.LEADING -> {
                text = electionFeedModel?.leading
                color = "#B400aaf8"
            }
            CandidateStatus.TRAILING -> {
                text = electionFeedModel?.trailing
                color = "#B4ff8d00"
            }
            CandidateStatus.WON -> {
                text = electionFeedModel?.won
                color = "#B425b508"
            }
            CandidateStatus.LOST -> {
                text = electionFeedModel?.lost
                color = "#B4ff2c2c"
            }
            else -> {
                text = null
                color = null
            }
        }

        // The status color alone decides visibility; a known status with a null label still shows
        // a colored badge with empty text.
        if (color.isNullOrEmpty()) {
            statusView.visibility = View.GONE
            statusTextView.visibility = View.GONE
        } else {
            val drawable = statusView.background
            if (drawable is GradientDrawable) {
                drawable.setColor(Color.parseColor(color))
            }
            statusView.visibility = View.VISIBLE
            statusTextView.text = text
            statusTextView.visibility = View.VISIBLE
        }
    }

    private inner class CandidateViewHolder(
        layoutId: Int, context: Context, parent: ViewGroup, language: Int,
    ) : SingleTypeAdapter.ItemHolder(layoutId, context, parent) {
        val imageView: CircleNetworkImageView = findView(R.id.imageView) as CircleNetworkImageView
        val nameView: LanguageFontTextView = findView(R.id.name) as LanguageFontTextView
        val constituencyView: LanguageFontTextView = findView(R.id.constituency) as LanguageFontTextView
        val partyView: LanguageFontTextView = findView(R.id.party) as LanguageFontTextView
        val statusView: View = findView(R.id.status) as View
        val statusTextView: LanguageFontTextView = findView(R.id.statusText) as LanguageFontTextView

        /**
         * partyView is not given the language, so the party abbreviation keeps its default font
         * handling.
         */
        init {
            nameView.setLanguage(language)
            constituencyView.setLanguage(language)
            statusTextView.setLanguage(language)
        }
    }
}
