package com.ixvevel.np.shared.ui.fragment.news.detail.article

import com.ixvevel.np.shared.ui.ads.AdController

/**
 * Implemented by the host screen; sectionId may be null, title may not.
 */
interface DetailListener {
    val isEnabled: Boolean

    val adsConfig: AdController

    val sectionId: String?

    val title: String
}
