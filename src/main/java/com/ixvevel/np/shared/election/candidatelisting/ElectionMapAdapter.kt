/*
 * Shows one list row holding a tappable SVG constituency map with zoom buttons, a source line and
 * bulleted notes. The row exists only after setMapData has stored the map URL and constituency
 * data, so bindView can rely on the state and feed models set with them. Binding builds an
 * SvgMapView with the holder as its callback. The map then asks the holder for each region's
 * colour, which comes from the constituency parsed out of the region id, and reports taps, which
 * open MatchResultDialog. setConstituencyModelData swaps the lookup table and reloads an
 * already-bound map.
 */
package com.ixvevel.np.shared.election.candidatelisting

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixvevel.np.data.model.election2.ContestantInfo
import com.ixvevel.np.data.model.election2.ElectionPageConfig
import com.ixvevel.np.data.model.election2.StateSummary
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.binding.ElectionMapAdapterBinding
import com.ixvevel.np.shared.ui.map.SvgMapView
import com.ixvevel.np.shared.ui.map.TouchBlockLayout

/**
 * language is used only when passing it on to MatchResultDialog after a region tap.
 */
class ElectionMapAdapter(private val language: Int) : SingleItemAdapter(R.layout.election_map_adapter) {

    private lateinit var mapUrl: String
    private lateinit var rootElectionFeedModel: ElectionPageConfig
    private lateinit var electionStateModel: StateSummary
    private lateinit var constituencyModelData: HashMap<Int, ContestantInfo>
    private lateinit var mapSvgView: SvgMapView
    /**
     * Chooses the region colour in getColorForId: false uses getRawColor(), true uses the model's
     * color.
     */
    private var showSeats: Boolean = false

    /**
     * mapUrl is assigned only by setMapData, so setConstituencyModelData alone never makes the row
     * appear.
     */
    override fun computeItemCount(): Int = if (::mapUrl.isInitialized && ::constituencyModelData.isInitialized) 1 else 0

    override fun createHolder(context: Context, parent: ViewGroup, viewType: Int, layoutId: Int): SingleTypeAdapter.ItemHolder {
        val binding = ElectionMapAdapterBinding.inflate(LayoutInflater.from(context), parent, false)
        return MapViewHolder(binding)
    }

