/*
 * Shows a horizontal row of progress bars, one per story item, and turns each bar's finish into
 * next, previous or complete events for a listener. bindStories builds the bars and spacers and
 * gives each bar a callback that records its index on start. On finish, that callback reads the
 * shared goingBack, paused and reversed flags to pick a direction. Callers then drive the current
 * bar through startCurrent, pauseCurrent, stopCurrent, resumeCurrent, skipTo or startBar. Several
 * of these return early while no bar has started.
 */
package com.ixvevel.np.shared.ui.webstory.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ixvevel.np.nplogger.NpLogger
import si.StoryDetailModel

class StoriesProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * onNext fires only for a bar that is not the last, and only in reversed or paused mode;
     * onComplete fires when the last bar ends.
     */
    interface StoriesListener {
        fun onNext()
        fun onPrevious()
        fun onComplete()
    }

    /**
     * Copied from the bound model; lets a forward finish emit onNext even when nothing is paused.
     */
    private var reversed = false
    private var complete = false
    private var paused = false
    /**
     * Set by startCurrent and consumed by the next onFinish, which then steps back instead of
     * forward; while it is true, startCurrent and pauseCurrent do nothing.
     */
    private var goingBack = false
    private val progressBars = ArrayList<StoryProgressBar>()
    /**
     * -1 means no bar has started since the last reset; only onStart and the backward step in
     * onFinish change it.
     */
    private var currentIndex = -1
    var storiesListener: StoriesListener? = null

    init {
        orientation = HORIZONTAL
    }

    /**
     * Each callback captures its own bar's position, so onStart can mark that bar as current.
     */
    private fun createCallback(index: Int): StoryProgressBar.ProgressCallback =
        object : StoryProgressBar.ProgressCallback {

            override fun onStart() {
                currentIndex = index
            }

            override fun onFinish() {
                if (goingBack) {
                    // Need to navigate to the previous progress bar in this view
                    storiesListener?.onPrevious()
                    // Set the current index to the previous progress bar
                    // (if we are on the first bar, restart this one)
                    if (currentIndex - 1 >= 0) { progressBars[currentIndex - 1].reset(); currentIndex -- }
                    // Example: finishing with currentIndex 2 resets bar 1, moves to index 1 and
                    // restarts bar 1.
                    progressBars[currentIndex].restart()
                    goingBack = false
                    complete = false
                } else { // Otherwise moving forward
                    // With three bars, only finishes of bars 0 and 1 pass this check, while bar 2
                    // finishing sets completion. currentIndex is not advanced here; the next bar's
                    // onStart does that.
                    if (currentIndex + 1 <= progressBars.size - 1) {
                        if (reversed || paused) { // Notify next only in reversed mode or when paused
                            storiesListener?.onNext()
                        }
                    } else { // Last bar finished
                        complete = true
                        storiesListener?.onComplete()
                    }
                    // A forward finish ends any pause, so pauseCurrent can act again on the next
                    // bar.
                    paused = false
                }
            }
        }

    private fun createProgressBar(context: Context, layoutParams: LayoutParams): StoryProgressBar =
        StoryProgressBar(context).apply {
            this.layoutParams = layoutParams
        }


    private fun createSpacer(context: Context, layoutParams: LayoutParams): View =
        View(context).apply {
            this.layoutParams = layoutParams
        }

    /**
     * Finishes bars 0 until index, and with andStart it restarts bar index.
     */
    fun skipTo(index: Int = 0, andStart: Boolean = true) {
        if (progressBars.isNullOrEmpty()) return
        for (i in 0 until index) {
            progressBars[i].finish()
        }
        if (andStart)
            // With andStart, index must be a valid position, as no bounds check is made.
            progressBars[index].restart()
    }

    fun bindStories(detailModel: StoryDetailModel) {
        reset()
        if (detailModel.isNullOrEmpty())
            return
        // Zero width with weight 1 splits the row evenly among the bars, while spacers stay a
        // fixed 5 pixels wide.
        val progressBarLayoutParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        val spacerLayoutParams = LayoutParams(5, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.reversed = (detailModel.reversed)
        for (i in 0 until detailModel.detailItems.size) {
            val progressBar = createProgressBar(context, progressBarLayoutParams)
            // Item durations are read as seconds: 5 becomes 5000 ms.
            progressBar.setDuration(detailModel.detailItems[i].duration * 1_000L)
            progressBar.setCallback(createCallback(i))
            addView(progressBar)
            progressBars.add(progressBar)
            // Spacers go only between bars, so three items give three bars and two spacers.
            if (i + 1 < (detailModel.detailItems.size)) {
                addView(createSpacer(context, spacerLayoutParams))
            }
        }
    }

    fun reset() {
        removeAllViews()
        // The old bars are cleared before the list is emptied so each still receives clear();
        // paused, goingBack and reversed keep their values.
        resetBars()
        progressBars.clear()
        currentIndex = -1
        complete = false
    }

    fun resetBars() {
        progressBars.forEach { it.clear() }
    }


    fun stopCurrent() {
        // The bounds check makes calls before binding or after a reset do nothing; any exception
        // from the bar is logged and swallowed.
        if (currentIndex >= 0 && progressBars.size > currentIndex)
            try {
                progressBars[currentIndex].stop()
            } catch (e: Exception) {
                NpLogger.logException(e)
            }
    }

    fun resumeCurrent() {
        if (currentIndex >= 0 && progressBars.size > currentIndex)
            try {
                progressBars[currentIndex].resume()
            } catch (e: Exception) {
                NpLogger.logException(e)
            }
    }

    fun startCurrent() {
        if (paused || goingBack)
            return
        if (currentIndex < 0)
            return
        // Marks this bar's coming finish as a backward move, so its onFinish signals onPrevious.
        goingBack = true
        progressBars[currentIndex].start()
    }

    fun pauseCurrent() {
        if (paused || goingBack)
            return
        // Nothing is paused once the last bar has completed.
        if (complete)
            return
        if (currentIndex < 0)
            return
        paused = true
        progressBars[currentIndex].pause()
    }

    fun startBar(index: Int) {
        // No bounds or state check; index must lie within the bound bars.
        progressBars[index].restart()
    }


}
