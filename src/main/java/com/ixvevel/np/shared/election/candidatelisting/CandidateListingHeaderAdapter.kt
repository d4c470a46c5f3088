/*
 * Renders the single header row of a candidate list, with a title, three picker fields for party,
 * status and constituency, and a search box, and turns changes to any of them into one filter
 * callback. A picker tap opens a ChoiceDialog. The choice is stored in an adapter field and
 * reported at once through notifyFilterChanged. Typing is debounced: each edit restarts a 500 ms
 * Timer, whose task posts to the adapter's Handler, and the filter is then reported on the
 * handler's thread. The selections and search text are kept in the adapter, not the holder, so a
 * rebind writes them back into the views.
 */
package com.ixvevel.np.shared.election.candidatelisting

import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.ixvevel.np.data.model.dottedline.DottedLineConfig
import com.ixvevel.np.data.model.election2.ElectionPageConfig
import com.ixvevel.np.data.model.election2.ResultsSummary
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.utils.AppUtils
import com.ixvevel.np.shared.appwidget.WidgetDrawables
import com.ixvevel.np.shared.ui.consent.ChoiceDialog
import com.ixvevel.np.shared.ui.widget.LanguageFontEditText
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import com.ixvevel.np.shared.utils.CircularDottedLineView
import java.util.Timer
import java.util.TimerTask

/**
 * setData has to run before any holder exists, because the holder's init reads
 * rootElectionFeedModel. computeItemCount keeps the row absent until both models are set.
 */