    override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder, realPos: Int) {
        super.onBindItem(holder, realPos)

        when (holder) {
            is MapViewHolder -> holder.bindView(holder.getMapBinding())
        }

    }

    /**
     * All five inputs are assigned before updateEmptyState, so anything it triggers sees complete
     * state; an already-bound map is not reloaded here.
     */
    fun setMapData(mapUrl: String, feedModel: ElectionPageConfig, stateModel: StateSummary, modelData: HashMap<Int, ContestantInfo>, showSeats: Boolean) {
        this.mapUrl = mapUrl
        this.rootElectionFeedModel = feedModel
        this.electionStateModel = stateModel
        this.constituencyModelData = modelData
        this.showSeats = showSeats
        updateEmptyState()
    }

    fun setConstituencyModelData(constituencyModelData: HashMap<Int, ContestantInfo>) {
        this.constituencyModelData = constituencyModelData
        updateEmptyState()
        // mapSvgView is assigned only in bindView, so the reload is skipped until the row has
        // been bound; the first bind loads the map with the current data.
        if (::mapSvgView.isInitialized) mapSvgView.reloadSvg(12, "", "")
    }

    inner class MapViewHolder(binding: ElectionMapAdapterBinding) : SingleTypeAdapter.ItemHolder(binding), SvgMapView.MapCallback {

        /**
         * Makes onMapSized call updateEmptyState only on this holder's first size report; later
         * reports only re-enable touch.
         */
        private var refreshed = false

        init {
            binding.imgZoomIn.setOnClickListener { zoomIn() }
            binding.imgZoomOut.setOnClickListener { zoomOut() }
        }

        private fun zoomIn() {
            mapSvgView.zoomIn()
        }

        private fun zoomOut() {
            mapSvgView.zoomOut()
        }

        override fun onSvgLoadFailed() {

        }

        // Region ids have the form "cns-<constituency number>"
        private fun findConstituency(id: String?): ContestantInfo? {
            var data: ContestantInfo? = null
            if (!TextUtils.isEmpty(id)) {
                // For "cns-42" this looks up key 42; null or empty ids skip parsing and yield
                // null.
                val i = id!!.substringAfter("cns-").toInt()
                data = constituencyModelData[i]
            }
            return data
        }

        /**
         * Each note becomes "•  text", and notes are separated by a blank line; the bullets are
         * measured at a fixed 15sp with the TextView's typeface.
         */
        private fun buildNotes(point: List<String>, typeface: Typeface): Spannable {
            val bullet = "\u2022"
            val bulletText = bullet + "  " + bullet
            val builder = SpannableStringBuilder()

            val pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15.0f, itemView.context.resources.displayMetrics)
            val paint = Paint()
            paint.textSize = pixel
            paint.typeface = typeface
            val rect = Rect()
            paint.getTextBounds(bullet, 0, 1, rect)
            val singleWidth = rect.width()
            paint.getTextBounds(bulletText, 0, bulletText.length, rect)
            val doubleWidth = rect.width()
            // The width of "•  •" minus one "•" gives the offset from one bullet's start to the
            // next's, which is the width taken by a bullet and its two spaces.
            val marginStart = doubleWidth - singleWidth
            var isFirst = true
            var startIndex = 0
            for (s in point) {
                val operator = bullet + "  "
                val text = operator + s

                builder.append(text)
                        .append("\n\n")
                // Only the first note gets a rest-line margin, so its wrapped lines line up after
                // the bullet; later notes get 0 for both margins.
                builder.setSpan(LeadingMarginSpan.Standard(0, if (isFirst) marginStart else 0), startIndex, startIndex + text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                // Colours just the bullet character, the first character of this note.
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), startIndex, startIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                isFirst = false
                // The next note's spans start after this note's "\n\n".
                startIndex = builder.length
            }
            // This removes the trailing blank-line separator after the last note; a state with no
            // notes (the model gives an empty list) has none.
            return if (point.isEmpty()) builder else builder.delete(builder.length - 2, builder.length)
        }

        override fun getColorForId(id: String?): Int {
            val model = findConstituency(id)
            // Regions with no matching constituency entry are drawn transparent.
            return if (model == null)
                Color.TRANSPARENT
            else {
                if (!showSeats)
                    model.getRawColor()
                else
                    model.color

            }
        }

        override fun onMapSized(width: Float, height: Float) {
            // Touch on the row is re-enabled on every size report, not only the first.
            if (itemView is TouchBlockLayout)
                (itemView as TouchBlockLayout).setDisallowTouch(false)
            if (refreshed) {
                return
            }
            refreshed = true
            updateEmptyState()
        }

        override fun onRegionSelected(context: Context?, id: String?) {
            // The looked-up constituency may be null for unknown ids and is passed on as is.
            MatchResultDialog.show(context, language, rootElectionFeedModel, findConstituency(id))
        }

        fun bindView(binding: ElectionMapAdapterBinding) {
            binding.txtSource.text = electionStateModel.source
            binding.txtNotes.text = buildNotes(electionStateModel.notes, binding.txtNotes.typeface)
            binding.txtNotesTitle.text = rootElectionFeedModel.notes
            val context = binding.svgMap.context
            // A new SvgMapView replaces mapSvgView on every bind, and the zoom buttons and
            // setConstituencyModelData act on the latest one.
            mapSvgView = SvgMapView(context, mapUrl, 12, binding.svgMap, this)
            mapSvgView.loadSvg("")
        }

        fun getMapBinding(): ElectionMapAdapterBinding = super.getBinding() as ElectionMapAdapterBinding
    }
}
