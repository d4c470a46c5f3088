/*
 * Contract for views that take an attached flag and an ad view to show.
 */
package com.ixvevel.np.shared.ui.ads.base

import android.view.View

public interface AdViewCallback {
    fun setViewAttached(attached: Boolean)

    fun showAd(adView: View?)

    companion object
}