class CandidateListingHeaderAdapter(
    layoutResId: Int,
    private val language: Int,
    private val clickListener: HeaderClickListener?,
    private val filterListener: FilterListener
) : SingleItemAdapter(layoutResId) {

    interface FilterListener {
        fun apply(party: String, status: String, constituency: String, searchText: String)
    }

    interface HeaderClickListener {
        fun onRefreshClicked()
    }

    /**
     * Supplies the option lists for the three pickers and is set only through setData.
     */
    private lateinit var candidateListingModel: ResultsSummary
    /**
     * The latest holder made by createHolder, kept so clearFilters can reach the search field. It
     * is null until the first holder is made.
     */
    private var headerHolder: CandidateListingHeaderAdapterVH? = null
    private lateinit var rootElectionFeedModel: ElectionPageConfig
    /**
     * An empty value means nothing is picked. Once a holder is built, each empty pick is replaced
     * by the matching default label from the page config.
     */
    private var selectedParty = ""
    private var selectedConstituency = ""
    private var selectedStatus = ""
    private var searchText = ""

    /**
     * Built with a callback and no Looper, so messages run on the thread that created the adapter.
     * Every message, whatever its what code, triggers one filter report.
     */
    private val handler = Handler { msg -> handleMessage(msg) }

    private fun showPartyPicker(context: Context) {
        val parties = candidateListingModel.abbreviations
        val currentParty = rootElectionFeedModel.selectParty

        showPickerDialog(
            parties,
            context,
            currentParty,
            selectedParty
        ) { value -> onPartySelected(value) }
    }

    /**
     * The field is stored before notifyFilterChanged so that the report carries the new party. The
     * status and constituency handlers keep the same order.
     */
    private fun onPartySelected(value: String) {
        setSelectedParty(value)
        updateEmptyState()
        notifyFilterChanged()
    }

    // Selections that still equal the default label are passed on as empty filters.
    private fun notifyFilterChanged() {
        // For example, if the party field still holds the config's selectParty label and the
        // status holds a real status, the listener gets an empty party and that status. An empty
        // field also passes on as empty.
        val root = rootElectionFeedModel
        val party = if (selectedParty == root.selectParty) "" else selectedParty
        val status = if (selectedStatus == root.selectStatus) "" else selectedStatus
        val constituency = if (selectedConstituency == root.selectConst) "" else selectedConstituency

        filterListener.apply(party, status, constituency, searchText)
    }

    /**
     * The title shown is the field's default label, and selected marks the current pick. The done
     * and cancel captions come from the feed state for this context.
     */
    private fun showPickerDialog(
        options: List<String>,
        context: Context,
        title: String,
        selected: String,
        listener: ChoiceDialog.OnValueSelectedListener
    ) {
        val strings = MasterFeedManager.getFeedState(context)
        val dialog = ChoiceDialog(context, selected, title, listener)
        dialog.setContent(
            strings.dialogDone,
            strings.dialogCancel,
            options
        )
        dialog.show()
    }

    private fun showStatusPicker(context: Context) {
        val statuses = candidateListingModel.statusNames
        val currentStatus = rootElectionFeedModel.selectStatus

        showPickerDialog(
            statuses,
            context,
            currentStatus,
            selectedStatus
        ) { value -> onStatusSelected(value) }
    }

    private fun onStatusSelected(value: String) {
        setSelectedStatus(value)
        updateEmptyState()
        notifyFilterChanged()
    }

    private fun bindHeader(holder: CandidateListingHeaderAdapterVH) {
        // The watcher is detached while the stored search text is written back, so restoring it
        // doesn't count as an edit and schedule another filter report.
        holder.unregisterSearchWatcher()

        val model = rootElectionFeedModel

        holder.getTitleView().setText(model.getCandidates())
        // Empty fields show the default label, so after clearFilters the views read as unpicked.
        holder.getStatusView().setText(valueOrDefault(selectedStatus, model.selectStatus))
        holder.getPartyView().setText(valueOrDefault(selectedParty, model.selectParty))
        holder.getConstituencyView().setText(valueOrDefault(selectedConstituency, model.selectConst))
        holder.getSearchView().setHint(model.getSearchHint())
        holder.getSearchView().setText(searchText)

        holder.registerSearchWatcher()
    }

    private fun showConstituencyPicker(context: Context) {
        val constituencies = candidateListingModel.fullNames
        val currentConstituency = rootElectionFeedModel.selectConst

        showPickerDialog(
            constituencies,
            context,
            currentConstituency,
            selectedConstituency
        ) { value -> onConstituencySelected(value) }
    }

    private fun onConstituencySelected(value: String) {
        setSelectedConstituency(value)
        updateEmptyState()
        notifyFilterChanged()
    }

    private fun valueOrDefault(value: String, fallback: String): String {
        return if (TextUtils.isEmpty(value)) fallback else value
    }

    /**
     * Returning false lets the Handler go on to its own handleMessage.
     */
    private fun handleMessage(msg: Message): Boolean {
        notifyFilterChanged()
        return false
    }

    /**
     * This only resets state and sends no filter report itself, apart from whatever the search
     * field's watcher may schedule when its text is set to empty.
     */
    fun clearFilters() {
        selectedParty = ""
        selectedStatus = ""
        selectedConstituency = ""
        searchText = ""
        headerHolder?.getSearchView()?.setText("")
    }

    /**
     * Both models are stored before updateEmptyState, so computeItemCount already sees them
     * initialized.
     */
    fun setData(rootElectionFeedModel: ElectionPageConfig, candidateListingModel: ResultsSummary) {
        this.candidateListingModel = candidateListingModel
        this.rootElectionFeedModel = rootElectionFeedModel
        updateEmptyState()
    }

    /**
     * This setter and the three selection setters below only store the value. They neither rebind
     * the views nor report the filter.
     */
    fun setSearchText(text: String) {
        this.searchText = text
    }

    fun setSelectedConstituency(constituency: String) {
        selectedConstituency = constituency
    }

    fun setSelectedParty(party: String) {
        selectedParty = party
    }

    override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder, position: Int) {
        super.onBindItem(holder, position)
        if (holder is CandidateListingHeaderAdapterVH) {
            bindHeader(holder)
        }
    }

    fun setSelectedStatus(status: String) {
        selectedStatus = status
    }

    override fun createHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int,
        subType: Int
    ): SingleTypeAdapter.ItemHolder {
        // Each new holder replaces the stored one, and the !! applies to a value that was just
        // assigned.
        headerHolder = CandidateListingHeaderAdapterVH(context, parent, viewType)
        return headerHolder!!
    }

    override fun computeItemCount(): Int {
        // The lateinit fields are checked rather than read, because reading an unset lateinit
        // throws.
        return if (::candidateListingModel.isInitialized && ::rootElectionFeedModel.isInitialized) 1 else 0
    }

    fun getHandler(): Handler = handler
    fun getSearchText(): String = searchText

    /**
     * Runs on the Timer's own thread, so it only posts a message, and the filter report runs later
     * on the handler's thread.
     */
    class SearchDebounceTask(private val adapter: CandidateListingHeaderAdapter) : TimerTask() {
        override fun run() {
            adapter.getHandler().sendEmptyMessage(1)
        }
    }

    inner class CandidateListingHeaderAdapterVH(
        context: Context,
        parent: ViewGroup,
        layoutResId: Int
    ) : SingleTypeAdapter.ItemHolder(layoutResId, context, parent),
        View.OnClickListener,
        TextWatcher {

        private val titleView = findView(R.id.title) as LanguageFontTextView
        private val statusView = findView(R.id.txtStatus) as LanguageFontTextView
        private val partyView = findView(R.id.txtParty) as LanguageFontTextView
        private val constituencyView = findView(R.id.txtConsticuencies) as LanguageFontTextView
        private val searchView = findView(R.id.candidateSearch) as LanguageFontEditText
        private val clearView: View = findView(R.id.imgCross)
        private val partyLayout: View = findView(R.id.partyLayout)
        private val constituencyLayout: View = findView(R.id.constituencyLayout)
        private val statusLayout: View = findView(R.id.statusLayout)

        /**
         * Replaced after every edit, because a cancelled Timer can't schedule again.
         */
        private var timer = Timer()
        private val debounceDelay: Long = 500

        /**
         * Reads rootElectionFeedModel, so setData must already have run. The watcher attached here
         * is detached and attached again on every bind.
         */
        init {
            titleView.setLanguage(language)
            setupDottedLine()
            registerClickListeners()
            registerSearchWatcher()

            // Initialize with default values
            val rootModel = rootElectionFeedModel
            // Each empty pick starts at its default label. notifyFilterChanged turns that label back
            // into an empty filter.
            setSelectedParty(valueOrDefault(selectedParty, rootModel.selectParty))
            setSelectedStatus(valueOrDefault(selectedStatus, rootModel.selectStatus))
            setSelectedConstituency(valueOrDefault(selectedConstituency, rootModel.selectConst))
        }

        private fun registerClickListeners() {
            partyLayout.setOnClickListener { handlePartyClick(it) }
            constituencyLayout.setOnClickListener { handleConstituencyClick(it) }
            statusLayout.setOnClickListener { handleStatusClick(it) }
            clearView.setOnClickListener { handleClearClick(it) }
        }

        private fun handlePartyClick(view: View) {
            showPartyPicker(context2)
        }

        private fun handleConstituencyClick(view: View) {
            showConstituencyPicker(context2)
        }

        private fun handleStatusClick(view: View) {
            showStatusPicker(context2)
        }

        private fun handleClearClick(view: View) {
            // Clearing goes through the registered watcher like typing does, so it hides this icon
            // and schedules a filter report.
            searchView.setText("")
        }

        private fun setupDottedLine() {
            // Draws two rows of dots with radius 2 and spacing 10, coloured by the current theme.
            val middleView = findView(R.id.dottedLineView) as CircularDottedLineView
            val config = DottedLineConfig().apply {
                setDotRadius(2)
                setDotColor(dotColor(middleView.context))
                setDotSpacing(10)
                setDoubleLine(true)
            }
            middleView.updateStyle(config)
        }

        private fun startRotation(view: View?) {
            // Spins the view once per second about its centre. repeatCount 10 adds ten runs to the
            // first, so about 11 seconds in all, and fillAfter keeps the end state. Clearing first
            // restarts a spin that is still in progress.
            val rotate = RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 1000
                interpolator = LinearInterpolator()
                repeatCount = 10
                fillAfter = true
            }
            view?.clearAnimation()
            view?.startAnimation(rotate)
        }

        private fun dotColor(context: Context): Int {
            // Theme selection 1 picks the dark dot colour, and any other value picks the default
            // one.
            val colorRes = if (AppUtils.getThemeSelection(context) == 1)
                R.color.circular_dot_dark
            else
                R.color.circular_dot_default
            return WidgetDrawables.getColor(context, colorRes)
        }

        fun getStatusView(): LanguageFontTextView = statusView
        fun getTitleView(): LanguageFontTextView = titleView
        fun getConstituencyView(): LanguageFontTextView = constituencyView
        fun getPartyView(): LanguageFontTextView = partyView
        fun getSearchView(): LanguageFontEditText = searchView

        override fun afterTextChanged(s: Editable?) {
            // onTextChanged has already cancelled the old timer, so only the last edit within 500
            // ms leads to a report. For example, typing at 0, 200 and 400 ms fires once, at 900
            // ms.
            timer = Timer()
            timer.schedule(SearchDebounceTask(this@CandidateListingHeaderAdapter), debounceDelay)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Not needed
        }

        /**
         * Spins the clicked view and asks the click listener, if there is one, to refresh.
         */
        override fun onClick(v: View) {
            startRotation(v)
            clickListener?.onRefreshClicked()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Cancelling here, before afterTextChanged schedules again, drops the pending report
            // of the previous keystroke. The clear icon shows only while there is text.
            timer.cancel()
            setSearchText(s.toString())
            clearView.visibility = if (getSearchText().isNotEmpty()) View.VISIBLE else View.GONE
        }

        fun unregisterSearchWatcher() {
            searchView.removeTextChangedListener(this)
        }

        fun registerSearchWatcher() {
            searchView.addTextChangedListener(this)
        }
    }
}
