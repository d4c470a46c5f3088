/*
 * Plain mutable holder for the state of one section or feed page: request URLs, identifiers,
 * paging counters, load flags such as ready, prefetched or fromCache, and linked objects such as a
 * SectionItem, AdItem or DetailSection. It has no logic of its own, and every field starts as
 * null, false or zero until callers set it directly.
 */
package com.ixvevel.np.shared.item

import com.ixvevel.np.data.model.ads.AdItem
import com.ixvevel.np.data.model.config.UrlConfig
import com.ixvevel.np.data.model.section.SectionItem
import com.ixvevel.np.shared.adcontrol.Callback
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.sections.core.DetailSection

open class DeeplinkData {
    var appSection: String? = null
    var sectionTag: String? = null
    var pageTag: String? = null
    var urlParam: String? = null
    var contentId: String? = null
    var language: String? = null
    var section: SectionItem? = null
    var urlConfig: UrlConfig? = null
    var requestUrl: String? = null
    var rootUrl: String? = null
    var nextPageUrl: String? = null
    var feedId: String? = null
    var refreshEnabled = false
    var maxAge = 0
    var retryCount = 0
    var publicationId: PublicationId? = null
    var requestInFlight = false
    var sectionStore: DetailSection? = null
    var ready = false
    /**
     * This is the only open member, so subclasses may override how selection is stored.
     */
    open var selected = false
    var prefetched = false
    var firstLoad = false
    var fromCache = false
    var pageCount = 0
    var sessionId: String? = null
    var refreshToken: String? = null
    var adItem: AdItem? = null
    var feedMeta: Callback? = null
    var region: String? = null
    var pageIndex = 0

}
