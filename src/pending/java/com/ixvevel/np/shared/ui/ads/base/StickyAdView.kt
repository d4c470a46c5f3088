package com.ixvevel.np.shared.ui.ads.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixvevel.np.shared.adcontrol.MasterFeedManager

public class StickyAdView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs), AdViewCallback {
    /**
     * While attached, the sticky ad is kept hidden.
     */
    private var attached = false

    override fun setViewAttached(attached: Boolean) {
        this.attached = attached
        if (attached) {
            hide()
        }
    }

    override fun showAd(adView: View?) {
        // The duration is read on each show; 0 or less means the ad is never shown.
        if (!this.attached && adView != null) {
            // display duration in seconds
            val timeout = MasterFeedManager.FACTORY.getInstance(this.context).getStickyAdDuration()
            if (timeout > 0) {
                // The view is detached from its old parent first, since addView fails on a view
                // that still has a parent.
                if (adView.parent is ViewGroup)
                    (adView.parent as ViewGroup).removeView(adView)
                removeAllViews()
                addView(adView)
                visibility = View.VISIBLE
                // For example, a duration of 5 hides the ad after 5000 ms.
                postDelayed({ hide() }, timeout * 1000L)
            }
        }
    }

    fun hide() {
        removeAllViews()
        visibility = View.GONE
    }
}
