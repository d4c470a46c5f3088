/*
 * Host callbacks for item removal, item selection and page end, plus an optional ad item.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail

import com.ixvevel.np.shared.ui.ads.base.AdViewCallback

interface DetailCallbacks {

    fun onItemRemoved(position: Int)
    fun onItemSelected(position: Int)
    fun onPageEnd()
    fun getAdItem(): AdViewCallback?
}
