/*
 * Visibility toggles that Java can call as static methods; a null view is left alone.
 */
package com.ixvevel.np.core.util

import android.view.View

/**
 * Shows or hides a view that may be missing from the layout; hidden views take no space.
 */
object ViewVisibility {
    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }
}
