@file:JvmName("IntentUtils")

package com.ixvevel.np.core.util

import android.view.View
import com.ixvevel.np.core.activity.BaseActivity

// Extension function to retrieve a String extra from the Intent used to launch this activity
fun BaseActivity.getStringExtra(key: String): String? {
    // Null when there is no intent, no extras or no entry for the key.
    return intent?.extras?.getString(key)
}

fun hideView(view: View?) {
    // GONE also frees the layout space; a null view is ignored.
    view?.visibility = View.GONE
}

fun showView(view: View?) {
    view?.visibility = View.VISIBLE
}
