package com.ixvevel.np.shared.ui.fragment.news.detail.article

import com.ixvevel.np.shared.ui.ads.AdController

/**
 * Implemented by each page of the detail pager; the pager reads the page's ad setup through it.
 */
interface DetailListener {
    val isAdShown: Boolean

    val adController: AdController?

    val sectionAdCode: String?

    val sectionNameEng: String?
}
