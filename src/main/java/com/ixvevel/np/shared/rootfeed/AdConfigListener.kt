/*
 * Callback contract through which RootFeedLoader hands over either a loaded AppConfig or the
 * Volley error that ended the load.
 */
package com.ixvevel.np.shared.rootfeed

import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.data.model.config.AppConfig

interface AdConfigListener {
    fun onRootFeedLoaded(response: AppConfig)
    fun onRootFeedError(error: VolleyError)
}
